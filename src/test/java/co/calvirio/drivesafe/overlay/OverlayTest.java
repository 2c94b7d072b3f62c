package co.calvirio.drivesafe.overlay;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import co.calvirio.drivesafe.Host;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.TripSummary;
import co.calvirio.drivesafe.events.LocationSample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drive mode as MotionDetectionService opens it: the overlay, its pages and the trip summary. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OverlayTest.NoWallpaper.class)
public class OverlayTest {

    /** Robolectric 4.18's own WallpaperManager shadow names an API 36 class that the sdk 35 jar lacks. */
    @Implements(android.app.WallpaperManager.class)
    public static class NoWallpaper {
        @Implementation
        protected android.graphics.drawable.Drawable getDrawable() {
            return null;
        }
    }

    private static final String TRIP = "trip-7";
    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHandler db;

    /** Singletons outlive a test in the shared sandbox; the app process of a new run has none. */
    @Before
    public void freshProcess() throws Exception {
        reset(DatabaseHandler.class, "INSTANCE", null);
        reset(MasterDriveModeFragment.class, "instance", null);
        reset(SummaryScreenFragment.class, "instance", null);
        reset(EventBus.class, "defaultInstance", null);
        EventBus.builder().throwSubscriberException(true).installDefaultEventBus();
        reset(DriveMode.class, "stopType", "");
        db = DatabaseHandler.getInstance(app);
        settings().edit().putLong("current_trip_start_time", System.currentTimeMillis() - 600000).commit();
    }

    private static void reset(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private android.content.SharedPreferences settings() {
        return app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /** MotionDetectionService.showOverlayActivity(ctx, 0, false, false, ""). */
    private Intent driveIntent(boolean decisionTaken) {
        Intent i = new Intent(app, OverlayActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("KILL", "Keep");
        i.putExtra("TRIP_ID", TRIP);
        i.putExtra("IVR_NUMBER", "");
        i.putExtra("mode", "day");
        i.putExtra("SHOW_DRIVEMODE", true);
        i.putExtra("currentstate", "Driving");
        i.putExtra("speedstate", 0);
        i.putExtra("drivingDecisiontaken", decisionTaken);
        i.putExtra("displayEmergencyPopup", false);
        i.putExtra("phone", "");
        return i;
    }

    /** An important incoming call as MotionDetectionService.storeTripEvent stores it, then marked missed. */
    private void missedImportantCall(String number, long at) {
        TripSummary call = new TripSummary(0, "Incoming", true, number, 0, TRIP, false);
        call.setStartTime(at);
        db.saveCallDetails(call);
        db.markCallMissed(number, TRIP);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean broadcast(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static void post(String state, int speed, Location at) {
        EventBus.getDefault().post(new LocationSample(state, "day", speed, at));
        Host.settle();
    }

    @Test
    public void tripStatusLiesUnderDriveModeAndNotDrivingStopsForwarding() throws Exception {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 5);
        missedImportantCall("5550101", at.getTimeInMillis());
        Activity overlay = new Host().open(driveIntent(true));
        assertNotNull(overlay.findViewById(R.id.vpPager));

        overlay.onBackPressed();
        Host.settle();
        assertEquals("5550101", text(overlay, R.id.impCalls));
        assertEquals("9:05", text(overlay, R.id.time));
        post("Driving", 1, null);
        assertEquals("5550101", text(overlay, R.id.impCalls));

        overlay.findViewById(R.id.drive_mode).performClick();
        Host.settle();
        assertNotNull(overlay.findViewById(R.id.vpPager));
        overlay.onBackPressed();
        Host.settle();

        overlay.findViewById(R.id.i_am_not_driving_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_drive_mode).performClick();
        assertTrue(broadcast("STOP_FORWARDING"));
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void pagerAsksAreYouDrivingFollowsSamplesAndEndsOnTheSummary() throws Exception {
        settings().edit().putLong("current_trip_start_time", System.currentTimeMillis() - 30000).commit();
        ActivityController<OverlayActivity> notDriving = Robolectric.buildActivity(OverlayActivity.class, driveIntent(false)).setup();
        Host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(broadcast("STOP_FORWARDING"));
        assertTrue(notDriving.get().isFinishing());
        notDriving.pause().stop().destroy();

        // The service posts its sample right after starting the overlay, before the pager has laid out its pages.
        ActivityController<OverlayActivity> started = Robolectric.buildActivity(OverlayActivity.class, driveIntent(false))
                .create().start().resume();
        EventBus.getDefault().post(new LocationSample("Driving", "day", 1, null));
        OverlayActivity overlay = started.visible().get();
        Host.settle();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("a few mins back", ((TextView) question.findViewById(R.id.driveStart)).getText().toString());
        question.findViewById(R.id.yes).performClick();
        assertTrue(broadcast("DRIVING_DECISION_TAKEN"));
        assertEquals(1, MasterDriveModeFragment.getViewPager().getCurrentItem());

        post("Final Stop", 0, null);
        assertNotNull(overlay.findViewById(R.id.summarylayout));
        assertTrue(broadcast("USE_SUMMARY_INSTANCE"));
    }
}
