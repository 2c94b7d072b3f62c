package co.calvirio.drivesafe.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import co.calvirio.drivesafe.utils.CommonMethods;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Receives the activity-recognition results that MotionDetectionService asks for during a trip
 * and passes the most probable activity on as the broadcast com.activity.moment, with the String
 * extras activity (the DetectedActivity type) and percentage (its confidence).
 */
public class SpeedService extends IntentService {

    public SpeedService() {
        super("SpeedService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        relayActivity(this, intent, "com.activity.moment");
    }

    /**
     * Shared with SpeedServiceForBackground. An intent without a result sends nothing.
     */
    static void relayActivity(Context context, Intent intent, String action) {
        if (!ActivityRecognitionResult.hasResult(intent)) {
            return;
        }
        DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
        CommonMethods.writeLog(action, "activity " + activity.getType() + " confidence " + activity.getConfidence());
        Intent result = new Intent(action);
        result.putExtra("activity", String.valueOf(activity.getType()));
        result.putExtra("percentage", String.valueOf(activity.getConfidence()));
        context.sendBroadcast(result);
    }
}
