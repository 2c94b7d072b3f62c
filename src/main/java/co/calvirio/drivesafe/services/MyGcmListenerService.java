/*
 * Receives GCM messages and acts on the "type" field. Depending on the type, it marks calls
 * important, broadcasts an emergency, stops on deregistration, extends premium time, saves and
 * downloads voicemails, records payments or cancellations, or restarts driving detection. A
 * message with no type only shows its text as a notification. onMessageReceived must set
 * notificationManager before any helper runs, since both notification helpers and the channel
 * setup use it. Both helpers post on one channel with notification id 0, so a newer notice
 * replaces the previous one.
 */
package co.calvirio.drivesafe.services;

import static co.calvirio.drivesafe.utils.CommonMethods.isServiceRunning;
import static co.calvirio.drivesafe.utils.CommonMethods.writeLog;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.Pair;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.UserProfile;
import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.tasks.PaymentHistoryAsyncTask;
import co.calvirio.drivesafe.tasks.VoicemailDownloadTask;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {
    /**
     * Set at the start of every onMessageReceived from the private UserInfo preferences.
     */
    SharedPreferences prefs;
    /**
     * Null until onMessageReceived assigns it. showNotification, showAlertNotification and
     * createNotificationChannel all rely on that having happened.
     */
    NotificationManager notificationManager;
    /**
     * Overwritten on each message with the stored COUNTRY value, which falls back to "in".
     */
    String country = "in";

    /**
     * Used as the channel importance; 3 matches NotificationManager.IMPORTANCE_DEFAULT.
     */
    int createNotificationChannel=3;

    public MyGcmListenerService() {
    }

    /**
     * Does nothing if DetectDrivingService already runs. On O and later, background starts of
     * plain services are restricted, so the start goes through IntermediaryService as a foreground
     * service, which then starts DetectDrivingService.
     */
    private void startDetectDrivingService() {
        if(!isServiceRunning(DetectDrivingService.class)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                writeLog("MyGcmListenerService", "Starting service  - IntermediaryService");
                Intent intermediaryService = new Intent(this, IntermediaryService.class).putExtra("serviceToStart", "DetectDrivingService");
                this.startForegroundService(intermediaryService);
            } else {
                writeLog("MyGcmListenerService", "Starting service  - DetectDrivingService");
                Intent serviceToTrigger = new Intent(this, DetectDrivingService.class);
                startService(serviceToTrigger);
            }
        }

    }
    /**
     * Posts a sound notification whose tap opens HomeActivity. FLAG_ACTIVITY_CLEAR_TOP removes any
     * activities above an existing HomeActivity.
     */
    private void showNotification(String message) {
        writeLog("MyGcmListenerService", "showing notification for " + message);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT makes the PendingIntent usable only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // The channel must exist before notify on O and later, or the notification is not shown.
        createNotificationChannel();

        Bitmap largeIcon;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, getTheme());
            largeIcon = ((BitmapDrawable) d).getBitmap();
        } else {
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null);
            largeIcon = ((BitmapDrawable) d).getBitmap();
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "co.roadpal.drivesafe.notification")
                .setSmallIcon(R.mipmap.notification_icon)
                .setLargeIcon(largeIcon)
                .setContentTitle("Roadpal")
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Id 0 is shared with showAlertNotification, so each post replaces the last notice from
        // this service.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel("co.roadpal.drivesafe.notification", "Roadpal Drive Notification", createNotificationChannel);
            mChannel.setDescription("Roadpal Notification");
            mChannel.enableLights(true);
            // Set the color (if lights are supported)
            mChannel.setLightColor(Color.GREEN);
            mChannel.setImportance(createNotificationChannel);
            notificationManager.createNotificationChannel(mChannel);

        }
    }

    /**
     * Builds the same tap-to-HomeActivity notice as showNotification, without the log line. It is
     * used only for the DEREG case.
     */
    private void showAlertNotification(String message) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        createNotificationChannel();

        Bitmap largeIcon;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, getTheme());
            largeIcon = ((BitmapDrawable) d).getBitmap();
        } else {
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null);
            largeIcon = ((BitmapDrawable) d).getBitmap();
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "co.roadpal.drivesafe.notification")
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle("Roadpal")
                .setLargeIcon(largeIcon)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Sends eventId back through PaymentHistoryAsyncTask in its ackGcmType mode, with this service
     * as the context. The id travels in the firstName field of an otherwise empty UserProfile. The
     * task runs asynchronously and its result is not awaited here.
     */
    private void reportEvent(String eventId) {
        UserProfile userProfile = new UserProfile();
        userProfile.setFirstName(eventId);
        PaymentHistoryAsyncTask paymentHistoryAsyncTask = new PaymentHistoryAsyncTask(PaymentHistoryAsyncTask.ackGcmType);
        paymentHistoryAsyncTask.execute(new Pair(this, userProfile));
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // These reads come first because the branches below use notificationManager through the
        // notification helpers.
        prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        country = prefs.getString("COUNTRY", "in");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Each field is read with getString, which gives null when the sender left it out.
        String message = data.getString("message");
        String appId = data.getString("appid");
        String type = data.getString("type");

        writeLog("MyGcmListenerService", "From: " + from);
        writeLog("MyGcmListenerService", "Message: " + message);
        writeLog("MyGcmListenerService", "appId: " + appId);
        writeLog("MyGcmListenerService", "type: " + type);

        // Type names are compared ignoring case, so "markimp" and "MarkImp" take the same branch.
        if (type != null) {
            if (type.equalsIgnoreCase("MarkImp")) {
                // The message field carries the value that markCallImportant receives together
                // with appId.
                DatabaseHandler.getInstance(this).markCallImportant(message, appId);
            } else if (type.equalsIgnoreCase("EMERGENCY")) {
                // EMERGENCY first does the same marking as MarkImp, then broadcasts.
                DatabaseHandler.getInstance(this).markCallImportant(message, appId);

                writeLog("MyGcmListenerService", "We need to pass this to OverlayActivity and MotionDetectionService");
                // The action "EMERGENCY" is sent as a broadcast limited to this app's package, with
                // the message passed as the "number" extra.
                Intent intent = new Intent("EMERGENCY");
                intent.setPackage(getPackageName());
                intent.putExtra("number", message);
                sendBroadcast(intent);
            } else if (type.equalsIgnoreCase("DEREG")) {

                String mDeviceLastName = DatabaseHandler.getInstance(this).getAppIdPrimary();

                // If appId matches the stored app id, the message is about this device and is
                // ignored. Otherwise this device stops detection, sets deregistred and alerts the
                // user.
                if (mDeviceLastName.equalsIgnoreCase(appId)) {
                    writeLog("MyGcmListenerService", "current device");
                } else {
                    // Detection is stopped and the flag written before the user is alerted. The
                    // key is spelled "deregistred" and readers must use that exact spelling.
                    stopService(new Intent(this, DetectDrivingService.class));
                    SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("deregistred", true).commit();

                    showAlertNotification("You have logged with same user in another device. This device will stop working.");
                }
            } else if (type.equalsIgnoreCase("FreeSubscription")) {
                DatabaseHandler databaseHandler = DatabaseHandler.getInstance(this);
                String userUid = databaseHandler.getUserUid();
                // The value from getPremiumDaysLeft gets 30 added before it is saved for the
                // stored uid. For example, 5 becomes 35.
                int minutes = databaseHandler.getPremiumDaysLeft();
                int daysTOAdd = 30;
                minutes = minutes + daysTOAdd;
                databaseHandler.updateUserPremium(userUid, minutes);
                showNotification(message);
            } else if (type.equalsIgnoreCase("VoiceMail")) {

                // Save the voicemail entry into the DB.
                final String name = appId;
                final String sender = message;
                // The same name is saved in the database and handed to the download task, so the
                // two stay linked. For example, appid "abc" and message "bob" give "abc-bob.mp3".
                String fileName = name + "-" + sender + ".mp3";
                DatabaseHandler.getInstance(this).saveVoicemail(name, sender, fileName);

                writeLog("MyGcmListenerService", "name: " + name);
                writeLog("MyGcmListenerService", "sender: " + sender);

                VoicemailDownloadTask voicemailDownloadTask = new VoicemailDownloadTask();

                // The download runs asynchronously with this service as context; this method does
                // not wait for it.
                voicemailDownloadTask.execute(new Pair(this, fileName));
            } else if (type.equalsIgnoreCase("Payment")) {
                // Only the exact text "Success", in any case, counts as a renewal. Every other
                // message takes the failure notice.
                if (message.equalsIgnoreCase("Success")) {
                    String appID = data.getString("eventID");

                    // validTill arrives as whole seconds; after the multiply, "90" becomes 90000
                    // milliseconds.
                    long validTill = Long.parseLong(data.getString("validTill"));
                    // Convert epoch seconds to milliseconds
                    validTill = validTill * 1000;
                    String userid = data.getString("userId");
                    DatabaseHandler.getInstance(this).updateStripeValidTill(userid, validTill);
                    // The payment's eventID is acknowledged only after the new expiry is stored.
                    reportEvent(appID);
                    showNotification("Congratulations \nyour subscription has been renewed.");
                } else {
                    showNotification("Payment attempt for yous subscription failed, We will retry again after one day.");
                }
            } else if (type.equalsIgnoreCase("cancelSub")) {
                // Detection stops first, then the event is acknowledged, the CANCELLED flag is
                // written, and the user is told.
                stopService(new Intent(this, DetectDrivingService.class));

                // report unreg event
                String appID = data.getString("eventID");
                reportEvent(appID);

                SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("CANCELLED", true).commit();

                showNotification("Your subscription has been cancelled. Roadpal will stop working now.");
            } else if (type.equalsIgnoreCase("CheckServices")) {
                SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
                // An empty stored Email is treated as no signed-in user, and detection is then
                // left off.
                String email = sharedPreferences.getString("Email", "");
                writeLog("MyGcmListenerService", "Email:" + email);
                if (!email.equalsIgnoreCase("")) {
                    startDetectDrivingService();
                    writeLog("MyGcmListenerService", "Detect Service Started");
                } else {
                    writeLog("MyGcmListenerService", "Detect Service NOT Started");
                }
            }
        } else {
            showNotification(message);
        }
    }
}
