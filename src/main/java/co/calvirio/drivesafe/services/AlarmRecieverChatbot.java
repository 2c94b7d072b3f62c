package co.calvirio.drivesafe.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.utils.CommonMethods;

/**
 * The weekly chatbot reminder that DetectDrivingService schedules. While the app has no
 * notification access, and so no chatbot, it posts a notification that opens HomeActivity, where
 * the chatbot switch asks for that access.
 */
public class AlarmRecieverChatbot extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean listenerEnabled = NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
        CommonMethods.writeLog("AlarmRecieverChatbot", "notification access " + listenerEnabled);
        if (listenerEnabled) {
            return;
        }
        Intent homeIntent = new Intent(context, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmReciever.notify(context, NOTIFICATION_ID,
                "Turn on the chatbot to answer your messages while you drive.", pendingIntent);
    }
}
