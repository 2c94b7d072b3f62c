package co.calvirio.drivesafe.overlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import co.calvirio.drivesafe.activity.VehicleInfo;
import co.calvirio.drivesafe.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay opened on the trip summary. It takes the same extras as OverlayActivity (TRIP_ID,
 * currentstate, speedstate, mode) and switches to drive mode like it when driving resumes. Back
 * returns to HomeActivity unless HomeActivity has closed since.
 */
public class SummaryScreen extends OverlayActivity {

    /**
     * The trip's chat rows, filled and emptied by MotionDetectionService when it builds its
     * notifications.
     */
    public static List<VehicleInfo> pendingNotifications = new ArrayList<VehicleInfo>();

    /**
     * This screen while it exists, else null.
     */
    public static Activity currentActivity = null;

    /**
     * HomeActivity clears it when it is destroyed.
     */
    private static boolean returnToHome = true;

    public static void setReturnToHome(boolean b) {
        returnToHome = b;
    }

    @Override
    protected boolean opensOnDriveMode() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }

    @Override
    public void onBackPressed() {
        if (returnToHome) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }
}
