/*
 * Each alarm broadcast lands in onReceive, which reads the Settings flag and, while it is unset,
 * builds an activity PendingIntent for RateActivity and passes it to notify. notify owns the
 * channel setup and the notification build, so any caller in this package gets the same channel
 * and look.
 */
package co.calvirio.drivesafe.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.home.RateActivity;
import co.calvirio.drivesafe.utils.CommonMethods;

/**
 * The rate reminder that DetectDrivingService schedules every 3 days (request 1000). Until the
 * Settings flag rateNow is set, each alarm posts a notification that opens RateActivity, which
 * sets the flag and cancels the alarm.
 */
public class AlarmReciever extends BroadcastReceiver {

    static final String CHANNEL_ID = "co.calvirio.drivesafe.notification";
    /**
     * One fixed id, so a new reminder replaces one still showing instead of adding another.
     */
    private static final int NOTIFICATION_ID = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonMethods.writeLog("AlarmReciever", "onReceive");
        // A missing key reads as false, so reminders keep coming until RateActivity writes the
        // flag.
        if (context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("rateNow", false)) {
            return;
        }
        Intent rateIntent = new Intent(context, RateActivity.class);
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every alarm and
        // only refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, rateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notify(context, NOTIFICATION_ID, "Enjoying Calvirio? Rate us on the Play Store.", pendingIntent);
    }

    /**
     * Uses the app's drive notification channel, creating it when it does not exist yet.
     */
    static void notify(Context context, int id, String message, PendingIntent contentIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; on older versions the builder ignores the channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Calvirio Drive Notification", NotificationManager.IMPORTANCE_LOW));
        }
        // With auto-cancel, a tap that opens the content intent also removes the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle("Calvirio")
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        notificationManager.notify(id, builder.build());
    }
}
