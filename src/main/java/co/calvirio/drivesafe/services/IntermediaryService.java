/*
 * A short-lived relay used on Android O and later, where MyGcmListenerService and
 * MyInstanceIDListenerService start it with startForegroundService. Each start fetches the
 * NotificationManager, puts the service in the foreground with an ongoing low-priority notice,
 * starts the service named by the serviceToStart extra, and stops itself. The NotificationManager
 * field must be set before showForegroundNotification runs, because ensureNotificationChannel uses
 * it.
 */
package co.calvirio.drivesafe.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.SyncDataService;

public class IntermediaryService extends Service {
    private static final String TAG = IntermediaryService.class.getSimpleName();
    NotificationManager makeServiceForeground;
    /**
     * Passed both to the NotificationChannel constructor and to setImportance; 2 matches
     * NotificationManager.IMPORTANCE_LOW.
     */
    int createNotificationChannel = 2;

    public IntermediaryService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so this service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Assigned on every start, before showForegroundNotification, because
        // ensureNotificationChannel dereferences this field on O and later.
        makeServiceForeground = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Requires a serviceToStart extra. A null intent, as on a sticky restart, names no service
        // and so starts nothing.
        String serviceToStart = intent != null ? intent.getStringExtra("serviceToStart") : "";
        CommonMethods.writeLog(TAG, "serviceToStart :" + serviceToStart);
        // Runs before any branching, so startForeground is called even when the extra names no
        // known service, as a service started with startForegroundService must do promptly.
        showForegroundNotification();
        Intent serviceToTrigger = null;

        // Matching ignores case, so "detectdrivingservice" also selects DetectDrivingService. Any
        // other name leaves serviceToTrigger null.
        if (serviceToStart.equalsIgnoreCase("DetectDrivingService")) {
            serviceToTrigger = new Intent(this, DetectDrivingService.class);
        } else if (serviceToStart.equalsIgnoreCase("SyncDataService")) {
            serviceToTrigger = new Intent(this, SyncDataService.class);
        } else if (serviceToStart.equalsIgnoreCase("RegistrationIntentService")) {
            serviceToTrigger = new Intent(this, RegistrationIntentService.class);
        }

        if (serviceToTrigger != null)
            startService(serviceToTrigger);
        // Stops right after handing off. The started target runs on its own, and the foreground
        // notice goes away with this service.
        this.stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    private void showForegroundNotification() {
        CommonMethods.writeLog(TAG, "makeServiceForeground");
        ensureNotificationChannel();
        Bitmap largeIcon;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, getTheme());
            largeIcon = ((BitmapDrawable) d).getBitmap();
        } else {
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null);
            largeIcon = ((BitmapDrawable) d).getBitmap();
        }
        String message = "Upgrading Roadpal";
        CommonMethods.writeLog(TAG, "message :" + message);

        // The channel id must equal the one created in ensureNotificationChannel.
        // MyGcmListenerService uses the same id.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "co.roadpal.drivesafe.notification")
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setLargeIcon(largeIcon)
                        .setContentTitle("Roadpal")
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setAutoCancel(false)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setOngoing(true);

        // Uses id 1, while MyGcmListenerService posts with id 0, so the two notices do not replace
        // each other.
        startForeground(1, mBuilder.build());
    }

    /**
     * On Android O and later a notification needs an existing channel. Creating a channel whose id
     * already exists adds no second channel, so this can run on every start.
     */
    private void ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel("co.roadpal.drivesafe.notification", "Roadpal Drive Notification", createNotificationChannel);
            mChannel.setDescription("Roadpal Notification");
            mChannel.enableLights(true);
            // Set the color (if lights are supported)
            mChannel.setLightColor(Color.GREEN);
            mChannel.setImportance(createNotificationChannel);
            makeServiceForeground.createNotificationChannel(mChannel);

        }
    }
}
