/*
 * Handles a broadcast it treats as an app upgrade, bringing stored data, settings and bundled
 * assets up to the installed version and then restarting the driving-detection service. onReceive
 * compares the previous version code saved in the UserInfo preferences with the installed one and
 * saves the new code at once. It then walks a chain of independent version checks, so an install
 * several versions behind runs every step that applies, in order. The steps use the helpers here
 * to grant premium days, sync the safety score, replace chatbot files from assets, post a local
 * notification and reset settings flags, while fetchIvrNumbers hands the IVR download to a task
 * that calls back onIvrNumbersReceived on this object. The preferences, editor and userStore
 * fields are shared between those helpers and the background thread that this callback starts.
 */
package co.calvirio.drivesafe.home;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.activity.UserProfile;
import co.calvirio.drivesafe.chatbot.ZipExtractor;
import co.calvirio.drivesafe.services.DetectDrivingService;
import co.calvirio.drivesafe.services.IntermediaryService;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.IvrNumbersFetchTask;
import co.calvirio.drivesafe.tasks.PaymentHistoryAsyncTask;
import co.calvirio.drivesafe.tasks.UserDataTask;
import co.calvirio.drivesafe.utils.CommonMethods;

import com.e.a.n;

import ids.life.getUserData.model.IVRNumberBean;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UpgradeReciever extends BroadcastReceiver implements DataCallback{

    /**
     * Shared by applyUpgradeDefaults, the IVR callback thread and onReceive's IVR step; each of
     * them assigns the editor afresh before use, always on the Settings file.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Posts a notification that, when tapped, opens HomeActivity and clears any activities above
     * an existing instance of it.
     */
    private void showNotification(String notificationMessage, Context ctx) {

        android.content.Intent notificationIntent = new android.content.Intent(ctx, HomeActivity.class);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent, created with request code 0, be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap largeNotificationIcon ;

        // On Lollipop and later the launcher icon is resolved against the context's theme; older
        // versions pass a null theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            largeNotificationIcon =  ((BitmapDrawable) ResourcesCompat.getDrawable(ctx.getResources(), R.mipmap.ic_launcher, ctx.getTheme())).getBitmap();
        } else {
            largeNotificationIcon =  ((BitmapDrawable) ResourcesCompat.getDrawable(ctx.getResources(), R.mipmap.ic_launcher, null)).getBitmap();
        }

        Uri defaultSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "co.calvirio.drivesafe.notification")
                .setSmallIcon(R.mipmap.notification_icon)
                .setLargeIcon(largeNotificationIcon)
                .setContentTitle("Calvirio")
                .setContentText(notificationMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .setAutoCancel(true)
                .setSound(defaultSoundURI)
                .setContentIntent(pendingIntent)
                ;

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification is shown only on an existing channel: the app's drive channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new android.app.NotificationChannel("co.calvirio.drivesafe.notification", "Calvirio Drive Notification", android.app.NotificationManager.IMPORTANCE_DEFAULT));
        // Notification ID 0 is reused, so a later call replaces an earlier one. For example, with
        // oldVersion 10 and no listener access, the chatbot message from the version-13 step is
        // replaced by the call-handling message from the version-25 step in the same onReceive.
        notificationManager.notify(0, builder.build());
    }
    /**
     * Deletes depth first, children before their directory, because File.delete fails on a
     * non-empty directory. It returns false and stops at the first entry that cannot be deleted,
     * leaving the rest in place. A path that does not exist also yields false, since delete fails
     * on it.
     */
    private boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {

                boolean success = deleteRecursively(new File(dir, children[i]));

                if (!success)
                    return false;

            }
        }

        return dir.delete();
    }

    /**
     * Matches the fully qualified class name against the running-service list that ActivityManager
     * reports; the first match returns true.
     */
    private boolean isServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                CommonMethods.writeLog("Upgrade Reciever","service running");
                return true;
            }
        }
        CommonMethods.writeLog("Upgrade Reciever","service not running");
        return false;
    }

    /**
     * Prefers the SIM's two-letter ISO country and falls back to the network's only when the phone
     * type is not CDMA. The result is lower-cased with Locale.US so the conversion does not depend
     * on the device locale, e.g. "US" becomes "us". A value that is not two letters, or any
     * exception, gives null.
     */
    public static String getSimCountryCode(Context context) {

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                CommonMethods.writeLog("RegisterActivity",simCountry.toLowerCase(Locale.US));
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    CommonMethods.writeLog("RegisterActivity",networkCountry.toLowerCase(Locale.US));
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }

    /**
     * Sets the flag for a call-forwarding dialog and switches the call-handling setting off. It
     * commits synchronously, so both values are stored before the notification explaining the
     * change is posted.
     */
    private void applyUpgradeDefaults(Context context) {
        preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("CALL_FORWARDING_DIALOG_ON_UPGRADE", true);
        editor.putBoolean(SplashScreen.callHandlingKey, false);
        editor.commit();
        showNotification("Please review settings for call handling during drive", context);
    }

    /**
     * Records a grant of days as a UserProfile with repurposed fields: birthday and avatar URL
     * both carry the day count as text, first name carries the current epoch milliseconds, and
     * gender carries the marker "Days_Left". With days 30, the birthday and avatar are "30". The
     * record is saved locally through savePayment and then sent by the payment-history task in its
     * update-days-left mode, together with the context.
     */
    public void grantTrialDays(DatabaseHandler userStore,int days,Context context){
        UserProfile user = new UserProfile();
        user.setBirthday(""+days);
        user.setAvatarUrl(""+days);
        user.setFirstName(String.valueOf(new Date().getTime()));
        user.setGender("Days_Left");

        userStore.savePayment(user);

        new PaymentHistoryAsyncTask(PaymentHistoryAsyncTask.updateDaysLeftType).execute(new Pair(context,user));
    }
    public void syncUserProfile(DatabaseHandler userStore,Context context){

        // The task sends the stored safety score and the user ID under the session key.
        UserDataTask task = new UserDataTask(UserDataTask.REQUEST_UPDATE_SAFETY_SCORE);

        // The entry's fields are only carriers: subtitle holds the score, ringtone the UID and
        // description the session key, with "NA" as its title argument.
        SummaryEntry summaryItem = new SummaryEntry("NA");
        summaryItem.setSubtitle(userStore.getSafetyScore());
        summaryItem.setRingtone(userStore.getUserUid());
        summaryItem.setDescription(userStore.getSessionKey());

        task.execute(new Pair(context,summaryItem));

    }


    /**
     * Required by DataCallback; request results delivered here are not acted on.
     */
    @Override
    public void onRequestFinished(Object result, String requestType) {

    }

    /**
     * Called by the IVR fetch task. The database writes run on a new thread, so the caller does
     * not wait for them; that thread reads the userStore field assigned by fetchIvrNumbers.
     */
    @Override
    public void onIvrNumbersReceived(final List<IVRNumberBean> listIvrNumbersBean) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonMethods.writeLog("Upgrade Reciever","inside thread"+ new Date());

                // A null list leaves IVR_DATABASE_UPDATED at the false value onReceive set before
                // the fetch, so the flag turns true only after the numbers have been rewritten.
                if (listIvrNumbersBean!=null){

                    // Each number is stored with its 1-based position as text: three beans are
                    // saved as "1", "2" and "3". The log after num++ shows the next position, not
                    // the one just saved.
                    int num = 1;
                    for (IVRNumberBean ivrNumberBean : listIvrNumbersBean) {

                        userStore.updateIvrNumber(ivrNumberBean.getNumber(),ivrNumberBean.getZone(),ivrNumberBean.getType(),ivrNumberBean.getGender(),""+num);

                        CommonMethods.writeLog("Upgrade Reciever","ivrNumberBean.getNumber()"+ivrNumberBean.getNumber());
                        CommonMethods.writeLog("Upgrade Reciever","ivrNumberBean.getZone()"+ivrNumberBean.getZone());
                        CommonMethods.writeLog("Upgrade Reciever","ivrNumberBean.getType()"+ivrNumberBean.getType());
                        CommonMethods.writeLog("Upgrade Reciever","ivrNumberBean.getGender()"+ivrNumberBean.getGender());
                        num++;
                        CommonMethods.writeLog("Upgrade Reciever", "num :" + num);
                    }

                    // Goes through the application context, since this callback is not handed a
                    // Context of its own.
                    preferences = ApplicationClass.getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                    editor = preferences.edit();
                    editor.putBoolean("IVR_DATABASE_UPDATED", true).commit();
                }
            }
        }).start();
    }

    /**
     * Returns true when the ChatScript directory already existed or extraction failed. It returns
     * false only after a successful extraction, and callers treat false as the cue to broadcast
     * CREATE_NEW_BOT_INSTANCE.
     */
    public boolean unzipChatScript(Context context){
        CommonMethods.writeLog("Upgrade Reciever", "unzipping Chatscript");
        String dirLoc = context.getFilesDir().getAbsolutePath();
        // Extraction happens only when files/ChatScript is absent. An existing directory is left
        // as it is, so callers that need fresh files delete it first, as the version-25 step does.
        if (!new File(dirLoc+"/ChatScript").exists()) {
            //File Doesn't exist
            ZipExtractor zipExtractor = new ZipExtractor();
            CommonMethods.writeLog("Upgrade Reciever", "file does not exist");
            try {
                zipExtractor.extract(context.getAssets().open("ChatScript.zip"), dirLoc + "/");
                CommonMethods.writeLog("Upgrade Reciever", "unzip succesful");
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Both branches end with the detection service started; an already running one is stopped
     * first so that it restarts. From Android O the start goes through IntermediaryService as a
     * foreground service, with an extra naming the service it should start.
     */
    public void startDetectService(Context context){
        if(!isServiceRunning(DetectDrivingService.class,context)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CommonMethods.writeLog("Upgrade Reciever","Starting service  - IntermediaryService");
                context.startForegroundService( new Intent(context, IntermediaryService.class).putExtra("serviceToStart","DetectDrivingService"));
            } else {
                CommonMethods.writeLog("Upgrade Reciever","Starting service  - DetectDrivingService");
                context.startService(new Intent(context, DetectDrivingService.class));
            }
        }
        else {
            Intent intent = new Intent(context, DetectDrivingService.class);
            context.stopService(intent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CommonMethods.writeLog("Upgrade Reciever","Starting service  - IntermediaryService");
                context.startForegroundService( new Intent(context, IntermediaryService.class).putExtra("serviceToStart","DetectDrivingService"));
            } else {
                CommonMethods.writeLog("Upgrade Reciever","Starting service  - DetectDrivingService");
                context.startService(intent);
            }
        }
    }

    /**
     * The listener is set before execute so the task can deliver onIvrNumbersReceived to this
     * receiver. The userStore field is assigned only after execute returns, and the callback
     * thread reads it.
     */
    public void fetchIvrNumbers(Context context){
        CommonMethods.writeLog("Upgrade Reciever","getIVR numbers");
        IvrNumbersFetchTask task = new IvrNumbersFetchTask();
        task.listener = this;
        task.execute(new Pair(context,""));
        userStore = new DatabaseHandler(context);
    }

    /**
     * Written only by fetchIvrNumbers and read by the IVR callback thread. The local variable of
     * the same name in onReceive is a separate reference obtained from getInstance.
     */
    DatabaseHandler userStore;
    @Override
    public void onReceive(Context context, Intent intent) {

        CommonMethods.writeLog("Upgrade Reciever", "App upgraded");

        try {
            // A NameNotFoundException from this lookup skips every upgrade step below and goes
            // straight to the service start.
            int currVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            CommonMethods.writeLog("Upgrade Reciever", "Version: " + currVersion);

            SharedPreferences prefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            SharedPreferences settings_url = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            int oldVersion = prefs.getInt("Old_Version", 5); // defaults to 5 when no version is stored yet
            CommonMethods.writeLog("Upgrade Reciever", "OldVersion: " + oldVersion);


            // The new version code is saved before any step runs, so the next receipt compares
            // against it. For example, going from 20 to 26 stores 26, and the next upgrade starts
            // from there. This local editor also serves the COUNTRY write at the end and shadows
            // the field of the same name.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("Old_Version", currVersion);
            editor.putLong("CURRENT_DATE", new Date().getTime());
            editor.commit();

            DatabaseHandler userStore = DatabaseHandler.getInstance(context);

            // The checks below are independent ifs, so several can run. From oldVersion 5, every
            // step with only an upper bound runs; from 26, only the ChatScript refresh, the IVR
            // step and the safety-score check apply. Below version 6, the user gets 30 premium
            // days, written both through updateUserPremium and as a payment record by
            // grantTrialDays.
            if (oldVersion < 6){
                CommonMethods.writeLog("Upgrade Reciever","Inside giving 30 days to user");
                CommonMethods.writeLog("Upgrade Reciever","UID : "+ userStore.getUserUid());
                userStore.updateUserPremium(userStore.getUserUid(),30);
                grantTrialDays(userStore,30,context);
            }
            if (oldVersion <=7) {
                // Requests a referral code for the stored email and UID. The SummaryEntry again
                // only carries values: name holds the email and ringtone holds the UID.
                UserDataTask task = new UserDataTask(UserDataTask.REQUEST_CREATE_REFERRAL_CODE);

                SummaryEntry itemEntry = new SummaryEntry("");
                itemEntry.setName(userStore.getUserEmail());
                itemEntry.setRingtone(userStore.getUserUid());
                task.execute(new Pair(ApplicationClass.getAppContext(), itemEntry));
            }
            if (oldVersion<13){
                // getEnabledListenerPackages lists the packages with notification-listener access.
                // The prompt is posted only when this app is missing from that set; a null set
                // posts nothing.
                if(NotificationManagerCompat.getEnabledListenerPackages(context) != null) {
                    if(NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())) {
                        CommonMethods.writeLog("Upgrade Reciever","Notification listener enabled do nothing");
                    } else {
                        CommonMethods.writeLog("Upgrade Reciever","Notification litener not enabled genrate a local notif");
                        showNotification("Hello , we have introduced chatbost to handle all your text communication , please enable it to enjoy distraction free driving. ", context);
                    }
                }
            }

            // This step is bounded by the installed version too. For targets below 25 it deletes
            // any bots folder in external and internal storage and extracts bots.zip into internal
            // storage.
            if (oldVersion >= 12 && currVersion<25){
                CommonMethods.writeLog("Upgrade Reciever", "Chatbot Upgrade");
                boolean isChatbotDeleted = false;
                File oldChatbotFiles = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/bots");
                if (oldChatbotFiles.exists()) {
                    // Records that an external copy existed. It is set even if deleteRecursively
                    // fails, because that result is only logged.
                    isChatbotDeleted = true;

                    CommonMethods.writeLog("Upgrade Reciever","old chatbot deleted "+ deleteRecursively(oldChatbotFiles));
                }

                CommonMethods.writeLog("Upgrade Reciever","chatbot location changed "+ isChatbotDeleted);

                File oldChatbot = new File(context.getFilesDir().getAbsolutePath() + "/bots");
                // Proceeds when either copy existed. Deleting a missing internal folder returns
                // false, so when only the external copy was present, isChatbotDeleted carries the
                // step on.
                if (oldChatbot.exists() || isChatbotDeleted) {

                    boolean isDeleted = deleteRecursively(oldChatbot);
                    if(isDeleted || isChatbotDeleted) {
                        CommonMethods.writeLog("Upgrade Reciever", "succesfuly deleted , extracting new bots.zip");

                        File chatbotLocationFile = new File(context.getFilesDir().getAbsolutePath() + "/bots");

                        CommonMethods.writeLog("Upgrade Reciever","bots.zip exists "+ chatbotLocationFile.exists());
                        // Extraction runs only when the internal folder is gone, so a partly
                        // failed delete skips both the extraction and the broadcast.
                        if(!chatbotLocationFile.exists()) {
                            ZipExtractor zipExtractor = new ZipExtractor();
                            try {
                                zipExtractor.extract(context.getAssets().open("bots.zip"), context.getFilesDir().getAbsolutePath()+"/");
                                // The broadcast is sent only when extraction completed.
                                context.sendBroadcast(new Intent("CREATE_NEW_CHATBOT"));
                            } catch (Exception e) {
                                CommonMethods.writeLog("Upgrade Reciever","exception while extracting files");
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }

            // Runs on every upgrade regardless of version: a missing score is set to 7.5 locally
            // and then pushed with syncUserProfile.
            if (userStore.getSafetyScore()==null) {
                userStore.updateSafetyScore(userStore.getUserUid(),"7.5");
                syncUserProfile(userStore,ApplicationClass.getAppContext());
            }

            // Aligns the chatbot setting with listener access: true when this app holds
            // notification-listener access, false otherwise. A null package set leaves the setting
            // unchanged.
            if (oldVersion <= 17) {
                if(NotificationManagerCompat.getEnabledListenerPackages(context) != null) {
                    if(NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())) {
                        CommonMethods.writeLog("Upgrade Reciever","notif listener enabled");
                        settings_url.edit().putBoolean(SplashScreen.chatBotKey,true).commit();
                    } else {
                        CommonMethods.writeLog("Upgrade Reciever","notif listener not enabled");
                        settings_url.edit().putBoolean(SplashScreen.chatBotKey,false).commit();
                    }
                }
            }

            if (oldVersion <= 19) {
                CommonMethods.writeLog("Upgrade Reciever"," showRatingPopup ");
                settings_url.edit().putBoolean("showRatingPopup",true).commit();;
            }

            // Performs the same bots cleanup as the earlier step, with no cap on the target
            // version, but then installs ChatScript instead of bots.zip. The bot-instance
            // broadcast goes out only when unzipChatScript reports a fresh extraction by returning
            // false.
            if (oldVersion <= 24) {

                CommonMethods.writeLog("Upgrade Reciever", "Installing Chatscript");
                boolean isChatbotDeleted = false;
                File oldChatbotFiles = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/bots");
                if (oldChatbotFiles.exists()) {
                    isChatbotDeleted = true;

                    CommonMethods.writeLog("Upgrade Reciever","old chatbot deleted "+ deleteRecursively(oldChatbotFiles));
                }

                CommonMethods.writeLog("Upgrade Reciever","chatbot location changed "+ isChatbotDeleted);

                File oldChatbot = new File(context.getFilesDir().getAbsolutePath() + "/bots");
                if (oldChatbot.exists() || isChatbotDeleted) {

                    boolean isDeleted = deleteRecursively(oldChatbot);
                    CommonMethods.writeLog("Upgrade Reciever","isSuccesful "+ isDeleted);
                    if(isDeleted || isChatbotDeleted) {
                        if(!Boolean.valueOf(unzipChatScript(context))) {
                            context.sendBroadcast(new Intent("CREATE_NEW_BOT_INSTANCE"));
                        }
                    }
                }
            }

            // Version 25 falls into both this step and the next one.
            if (oldVersion <= 25) {
                applyUpgradeDefaults(context);
            }

            // Refreshes ChatScript for installs already at 25 or later. The folder is re-extracted
            // only when it exists and is fully deleted first, because unzipChatScript skips a
            // folder that is already there.
            if(oldVersion>=25) { // Update from previous version
                CommonMethods.writeLog("Upgrade Reciever","Updating Chatscript");
                File ChatScriptDir = new File(context.getFilesDir().getAbsolutePath() + "/ChatScript");
                if (ChatScriptDir.exists()) {

                    if(deleteRecursively(ChatScriptDir)) {
                        CommonMethods.writeLog("Upgrade Reciever", "succesfuly deleted , extracting new ChatScript.zip");
                        if(!Boolean.valueOf(unzipChatScript(context))) {
                            context.sendBroadcast(new Intent("CREATE_NEW_BOT_INSTANCE"));
                        }
                    }
                }
            }

            if(oldVersion<=28) {

                // Uses the editor field on Settings. The flag is cleared before the fetch, so it
                // reads false until onIvrNumbersReceived has stored the new numbers.
                this.editor = settings_url.edit();
                this.editor.putBoolean("IVR_DATABASE_UPDATED", false).commit();
                fetchIvrNumbers(context);
            }

            com.e.a.a_2.a(context).a("Application Upgraded",
                    new n().a("Upgraded_Version", currVersion).a("Previous_Version", oldVersion));

            // Stored in UserInfo through the local editor. A null country from getSimCountryCode
            // removes the key, since SharedPreferences treats a null string value as a removal.
            editor.putString("COUNTRY",getSimCountryCode(context));
            editor.commit();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only a non-empty stored Email leads to starting or restarting the detection service; a
        // missing key reads as empty.
        String email = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("Email", "");
        CommonMethods.writeLog("Upgrade Reciever", "Email:" + email);
        if (!email.equalsIgnoreCase("")){
            startDetectService(context);
            CommonMethods.writeLog("Upgrade Reciever","DetectDrivingService Started");
        } else {
            CommonMethods.writeLog("Upgrade Reciever","DetectDrivingService NOT Started");
        }
    }


}
