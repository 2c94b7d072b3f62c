/*
 * Reacts to InstanceID token refreshes by running RegistrationIntentService again. Like
 * MyGcmListenerService, it uses IntermediaryService as a foreground relay on Android O and later.
 */
package co.calvirio.drivesafe.services;

import static co.calvirio.drivesafe.utils.CommonMethods.writeLog;

import android.content.Intent;

import co.calvirio.drivesafe.utils.CommonMethods;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    public MyInstanceIDListenerService() {
    }

    /**
     * Called if InstanceID token is updated. Starts the registration service unless
     * the driving detection service is already running.
     */
    @Override
    public void onTokenRefresh() {
        if(!CommonMethods.isServiceRunning(DetectDrivingService.class)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                writeLog("MyInstanceIDLS", "Starting service  - IntermediaryService");
                // No userid extra is sent, so RegistrationIntentService registers the new token
                // with the uid stored in UserInfo.
                Intent intermediaryService = new Intent(this, IntermediaryService.class).putExtra("serviceToStart", "RegistrationIntentService");
                this.startForegroundService(intermediaryService);
            } else {
                writeLog("MyInstanceIDLS", "Starting service  - RegistrationIntentService");
                Intent serviceToTrigger = new Intent(this, RegistrationIntentService.class);
                startService(serviceToTrigger);
            }
        }
    }
}
