package co.calvirio.drivesafe.services;

import android.app.IntentService;
import android.content.Intent;

/**
 * Receives the activity-recognition results that DetectDrivingService asks for between trips and
 * passes the most probable activity on as the broadcast DETECT_ACTIVITY, with the same extras as
 * SpeedService.
 */
public class SpeedServiceForBackground extends IntentService {

    public SpeedServiceForBackground() {
        super("SpeedServiceForBackground");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SpeedService.relayActivity(this, intent, "DETECT_ACTIVITY");
    }
}
