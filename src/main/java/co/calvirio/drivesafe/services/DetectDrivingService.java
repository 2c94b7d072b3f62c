/*
 * Runs as a sticky started service that watches activity-recognition results and hands off to
 * MotionDetectionService when the user appears to be driving or cycling. onStartCommand requests
 * recognition updates and registers one receiver for six actions. It also grades the device's
 * sensors into a confidence threshold, loads the Wi-Fi networks on which detection is skipped, and
 * resolves IVR numbers through IvrNumberResolver. The receiver moves drivingState from "Not
 * Driving" to "Determining" when it starts motion detection and removes recognition updates;
 * TRIP_COMPLETED_BROADCAST moves it back and requests them again. While not driving, each
 * detection also runs the daily subscription or premium countdown and an evening sync start, while
 * cab notifications set cabServiceState, Wi-Fi events record connection sessions, and screen-off
 * can undo call forwarding through DummyActivity.
 */
package co.calvirio.drivesafe.services;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.activity.UserProfile;
import co.calvirio.drivesafe.ivr.IvrNumberResolver;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.PaymentHistoryAsyncTask;
import co.calvirio.drivesafe.tasks.UserDataTask;
import co.calvirio.drivesafe.overlay.DummyActivity;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.SyncDataService;

import com.e.a.a_2;
import com.e.a.s;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import ids.life.getUserData.model.IVRNumberBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements DataCallback so the service itself can be the listener of the UserDataTask started in
 * fetchUserDetails.
 */
public class DetectDrivingService extends Service implements DataCallback {

    private static final String TAG = DetectDrivingService.class.getSimpleName();

    /**
     * Used both to request and to remove recognition updates; both calls rely on the PendingIntent
     * built by getActivityPendingIntent.
     */
    private ActivityRecognitionClient activityClient;
    private SensorManager sensorManager;

    /**
     * Filled from IvrNumberResolver.determineGeography; loadIvrNumbers copies indexes 0 to 2 into
     * ivrNumber, ivrNumber2 and ivrNumber3.
     */
    private String[] ivrNumbers;
    SharedPreferences userInfoPrefs;
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor userInfoEditor;
    SharedPreferences.Editor settingsEditor;

    DatabaseHandler databaseHandler;
    BatteryManager batteryManager;

    /**
     * SSIDs on which driving detection is skipped. loadExcludedWifis rebuilds it at most once per
     * day gap, and it is passed to MotionDetectionService as the wifiList extra.
     */
    ArrayList<String> wifiToBeExcluded = new ArrayList<>();

    /**
     * Takes the values "Not Driving" and "Determining". Only "Not Driving" lets a detection start
     * motion detection and run the daily housekeeping in the receiver.
     */
    String drivingState = "Not Driving";

    int activityConfidence;
    /**
     * Set by detectSensorProfile to one of the PROFILE_ values. It stays 0 (PROFILE_NO_SENSORS,
     * the strictest threshold) until that method runs.
     */
    int deviceProfile;
    /**
     * Time of the last cab notification from a listed package; resetStaleCabState measures the
     * 30-minute window from it.
     */
    Date cabEventTime;

    String logEntry;
    IvrNumberResolver ivrResolver;

    ArrayList<String> pendingWifiList = new ArrayList<>();

    private boolean callHandlingOn = false;
    private boolean chatbotOn = false;
    /**
     * True once a cab notification matched a rule. It is cleared more than 30 minutes later by
     * resetStaleCabState or when a trip completes, and it is passed to MotionDetectionService as
     * an extra.
     */
    private boolean cabServiceState = false;
    /**
     * Last Wi-Fi state the receiver saw, so a connect or disconnect is written to the database
     * once per transition rather than once per broadcast.
     */
    private boolean wifiConnected = false;
    List<String> cabPackages;
    /**
     * Each profile picks the confidence needed to start motion detection: above 70 for
     * PROFILE_NO_SENSORS, above 60 for PROFILE_PARTIAL and above 50 for PROFILE_FULL.
     */
    int PROFILE_NO_SENSORS = 0;
    int PROFILE_PARTIAL = 1;
    int PROFILE_FULL = 2;
    /**
     * "NA" means no number has been resolved yet. It makes the receiver run geography again, and
     * it makes setCallForwarding do nothing.
     */
    String ivrNumber = "NA";
    String ivrNumber2 = "NA";
    String ivrNumber3 = "NA";
    /**
     * Overwritten from the COUNTRY preference in onCreate with default "in". The IN branch counts
     * premium days and the other branch compares plan dates.
     */
    private String country = "IN";
    /**
     * Carrier name from the OPERATOR preference; setCallForwarding tests it for one carrier string
     * to pick the number and the call-ending step.
     */
    private String operator = "NA";
    String activityType;
    String accDataFilePrefix = "Acc_Data_";
    /**
     * Suffix of the current CSV log file. It starts at 0 for each service instance and grows when
     * a file reaches 100 MB.
     */
    private int accDataFileIndex = 0;
    /**
     * Per-trip flags from TRIP_COMPLETED_BROADCAST. With deactivated true the screen-off branch is
     * ignored; a trip that reports false arms it.
     */
    boolean forwardingDeactivated = true;
    boolean forwardingActivated = false;

    /**
     * Id of the last completed trip, forwarded to DummyActivity; an empty value is sent as "NA".
     */
    String tripId = "";


    /**
     * Dispatches on the action string: app-defined actions compare case-insensitively, the two
     * system actions exactly.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equalsIgnoreCase("DETECT_ACTIVITY")) {
                // Both extras arrive as decimal strings, and a missing or non-numeric value throws
                // NumberFormatException out of onReceive. Codes that activityName does not map
                // become an empty string and never pass the driving check.
                activityType = activityName(
                        Integer.parseInt(
                                intent.getStringExtra(
                                        "activity")));
                activityConfidence = Integer.parseInt(
                        intent.getStringExtra(
                                "percentage"));

                CommonMethods.writeLog(TAG, "activity_type " + activityType);
                CommonMethods.writeLog(TAG, "confidence " + activityConfidence);

                // Logs this detection with the drivingState from before this broadcast is handled.
                logDetection();

                // && binds tighter than ||, so this is three clauses, one per profile. Example:
                // IN_VEHICLE at 65 passes on PROFILE_PARTIAL (>60) and PROFILE_FULL (>50) but
                // fails on PROFILE_NO_SENSORS, which needs more than 70; exactly 70 fails there
                // too.
                if ((activityType.equals("ON_BICYCLE") ||
                        activityType.equals("IN_VEHICLE")) &&
                        activityConfidence > 70 &&
                        deviceProfile == PROFILE_NO_SENSORS ||

                        (activityType.equals("ON_BICYCLE") ||
                                activityType.equals("IN_VEHICLE")) &&
                                activityConfidence > 60 &&
                                deviceProfile == PROFILE_PARTIAL ||

                        (activityType.equals("ON_BICYCLE") ||
                                activityType.equals("IN_VEHICLE")) &&
                                activityConfidence > 50 &&
                                deviceProfile == PROFILE_FULL) {

                    //requirement for minimum charge of 20%
                    if (!MotionDetectionService.isAirplaneModeOn(context) &&
                            !wifiToBeExcluded.contains(CommonMethods.getWifiSsid(context)) &&
                            getBatteryLevel() >= 20) {

                        String currentSsid = CommonMethods.getWifiSsid(context);
                        CommonMethods.writeLog(TAG, "Current SSID = " + currentSsid);
                        CommonMethods.writeLog(TAG, "wifiToBeExcluded " + wifiToBeExcluded.size());
                        CommonMethods.writeLog(TAG, "isWifiConneted " + isWifiConnected());
                        // With no excluded SSIDs, any Wi-Fi connection blocks detection. Once the
                        // list has entries, only a listed SSID blocks it, through the check above,
                        // so a Wi-Fi network not in the list lets detection go ahead.
                        if ((wifiToBeExcluded.size() == 0) &&
                                isWifiConnected()) {
                            CommonMethods.writeLog(TAG, "Wifi is connected " +
                                    "so not starting the motion detection");
                        } else {
                            // Only the first qualifying detection acts; while the state is
                            // "Determining", later detections fall through. The state changes even
                            // when MotionDetectionService is already running, and in that case
                            // updates are left in place.
                            if (drivingState.equals("Not Driving")) {

                                drivingState = "Determining";
                                if (!CommonMethods.isServiceRunning(MotionDetectionService.class)) {
                                    // The preferences are read again here, so settings changed
                                    // since onStartCommand take effect for this trip.
                                    callHandlingOn = settingsPrefs.getBoolean(SplashScreen.callHandlingKey, false);
                                    chatbotOn = settingsPrefs.getBoolean(SplashScreen.chatBotKey, false);

                                    CommonMethods.writeLog(TAG, "isCallHandlingOn" + callHandlingOn);
                                    CommonMethods.writeLog(TAG, "isChatbotOn" + chatbotOn);

                                    //Reset cab service state if it has been more than 30
                                    //minutes since last such notification
                                    resetStaleCabState();

                                    // The motion service receives the exclusion list and the cab
                                    // flag as extras; resetStaleCabState has just refreshed the
                                    // flag.
                                    Intent motionDetectionServiceIntent = new Intent(DetectDrivingService.this, MotionDetectionService.class);
                                    Bundle extras = new Bundle();
                                    extras.putStringArrayList("wifiList", wifiToBeExcluded);
                                    extras.putBoolean("cabServiceState", cabServiceState);
                                    motionDetectionServiceIntent.putExtras(extras);

                                    // From O on, a service started from the background has to go
                                    // through startForegroundService, and the started service must
                                    // then call startForeground.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        startForegroundService(motionDetectionServiceIntent);
                                    } else {
                                        startService(motionDetectionServiceIntent);
                                    }
                                    // Stops recognition updates while motion detection runs;
                                    // TRIP_COMPLETED_BROADCAST calls setupActivityDetection to
                                    // request them again. Removal works because
                                    // getActivityPendingIntent rebuilds a matching PendingIntent.
                                    activityClient.removeActivityUpdates(getActivityPendingIntent());

                                }
                            }
                        }
                    } else {
                        // Reached when airplane mode is on, the current SSID is excluded, or the
                        // battery is below 20, so the second log prints all three inputs.
                        CommonMethods.writeLog(TAG, "Air plane mode detected, not going to determine driving");
                        CommonMethods.writeLog(TAG, "isAirplaneModeOn :" + MotionDetectionService.isAirplaneModeOn(context) +
                                "\nisWifiOn :" + wifiToBeExcluded.contains(CommonMethods.getWifiSsid(context)) +
                                "\nbatLevel :" + getBatteryLevel());
                    }
                }

                // Housekeeping runs only when no trip is being determined; if the check above just
                // set "Determining", this block is skipped for this broadcast. It repeats on every
                // detection, so each step below guards itself by date or state.
                if (drivingState.equalsIgnoreCase("Not Driving")) {
                    // Recomputes the exclusion list only when at least a day has passed since
                    // CURRENT_DATE_WIFI.
                    loadExcludedWifis();
                    ivrResolver.saveCarrierDetails();
                    // No number has been resolved yet, so geography is determined again on each
                    // detection until one is.
                    if (ivrNumber.equalsIgnoreCase("NA")) {
                        CommonMethods.writeLog(TAG, "trying to determine geography");
                        ivrNumbers = ivrResolver.determineGeography();
                        loadIvrNumbers();
                    }

                    // The comparison is case-insensitive, so the stored default "in" counts as IN.
                    if (country.equalsIgnoreCase("IN") ||
                            country.equalsIgnoreCase("in")) {
                        CommonMethods.writeLog(TAG, "IVR: " + ivrNumber);
                        CommonMethods.writeLog(TAG, "databaseHandler.returnIVRNumberType(ivrNumber): "
                                + databaseHandler.isIvrNumberEnabled(ivrNumber));
                        CommonMethods.writeLog(TAG, "IVR: " + databaseHandler.checkPrimaryPaid());
                        // When the enabled state of the current number differs from the
                        // primary-paid result, the numbers are resolved again and reloaded.
                        if (databaseHandler.isIvrNumberEnabled(ivrNumber) ==
                                databaseHandler.checkPrimaryPaid()) {
                            CommonMethods.writeLog(TAG, "no need to determine geography");
                            CommonMethods.writeLog(TAG, "IVR: " + ivrNumber);
                        } else {
                            ivrNumbers = ivrResolver.determineGeography();
                            loadIvrNumbers();
                        }
                    }

                    // Wall-clock now, used both for the daily date gaps and for the evening sync
                    // window.
                    Date date = new Date();
                    Calendar mydate = GregorianCalendar.getInstance();
                    mydate.setTime(date);

                    int hours = mydate.get(Calendar.HOUR_OF_DAY);
                    int minutes = mydate.get(Calendar.MINUTE);

                    CommonMethods.writeLog(TAG, "Hours: " + hours);

                    // Outside IN, expiry is driven by a plan type and a valid-till date; inside
                    // IN, it is driven by a stored count of premium days.
                    if (!country.equalsIgnoreCase("IN") &&
                            !country.equalsIgnoreCase("in")) {

                        String type = databaseHandler.getStripePlan();

                        // Only Trial and Gift plans count down here; a null or other plan type
                        // only logs.
                        if (type != null && (type.equalsIgnoreCase("Trial") ||
                                type.equalsIgnoreCase("Gift"))) {

                            SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);

                            SharedPreferences.Editor editor = prefs.edit();

                            // CURRENT_DATE is the last time this check ran. When it is absent it
                            // defaults to now, so dayGap is 0 and nothing happens on that pass.
                            long currentDate = prefs.getLong("CURRENT_DATE",
                                    new Date().getTime());

                            CommonMethods.writeLog(TAG, "Current Date: " + currentDate);

                            Calendar cal = Calendar.getInstance();

                            cal.setTimeInMillis(currentDate);

                            int dayGap = CommonMethods.daysBetween(cal, mydate);
                            // At most one check per gap of a day or more, because CURRENT_DATE is
                            // rewritten below.
                            if (dayGap >= 1) {

                                // The valid-till value comes back from the database as epoch
                                // milliseconds.
                                long dateValidTill = databaseHandler.getPremiumValidTill();

                                Date dateEmail = new Date(dateValidTill);

                                CommonMethods.writeLog(TAG, "Date Valid Till: " + dateEmail);

                                long now = new Date().getTime();

                                Date today = new Date();

                                CommonMethods.writeLog(TAG, "Date today : " + today);

                                Calendar specifiedDate = Calendar.getInstance();
                                specifiedDate.setTime(dateEmail);

                                Calendar todayDate = Calendar.getInstance();
                                todayDate.setTime(today);

                                // Days between the valid-till date and today. The values 10, 5 and
                                // 1 send reminders and 0 ends the trial.
                                int difference = CommonMethods.daysBetween(specifiedDate, todayDate);

                                if (difference == 10)
                                    showNotification("Your subscription will expire in 10 Days, Please subscribe.");

                                if (difference == 5)
                                    showNotification("Your subscription will expire in 5 Days, Please subscribe.");

                                if (difference == 1)
                                    showNotification("Your subscription will expire today, Please subscribe.");

                                // The date is stored before the expiry test, so a run that expires
                                // the trial still marks today as checked.
                                editor.putLong("CURRENT_DATE", new Date().getTime());
                                editor.commit();

                                // On expiry TRIAL_EXPIRED is stored and the service stops itself;
                                // onDestroy then unregisters the receiver.
                                if (difference == 0) {
                                    showNotification("Your subscription has expired.");
                                    editor.putBoolean("TRIAL_EXPIRED", true);
                                    editor.commit();
                                    stopSelf();
                                }
                            }
                        } else {
                            CommonMethods.writeLog(TAG, "user is on subscription or Free user");
                        }
                    } else {

                        // For IN users, only primary-paid accounts have a premium day count to
                        // decrement.
                        if (databaseHandler.checkPrimaryPaid()) {

                            SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);

                            SharedPreferences.Editor editor = prefs.edit();

                            long currentDate = prefs.getLong("CURRENT_DATE",
                                    new Date().getTime());
                            CommonMethods.writeLog(TAG, "Current Date: " + currentDate);

                            Calendar cal = Calendar.getInstance();

                            cal.setTimeInMillis(currentDate);

                            int dayGap = CommonMethods.daysBetween(cal, mydate);
                            // The same once-per-day guard as the other branch, keyed on the same
                            // CURRENT_DATE preference.
                            if (dayGap >= 1) {

                                int daysLeft = databaseHandler.getPremiumDaysLeft();
                                CommonMethods.writeLog(TAG, "Days Remaining: " + daysLeft);

                                // One day is taken off per qualifying pass, however many days the
                                // gap spans. Example: daysLeft 11 becomes 10, is saved locally and
                                // through the async task, and the 10-day reminder fires.
                                if (daysLeft > 0) {

                                    daysLeft = daysLeft - 1;

                                    saveDaysLeft(daysLeft);
                                    // stored before the expiry below, which clears the paid flag this sets
                                    databaseHandler.updateUserPremium(databaseHandler.getUserUid(), daysLeft);

                                    // Reaching 0 clears premium, notifies the user, starts
                                    // UserDataTask to refresh payment data, and resolves IVR
                                    // numbers again for the account's new status.
                                    if (daysLeft == 0) {
                                        databaseHandler.clearPremium(databaseHandler.getUserUid());
                                        showNotification("Your premium validity expired today, Click here to renew.");
                                        fetchUserDetails();
                                        ivrNumbers = ivrResolver.determineGeography();
                                        loadIvrNumbers();
                                    }

                                    if (daysLeft == 10)
                                        showNotification("Your premium validity will expire in 10 Days, Please renew.");

                                    if (daysLeft == 5)
                                        showNotification("Your premium validity will expire in 5 Days, Please renew.");

                                    if (daysLeft == 1)
                                        showNotification("Your premium validity will expire today, Please renew.");

                                    CommonMethods.writeLog(TAG, "Days Remaining after deduction: " + daysLeft);

                                    // CURRENT_DATE only advances in this branch; the daysLeft == 0
                                    // branch below leaves it unchanged.
                                    editor.putLong("CURRENT_DATE", new Date().getTime());
                                    editor.commit();
                                } else if (daysLeft == 0) {
                                    databaseHandler.clearPremium(databaseHandler.getUserUid());
                                    showNotification("Your premium validity will expire today, Please renew.");
                                    fetchUserDetails();
                                    ivrNumbers = ivrResolver.determineGeography();
                                    loadIvrNumbers();
                                }
                            }
                        } else {
                            CommonMethods.writeLog(TAG, "User is using free services");
                        }
                    }

                    // Applies only from 21:00 to 21:59 local time. Detections arrive about every
                    // 10 seconds, so the running-service check keeps repeated starts from
                    // stacking.
                    if (hours >= 21 && hours < 22) {
                        if (!CommonMethods.isServiceRunning(SyncDataService.class)) {
                            // On O and later the start goes through IntermediaryService, and the
                            // serviceToStart extra tells it which service to launch.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                CommonMethods.writeLog(TAG, "Starting service " + " - IntermediaryService");
                                Intent mgr = new Intent(DetectDrivingService.this,
                                        IntermediaryService.class).putExtra(
                                        "serviceToStart", "SyncDataService");
                                startForegroundService(mgr);
                            } else {
                                CommonMethods.writeLog(TAG, "Starting service " + " - SyncDataService");
                                Intent intent1 = new Intent(DetectDrivingService.this,
                                        SyncDataService.class);
                                startService(intent1);
                            }
                        }
                    }
                }

            } else if (action.equalsIgnoreCase("START_MOTION")) {
                // Starts motion detection on request. It skips the "Not Driving" guard and the
                // confidence, airplane, Wi-Fi and battery checks that DETECT_ACTIVITY applies, and
                // it removes updates even when the motion service was already running.
                CommonMethods.writeLog(TAG, "starting motion service");
                drivingState = "Determining";

                if (!CommonMethods.isServiceRunning(MotionDetectionService.class)) {
                    resetStaleCabState();

                    Intent motionDetectionServiceIntent = new Intent(DetectDrivingService.this, MotionDetectionService.class);
                    Bundle extras = new Bundle();
                    extras.putStringArrayList("wifiList", wifiToBeExcluded);
                    extras.putBoolean("cabServiceState", cabServiceState);
                    motionDetectionServiceIntent.putExtras(extras);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(motionDetectionServiceIntent);
                    } else {
                        startService(motionDetectionServiceIntent);
                    }
                }

                activityClient.removeActivityUpdates(getActivityPendingIntent());

            } else if (action.equalsIgnoreCase("TRIP_COMPLETED_BROADCAST")) {
                // Ends the current trip: the state returns to "Not Driving" and this trip's
                // forwarding outcome is kept for the screen-off branch.
                CommonMethods.writeLog(TAG, "TRIP_COMPLETED_BROADCAST");

                drivingState = "Not Driving";
                // Absent extras keep the defaults (deactivated true, activated false), which
                // leaves the screen-off branch inert.
                forwardingDeactivated = intent.getBooleanExtra("forwardingDeactivatedForThisTrip", true);
                forwardingActivated = intent.getBooleanExtra("forwardingActivatedForThisTrip", false);
                tripId = intent.getStringExtra("trip_id");

                CommonMethods.writeLog(TAG, "forwardingDeactivatedForThisTrip :" + forwardingDeactivated);
                CommonMethods.writeLog(TAG, "forwardingActivatedForThisTrip :" + forwardingActivated);

                // Recognition updates were removed when motion detection started; this requests
                // them again so DETECT_ACTIVITY broadcasts can resume.
                setupActivityDetection();
                cabServiceState = false;

            } else if (action.equalsIgnoreCase("TaxiNotification")) {

                CommonMethods.writeLog(TAG, "inside local broadcast for cab");
                String provider = intent.getStringExtra("package");
                CommonMethods.writeLog(TAG, "package name:" + provider);
                // Only notifications whose package tag is in cabPackages are examined.
                if (cabPackages.contains(provider)) {
                    String textReplaceTitle = intent.getStringExtra("title");
                    String textReplace = intent.getStringExtra("text");

                    if (textReplace != null) {
                        // Runs of non-letters collapse to single spaces and the text is
                        // lowercased, then the title is appended. Example: text "Driver is 2 min
                        // away!" with title "Ride" gives "driver is min away  ride", which
                        // contains "away". Digits are dropped, so only words are matched.
                        textReplace = textReplace.replaceAll("[^A-Za-z]+", " ").toLowerCase() + " " +
                                textReplaceTitle.replaceAll("[^A-Za-z]+", " ").toLowerCase();
                        // The event time is recorded for every listed-package notification with
                        // text, even if no rule below matches, so it restarts the 30-minute window
                        // in resetStaleCabState.
                        Long notificationTime = intent.getLongExtra("eventTime", new Date().getTime());
                        cabEventTime = new Date(notificationTime);
                        CommonMethods.writeLog(TAG, "event time :" + cabEventTime);
                        // Rules only ever set the flag, so a notification that matches nothing
                        // keeps the previous value. The substring tests overlap: "arrive" already
                        // covers "arrived" and "arriving".
                        if (textReplace.contains("lyft") && textReplace.contains("arrive")) {
                            CommonMethods.writeLog(TAG, "lyft + 1");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("lyft") && textReplace.contains("away")) {
                            CommonMethods.writeLog(TAG, "lyft + 2");
                            cabServiceState = true;
                        }

                        if (textReplace.contains("lyft") && textReplace.contains("arrived")) {
                            CommonMethods.writeLog(TAG, "lyft + 3");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("lyft") && textReplace.contains("arriving")) {
                            CommonMethods.writeLog(TAG, "lyft + 4");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("lyft") && textReplace.contains("en route")) {
                            CommonMethods.writeLog(TAG, "lyft + 5");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("lyft") && textReplace.contains("on the way")) {
                            CommonMethods.writeLog(TAG, "lyft + 6");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("lyft") && textReplace.contains("on his way")) {
                            CommonMethods.writeLog(TAG, "lyft + 7");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("lyft") && textReplace.contains("on her way")) {
                            CommonMethods.writeLog(TAG, "lyft + 8");
                            cabServiceState = true;
                        }
                        // These rules key on the posting package rather than on a provider word in
                        // the text.
                        if (provider.toLowerCase().contains("me.lyft.android") &&
                                textReplace.contains("arriving now")) {
                            CommonMethods.writeLog(TAG, "lyft + 9");
                            cabServiceState = true;
                        }
                        if (provider.toLowerCase().contains("me.lyft.android") &&
                                textReplace.contains("away")) {
                            CommonMethods.writeLog(TAG, "lyft + 10");
                            cabServiceState = true;
                        }
                        if (provider.toLowerCase().contains("me.lyft.android") &&
                                textReplace.contains("arrived")) {
                            CommonMethods.writeLog(TAG, "lyft + 11");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("uber") && textReplace.contains("arrive")) {
                            CommonMethods.writeLog(TAG, "uber + 1");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("uber") && textReplace.contains("away")) {
                            CommonMethods.writeLog(TAG, "uber + 2");
                            cabServiceState = true;
                        }

                        if (textReplace.contains("uber") && textReplace.contains("arrived")) {
                            CommonMethods.writeLog(TAG, "uber + 3");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("uber") && textReplace.contains("arriving")) {
                            CommonMethods.writeLog(TAG, "uber + 4");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("uber") && textReplace.contains("en route")) {
                            CommonMethods.writeLog(TAG, "uber + 5");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("uber") && textReplace.contains("on the way")) {
                            CommonMethods.writeLog(TAG, "uber + 6");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("uber") && textReplace.contains("on his way")) {
                            CommonMethods.writeLog(TAG, "uber + 7");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("uber") && textReplace.contains("on her way")) {
                            CommonMethods.writeLog(TAG, "uber + 8");
                            cabServiceState = true;
                        }
                        if (provider.toLowerCase().contains("com.ubercab") &&
                                textReplace.contains("arriving now")) {
                            CommonMethods.writeLog(TAG, "uber + 9");
                            cabServiceState = true;
                        }
                        if (provider.toLowerCase().contains("com.ubercab") &&
                                textReplace.contains("away")) {
                            CommonMethods.writeLog(TAG, "uber + 10");
                            cabServiceState = true;
                        }
                        if (provider.toLowerCase().contains("com.ubercab") &&
                                textReplace.contains("arrived")) {
                            CommonMethods.writeLog(TAG, "uber + 11");
                            cabServiceState = true;
                        }
                        // These rules are not tied to a provider word, so a notification from any
                        // listed package, including the smsFromTaxi tag, can match them.
                        if (textReplace.contains("on the way") &&
                                textReplace.contains("otp")) {
                            CommonMethods.writeLog(TAG, "ola + 1");
                            cabServiceState = true;
                        }
                        if (textReplace.contains("cab") &&
                                textReplace.contains("share otp")) {
                            CommonMethods.writeLog(TAG, "ola + 1");
                            cabServiceState = true;
                        }
                        if (provider.toLowerCase().contains("com.olacabs.customer") &&
                                textReplace.contains("otp")) {
                            CommonMethods.writeLog(TAG, "ola + 2");
                            cabServiceState = true;
                        }
                        if (provider.toLowerCase().contains("com.olacabs.customer") &&
                                textReplace.contains("share booking confirmed")) {
                            CommonMethods.writeLog(TAG, "ola + 3");
                            cabServiceState = true;
                        }
                        if (provider.toLowerCase().contains("com.olacabs.customer") &&
                                textReplace.contains("share")) {
                            CommonMethods.writeLog(TAG, "ola + 4");
                            cabServiceState = true;
                        }
                        if (provider.toLowerCase().contains("com.olacabs.customer") &&
                                textReplace.contains("booking")) {
                            CommonMethods.writeLog(TAG, "ola + 5");
                            cabServiceState = true;
                        }
                        if (provider.toLowerCase().contains("com.olacabs.customer") &&
                                textReplace.contains("confirmed")) {
                            CommonMethods.writeLog(TAG, "ola + 6");
                            cabServiceState = true;
                        }
                        if (provider.toLowerCase().contains("com.olacabs.customer") &&
                                textReplace.contains("booking confirmed")) {
                            CommonMethods.writeLog(TAG, "ola + 7");
                            cabServiceState = true;
                        }
                        if (provider.toLowerCase().contains("com.olacabs.customer") &&
                                textReplace.contains("on the way")) {
                            CommonMethods.writeLog(TAG, "ola + 8");
                            cabServiceState = true;
                        }
                    }
                }
                CommonMethods.writeLog(TAG, "cab service state  :" + cabServiceState);

            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                CommonMethods.writeLog(TAG, "NETWORK_STATE_CHANGED_ACTION changed");
                // The NetworkInfo extra carries the Wi-Fi connection state for this broadcast.
                // Only CONNECTED and DISCONNECTED change the session table; the other states just
                // log.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                final NetworkInfo.State state = info.getState();
                switch (state) {
                    case CONNECTED:
                        CommonMethods.writeLog(TAG, "WIFI CONNECTED");
                        // A session row, keyed by "WIFI_" plus the current millis and holding the
                        // SSID, is written only on a false-to-true transition, because CONNECTED
                        // can be broadcast repeatedly.
                        if (!wifiConnected) {
                            databaseHandler.saveWifiConnection("WIFI_" + new Date().getTime(),
                                    CommonMethods.getWifiSsid(context));
                        }
                        wifiConnected = true;
                        break;

                    case CONNECTING:
                        CommonMethods.writeLog(TAG, "WIFI Connecting");
                        break;

                    case DISCONNECTING:
                        CommonMethods.writeLog(TAG, "WIFI DISCONNECTING");
                        break;

                    case DISCONNECTED:
                        CommonMethods.writeLog(TAG, "WIFI DISCONNECTED");
                        // Closes the latest session only if a connect was seen first. The record
                        // must hold a key and a non-null second field.
                        if (wifiConnected) {
                            List<String> lastRecord = databaseHandler.getLastWifiConnection();
                            if (lastRecord != null && lastRecord.size() > 1) {
                                if (lastRecord.get(1) != null) {
                                    databaseHandler.markWifiDisconnected(lastRecord.get(0),
                                            lastRecord.get(1));
                                }
                            }
                        }
                        wifiConnected = false;
                        break;

                    case SUSPENDED:
                        CommonMethods.writeLog(TAG, "WIFI SUSPENDED");
                        break;

                    default:
                        break;
                }

            } else if (action.equals(Intent.ACTION_SCREEN_OFF) && !forwardingDeactivated) {
                // Runs only while the last trip left forwarding not yet deactivated. If forwarding
                // was activated, screen-off sends the deactivation; otherwise the flags are reset
                // so later screen-offs are ignored.
                if (forwardingActivated)
                    setCallForwarding(context, 2);
                else {
                    forwardingActivated = false;
                    forwardingDeactivated = true;
                    CommonMethods.writeLog(TAG, "Call forwarding was not activated so not deactivating it.");
                }
            }
        }
    };

    /**
     * onOff 1 requests activation and 2 requests deactivation through DummyActivity extras; any
     * other value launches the activity without a KILL extra. Nothing happens while ivrNumber is
     * "NA".
     */
    private void setCallForwarding(Context context, int onOff) {

        CommonMethods.writeLog(TAG, "startDisableCallForwarding");

        if (ivrNumber.equalsIgnoreCase("NA"))
            CommonMethods.writeLog(TAG, "Not starting call forwarding");
        else {
            CommonMethods.writeLog(TAG, "Activating/Deactivating call forwarding");
            Intent dummyActivity = new Intent(context,
                    DummyActivity.class);
            dummyActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // NEW_TASK is required to start an activity from a non-activity context such as a
            // service.
            dummyActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (onOff == 1) {
                //Setting boolean values for call forwarding activation
                forwardingActivated = true;
                dummyActivity.putExtra("KILL", "Kill");
                a_2.a(ApplicationClass.getAppContext()).a(new s()
                        .a("Forwarding Activated", "True"));
            } else if (onOff == 2) {
                //Setting boolean values for call forwarding deactivation
                forwardingDeactivated = true;
                dummyActivity.putExtra("KILL", "Disable");
                a_2.a(ApplicationClass.getAppContext()).a(new s()
                        .a("Forwarding Activated", "False"));
            }

            // An empty tripId is sent as "NA".
            dummyActivity.putExtra("TRIP_ID", !tripId.equalsIgnoreCase("") ? tripId : "NA");

            //Share the carrier information with the dummy activity
            if (operator.contains("Jio") ||
                    operator.contains("jio") ||
                    operator.contains("JIO")) {
                // For operator names containing the checked carrier string, the third number is
                // sent instead of the primary one.
                dummyActivity.putExtra("IVR_NUMBER", ivrNumber3);
            } else
                dummyActivity.putExtra("IVR_NUMBER", ivrNumber);
            dummyActivity.putExtra("OPERATOR", operator);
            context.startActivity(dummyActivity);

            if (operator.contains("Jio") ||
                    operator.contains("jio") ||
                    operator.contains("JIO")) {
                // Each call creates a new Timer, so endCall runs on that Timer's thread, not on
                // the main thread.
                Timer t = new Timer();
                //End the call once, 7 seconds after starting the dummy activity
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        endCall();
                    }
                },
                        7000);
            }
        }
    }

    /**
     * Creating a channel that already exists with the same values does not change it, so this can
     * run for every notice. Tapping the notice opens SplashScreen and dismisses it.
     */
    private void showNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("co.roadpal.drivesafe.notification",
                    "Roadpal Drive Notification", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SplashScreen.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "co.roadpal.drivesafe.notification")
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle("Roadpal")
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Fixed id 5, so a later notice replaces any earlier one still shown.
        manager.notify(5, builder.build());
    }

    /**
     * Packs the count into a UserProfile: birthday and avatarUrl both hold the days left,
     * firstName holds the current time in millis, and gender holds the marker "Days_Left". The
     * object is saved to the local database, then sent by a PaymentHistoryAsyncTask of
     * updateDaysLeftType.
     */
    private void saveDaysLeft(int noOfDays) {

        UserProfile userProfile = new UserProfile();

        userProfile.setBirthday(String.valueOf(noOfDays));
        userProfile.setAvatarUrl(String.valueOf(noOfDays));
        userProfile.setFirstName(String.valueOf(new Date().getTime()));
        userProfile.setGender("Days_Left");

        databaseHandler.savePayment(userProfile);
        PaymentHistoryAsyncTask historyAsyncTask = new PaymentHistoryAsyncTask(
                PaymentHistoryAsyncTask.updateDaysLeftType);
        historyAsyncTask.execute(new Pair(DetectDrivingService.this, userProfile));

    }

    /**
     * Best-effort append: any exception, including a null external files directory, is swallowed
     * and the line is lost.
     */
    private void appendToLogFile(String string) {
        try {
            File rootFile = getExternalFilesDir(null);
            String rootPath = rootFile.getAbsolutePath();

            // Files are named Acc_Data_<index>.csv in the app's external files directory.
            File gpxFile = new File(rootPath + "/" +
                    accDataFilePrefix + accDataFileIndex + ".csv");

            if (!gpxFile.exists()) {
                gpxFile.createNewFile();
            } else if (gpxFile.length() / (1024 * 1024) >= 100) {
                //this is a large file, create new file
                //when the old one becomes too large
                accDataFileIndex++;
                // The size test uses whole megabytes, so 100 * 1024 * 1024 = 104,857,600 bytes or
                // more rolls over to the next index. The index is not persisted, so a new service
                // instance starts again at file 0.
                gpxFile = new File(rootPath + "/" +
                        accDataFilePrefix + accDataFileIndex + ".csv");
                gpxFile.createNewFile();
            }

            // Opened in append mode. Closing the writer flushes it, and the finally block closes
            // the stream even if the append throws.
            FileOutputStream snapshotFileOS = new FileOutputStream(gpxFile, true);
            OutputStreamWriter snapshotFileOSW = new OutputStreamWriter(snapshotFileOS);
            try {
                snapshotFileOSW.append(string);
                snapshotFileOSW.append("\n");
                snapshotFileOSW.close();
            } finally {
                snapshotFileOS.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A non-null array must have at least three elements. A null array keeps the previous numbers,
     * so "NA" can remain.
     */
    private void loadIvrNumbers() {
        if (ivrNumbers != null) {
            ivrNumber = ivrNumbers[0];
            ivrNumber2 = ivrNumbers[1];
            ivrNumber3 = ivrNumbers[2];
        }
        CommonMethods.writeLog(TAG, "ivrNumber : " + ivrNumber);
        CommonMethods.writeLog(TAG, "ivrNumber2 : " + ivrNumber2);
        CommonMethods.writeLog(TAG, "ivrNumber3 : " + ivrNumber3);
    }

    private void setupActivityDetection() {
        //requests activity updates every 10 seconds
        Task<Void> task = activityClient.requestActivityUpdates(1000 * 10, getActivityPendingIntent());
        // The listeners only log the outcome; a failed request is not retried here.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                CommonMethods.writeLog(TAG, "activity detection setup success");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                CommonMethods.writeLog(TAG, "activity detection setup failure");
            }
        });
    }

    /**
     * The same target class, request code 0 and FLAG_UPDATE_CURRENT are used each time, so the
     * PendingIntent matches the one registered and removeActivityUpdates can cancel it.
     * Recognition results are delivered to SpeedServiceForBackground.
     */
    private PendingIntent getActivityPendingIntent() {
        Intent intent = new Intent(this, SpeedServiceForBackground.class);
        return PendingIntent.getService(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * App actions and two system actions share one receiver. ACTION_SCREEN_OFF is only delivered
     * to receivers registered at runtime, as this one is.
     */
    private void registerActionReceiver() {
        CommonMethods.writeLog(TAG, "register receiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("DETECT_ACTIVITY");
        filter.addAction("START_MOTION");
        filter.addAction("TRIP_COMPLETED_BROADCAST");
        filter.addAction("TaxiNotification");
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        CommonMethods.registerAppReceiver(this, myBroadcastReceiver, filter);
    }

    /**
     * Package tags matched against the "package" extra of TaxiNotification; the list also holds
     * the smsFromTaxi tag.
     */
    private void initCabPackages() {
        cabPackages = new ArrayList<>();
        cabPackages.add("me.lyft.android");
        cabPackages.add("com.ubercab");
        cabPackages.add("com.olacabs.customer");
        cabPackages.add("smsFromTaxi");
    }

    /**
     * Clears the cab flag more than 30 minutes after the last cab event; at exactly 30 it stays
     * set. It is called just before each motion-service start so the extra is current.
     */
    private void resetStaleCabState() {
        long minutesSinceEventOccured = CommonMethods.minutesBetween(cabEventTime, new Date());
        if (minutesSinceEventOccured > 30) {
            CommonMethods.writeLog(TAG, "inside time difference");
            cabServiceState = false;
        }
    }

    /**
     * True only when the active network is Wi-Fi; a Wi-Fi link that is not the active network
     * gives false.
     */
    private boolean isWifiConnected() {
        ConnectivityManager cManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Before Lollipop the capacity property is not read and 101 is returned, so the 20% gate
     * passes. Example: a reading of 15 fails the gate, and 20 passes it.
     */
    private int getBatteryLevel() {
        int fullCharge = 101;
        int batLevel = fullCharge;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            batLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            CommonMethods.writeLog(TAG, "battery level check:" + batLevel);
        }
        //a reading of 0 is treated as a full charge
        return batLevel == 0 ? fullCharge : batLevel;
    }

    /**
     * Linear acceleration decides the base: without it the profile is PROFILE_NO_SENSORS. With it
     * plus gravity, magnetic field and rotation vector the profile is PROFILE_FULL, and any other
     * mix is PROFILE_PARTIAL. Example: linear acceleration and gravity without a magnetometer give
     * PROFILE_PARTIAL, so confidence must exceed 60. The accelerometer is only logged.
     */
    private void detectSensorProfile() {
        boolean TYPE_ACCELEROMETER = sensorManager.
                getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        boolean TYPE_LINEAR_ACCELERATION = sensorManager.
                getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null;
        boolean TYPE_GRAVITY = sensorManager.
                getDefaultSensor(Sensor.TYPE_GRAVITY) != null;
        boolean TYPE_MAGNETIC_FIELD = sensorManager.
                getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
        boolean TYPE_ROTATION_VECTOR = sensorManager.
                getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;

        if (!TYPE_LINEAR_ACCELERATION) {
            deviceProfile = PROFILE_NO_SENSORS;
        } else if (TYPE_LINEAR_ACCELERATION && TYPE_GRAVITY
                && TYPE_MAGNETIC_FIELD && TYPE_ROTATION_VECTOR) {
            deviceProfile = PROFILE_FULL;
        } else {
            deviceProfile = PROFILE_PARTIAL;
        }
        CommonMethods.writeLog(TAG, "TYPE_ACCELEROMETER = " + TYPE_ACCELEROMETER);
        CommonMethods.writeLog(TAG, "TYPE_LINEAR_ACCELERATION = " + TYPE_LINEAR_ACCELERATION);
        CommonMethods.writeLog(TAG, "TYPE_GRAVITY = " + TYPE_GRAVITY);
        CommonMethods.writeLog(TAG, "TYPE_MAGNETIC_FIELD = " + TYPE_MAGNETIC_FIELD);
        CommonMethods.writeLog(TAG, "TYPE_ROTATION_VECTOR = " + TYPE_ROTATION_VECTOR);
        CommonMethods.writeLog(TAG, "Device Profile = " + deviceProfile);
    }

    /**
     * Repeats weekly with RTC_WAKEUP and first fires a week from now; 1000*60*60*24*7 =
     * 604,800,000 ms fits in an int. The PendingIntent with request code 0 matches earlier ones,
     * so each onStartCommand replaces the alarm and restarts the week.
     */
    private void scheduleChatbotAlarm() {
        CommonMethods.writeLog(TAG, " ChatbotAlarmSet : " + "start");
        Intent intent = new Intent(this, AlarmRecieverChatbot.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7),
                1000 * 60 * 60 * 24 * 7, pendingIntent);
        CommonMethods.writeLog(TAG, " ChatbotAlarmSet : " + "end");
    }

    /**
     * Repeats every three days (259,200,000 ms) unless rateNow is set. Request code 1000 keeps
     * this PendingIntent separate from the chatbot alarm's.
     */
    private void scheduleRateAlarm() {
        CommonMethods.writeLog(TAG, " registerForNotification : " + "start");
        SharedPreferences sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        if (!sharedPref.getBoolean("rateNow", false)) {
            Intent intent = new Intent(this, AlarmReciever.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1000, intent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 3),
                    1000 * 60 * 60 * 24 * 3, pendingIntent);
        }
        CommonMethods.writeLog(TAG, " registerForNotification : " + "end");
    }

    /**
     * Row layout: timestamp, activity, confidence, two fixed NA columns, driving state. The
     * leading newline plus the one appendToLogFile adds leaves a blank line between rows.
     */
    private void logDetection() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        logEntry = "\n" + sdf.format(cal.getTime()) + "," +
                activityType + "," + activityConfidence + "," +
                "NA,NA," + drivingState;

        appendToLogFile(logEntry);
        CommonMethods.writeLog(TAG, logEntry);
    }

    /**
     * Maps DetectedActivity codes to names. Any other code gives an empty string, which the
     * DETECT_ACTIVITY check never accepts.
     */
    String activityName(int intervalCode) {
        String detectedActivityType;
        switch (intervalCode) {
            case DetectedActivity.IN_VEHICLE:
                detectedActivityType = "IN_VEHICLE";
                break;
            case DetectedActivity.ON_BICYCLE:
                detectedActivityType = "ON_BICYCLE";
                break;
            case DetectedActivity.ON_FOOT:
                detectedActivityType = "ON_FOOT";
                break;
            case DetectedActivity.RUNNING:
                detectedActivityType = "RUNNING";
                break;
            case DetectedActivity.STILL:
                detectedActivityType = "STILL";
                break;
            case DetectedActivity.TILTING:
                detectedActivityType = "TILTING";
                break;
            case DetectedActivity.WALKING:
                detectedActivityType = "WALKING";
                break;

            case DetectedActivity.UNKNOWN:
                detectedActivityType = "UNKNOWN";
                break;
            default:
                detectedActivityType = "";
                break;

        }
        return detectedActivityType;
    }

    /**
     * Rebuilds the exclusion list at most once per day gap. The stored date defaults to now when
     * absent, so the first call does nothing.
     */
    public void loadExcludedWifis() {
        Date today = new Date();
        Calendar mydate = GregorianCalendar.getInstance();
        mydate.setTime(today);

        long currentDateWifi = userInfoPrefs.getLong("CURRENT_DATE_WIFI",
                new Date().getTime());

        CommonMethods.writeLog(TAG, "CURRENT_DATE_WIFI: " + currentDateWifi);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentDateWifi);

        if (CommonMethods.daysBetween(cal, mydate) >= 1) {

            CommonMethods.writeLog(TAG, "Calculcating wifis to be considered when determining driving");

            Cursor cursor = databaseHandler.getWifiDurationSummary();

            // The list is cleared only when the summary has rows, so an empty result keeps the
            // previous list. An SSID summed on several record days can be added more than once;
            // contains() still works.
            if (cursor.moveToNext()) {
                wifiToBeExcluded.clear();
                do {
                    String wifiSSID = cursor.
                            getString(cursor.getColumnIndex(DatabaseHandler.KEY_WIFI_SSID));
                    String key_wifi_record_day = cursor.
                            getString(cursor.getColumnIndex(DatabaseHandler.KEY_WIFI_RECORD_DAY));
                    String sumDuration = cursor.
                            getString(cursor.getColumnIndex("sumDuration"));
                    // Null sums are skipped. Example: a sum of 420 is added, 300 is also added,
                    // and 120 is not.
                    if (sumDuration != null) {
                        int sumDurationInt = Integer.parseInt(sumDuration);
                        //Only those wifi connections which were of 5 minute or longer duration
                        //are considered for exclusion
                        if (sumDurationInt >= 300) {
                            wifiToBeExcluded.add(wifiSSID);
                        }
                    }
                    CommonMethods.writeLog(TAG, "wifiSSID = " + wifiSSID);
                    CommonMethods.writeLog(TAG, "key_wifi_record_day = " + key_wifi_record_day);
                    CommonMethods.writeLog(TAG, "sumDuration = " + sumDuration);
                } while (cursor.moveToNext());
            }
            // The cursor is closed whether or not rows were read, and the date below is updated
            // either way, so the next rebuild waits another day.
            cursor.close();

            //Update date to current date
            userInfoEditor.putLong("CURRENT_DATE_WIFI",
                    new Date().getTime()).commit();
        }
    }

    @Override
    public void onIvrNumbersReceived(List<IVRNumberBean> ivrNumbers) {

    }

    /**
     * Builds the request in a SummaryEntry: ringtone carries the user uid and description carries
     * the session key. Results return through onRequestFinished because this service is the
     * listener.
     */
    public void fetchUserDetails() {

        UserDataTask task = new UserDataTask(UserDataTask.REQUEST_UPDATE_PAYMENT);
        task.listener = DetectDrivingService.this;

        SummaryEntry userProfile = new SummaryEntry("NA");

        userProfile.setRingtone(databaseHandler.getUserUid());
        userProfile.setRead(false);
        userProfile.setSender("");
        userProfile.setCount(0);
        userProfile.setDescription(databaseHandler.getSessionKey());

        task.execute(new Pair(DetectDrivingService.this, userProfile));
    }

    @Override
    public void onRequestFinished(Object data, String taskId) {
    }

    /**
     * Uses reflection to reach the hidden getITelephony method on TelephonyManager, then calls
     * endCall on the object it returns. Only the four reflection exceptions are caught and
     * printed; anything else propagates to the calling thread.
     */
    public void endCall() {

        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Class.forName on the object's own class name. getDeclaredMethod finds only methods
            // declared on that exact class, not inherited ones.
            Class clazz = Class.forName(tm.getClass().getName());
            Method method = clazz.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            Object telephonyService = method.invoke(tm); // Get the internal ITelephony object
            clazz = Class.forName(telephonyService.getClass().getName()); // Get its class
            method = clazz.getDeclaredMethod("endCall"); // Get the "endCall()" method
            method.setAccessible(true); // Make it accessible
            method.invoke(telephonyService); // invoke endCall()

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CommonMethods.writeLog(TAG, "Oncreate : DetectDrivingService");
        drivingState = "Not Driving";
        // Everything the receiver and the helpers rely on is created here, before onStartCommand
        // runs.
        activityClient = new ActivityRecognitionClient(this);
        databaseHandler = DatabaseHandler.getInstance(this);
        batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        settingsPrefs = getSharedPreferences("Settings", MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();

        userInfoPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        userInfoEditor = userInfoPrefs.edit();
        // Country and operator are read once per instance, so later changes to these preferences
        // take effect only after the service is recreated.
        country = userInfoPrefs.getString("COUNTRY", "in");
        operator = userInfoPrefs.getString("OPERATOR", "NA");

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        ivrNumbers = new String[3];

        // A deregistered user makes the service stop right away.
        if (userInfoPrefs.getBoolean("deregistred", false)) {
            stopSelf();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // as when the service stops before onStartCommand; the try lets teardown continue.
            unregisterReceiver(myBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonMethods.writeLog(TAG, "onStartCommand");
        // Order matters: ivrResolver must exist before determineGeography and saveCarrierDetails,
        // and it needs the databaseHandler and country set in onCreate.
        ivrResolver = new IvrNumberResolver(this, databaseHandler, country);
        setupActivityDetection();
        registerActionReceiver();
        detectSensorProfile();
        loadExcludedWifis();
        scheduleChatbotAlarm();
        scheduleRateAlarm();
        initCabPackages();
        ivrNumbers = ivrResolver.determineGeography();
        ivrResolver.saveCarrierDetails();
        loadIvrNumbers();
        callHandlingOn = settingsPrefs.getBoolean(SplashScreen.callHandlingKey, false);
        chatbotOn = settingsPrefs.getBoolean(SplashScreen.chatBotKey, false);
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }
}
