package co.calvirio.drivesafe.services;

import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import co.calvirio.drivesafe.activity.AppPref;
import co.calvirio.drivesafe.activity.CLocation;
import co.calvirio.drivesafe.activity.CircularBuffer;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.PushResultListener;
import co.calvirio.drivesafe.chatbot.NotificationReceiver;
import co.calvirio.drivesafe.overlay.OverlayActivity;
import co.calvirio.drivesafe.utils.CommonMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MotionDetectionService extends Service implements SensorEventListener,
        DataCallback, PushResultListener {

    CircularBuffer currentSession;
    CircularBuffer activityDetector;
    CircularBuffer midActivityHistory;
    int activityLevel;
    int stopLogicCount;
    String currentTripId;
    String tripId;
    String tripStartText;
    Date tripStartTime;
    int idleCount;
    Boolean determiningDone;
    float[] accelValues;
    String currentNumber;
    String averageSpeedText;
    String lastNotice;
    private static final String logTag = MotionDetectionService.class.getSimpleName();
    String ivrNumber = "";
    String ivrNumber2 = "";
    String ivrNumber3 = "";
    Date lastActivityTime;
    Date lastLocationTime;
    Date lastSampleTime;
    NotificationManager notificationManager;
    Location currentLocation2;
    LocationManager locationManager;
    String lastEventTag;
    Date finalStopDate;
    Date intermediateStopDate;

    int accelIndex = 0;
    String callHandlingStatus = "Disabled";
    String accDataPrefix = "Acc_Data_";
    boolean isDriveStarted = false;
    public HashMap<String, Integer> activityCounts = new HashMap<>();
    public HashMap<String, Integer> activityConfidences = new HashMap<>();
    String locationFileName;
    boolean alertPending = false;
    boolean callForwardingInactive = true;
    boolean autoStartEnabled = true;
    boolean initialUseLogged = false;

    Boolean coPassenger = false;
    public Boolean driveModeScreenOn = false;
    Boolean dumpingActive = false;
    Boolean drivingDecisionTaken = false;
    String callState = "idle";
    int phoneState = 0;
    Context context = this;
    private String driveState = "Not Driving";
    int highestSpeedInTrip;
    int speedCount;
    int deviceOnCounter = 0;
    int callForwardingRetryCount = 0;
    int manualStartFlag;

    AudioManager audioManager;
    private boolean bluetoothConnected = false;
    AppPref appPref;

    private Boolean highAccuracy = false;
    private String countryCode = "IN";
    String driveMode = "day";

    private boolean navActive = false;

    Date intermediateStopEndedAt;
    Date unlockedAtIntermediateStop;
    Date unlockedWhileDriving;
    Date driveStartTime;
    boolean isCallHandled = false;
    ArrayList<String> trustedWifiSsids = new ArrayList<>();

    public boolean callForwardingRetryEnabled = true;

    int activityLevelLow = 0;
    int activityLevelMid = 1;
    int activityLevelHigh = 2;
    SharedPreferences.Editor prefsEditor;
    String actionStartStop = "START_STOP";
    String actionStopForwarding = "STOP_FORWARDING";
    String actionStartForwarding ="START_FORWARDING";
    BatteryManager batteryManager;
    boolean emergencyCall = false;
    String emergencyNumber = "";

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonMethods.writeLog(logTag, "User is Feee = " + isCallHandled);
            String action = intent.getAction();
            CommonMethods.writeLog(logTag, "[onReceive]" + action);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strCurrentDate = sdf.format(cal.getTime());

            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                CommonMethods.writeLog(logTag, "BT found");
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                CommonMethods.writeLog(logTag, "BT Connected");
                bluetoothConnected = true;
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                CommonMethods.writeLog(logTag, "BT Disconnected");
                bluetoothConnected = false;
            } else if (action.equals("EMERGENCY")) {
                String number = intent.getStringExtra("number");
                CommonMethods.writeLog(logTag, "EMERGENCY call is coming from: " + number);

                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                PowerManager.WakeLock grabWakeLock;
                grabWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
                grabWakeLock.acquire();
                emergencyCall = true;
                emergencyNumber = number;
                Intent intent1 = new Intent("EMERGENCY_CALL");
                intent1.putExtra("number", number);
                sendBroadcast(intent1);

            } else if (action.equalsIgnoreCase(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                switch (scoState) {
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        CommonMethods.writeLog(logTag, "SCO_AUDIO_STATE_DISCONNECTED");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        audioManager.startBluetoothSco();
                        CommonMethods.writeLog(logTag, "SCO_AUDIO_STATE_CONNECTED");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_ERROR:
                        CommonMethods.writeLog(logTag, "SCO_AUDIO_STATE_ERROR");
                        break;
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                alertPending = false;

                CommonMethods.writeLog(logTag, "Inside Screen On Event");

                if (driveState.equalsIgnoreCase("Driving")
                        || driveState.equalsIgnoreCase("Intermediate Stop")) {
                    if (!coPassenger || !highAccuracy) {
                        storeTripEvent(10, "Driving");
                    }
                    deviceOnCounter += 1;

                    CommonMethods.writeLog(logTag, "" + "state " + callState);
                    if (!coPassenger && callState.equals("idle")) {
                        if (countryCode.equalsIgnoreCase("gb")) {
                            if (emergencyCall) {
                                showOverlayActivity(context, 0, false, true, emergencyNumber);
                                sendSpeedToDriveMode();
                                drivingDecisionTaken = true;
                                emergencyCall = false;
                            }
                        } else {
                            showOverlayActivity(context, 0, false, false, "");
                            sendSpeedToDriveMode();
                            drivingDecisionTaken = true;
                            emergencyCall = false;
                        }


                    }
                } else if (driveState.equalsIgnoreCase("Final Stop")) {
                    CommonMethods.writeLog(logTag, "current state in final stop = " + callState);
                    if (!dumpingActive && !highAccuracy) {
                        if (phoneState == 1) {
                            return;
                        }
                        if (!coPassenger && callState.equals("idle")) {
                            CommonMethods.writeLog(logTag, "push summary screen from MotionService");
                            if (driveModeScreenOn) {
                                CommonMethods.writeLog(logTag, "driveModeScreenOn" + driveModeScreenOn);
                                sendSpeedToDriveMode();
                                return;
                            }
                            Intent notificationIntent = new Intent(context, OverlayActivity.class);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle args2 = new Bundle();
                            args2.putBoolean("SHOW_DRIVEMODE", false);
                            args2.putString("currentstate", driveState);
                            args2.putInt("speedstate", 0);
                            args2.putString("mode", driveMode);
                            args2.putString("TRIP_ID", tripId);
                            notificationIntent.putExtras(args2);
                            context.startActivity(notificationIntent);
                            sendSpeedToDriveMode();
                        }
                    }
                    if (!coPassenger || !highAccuracy) {
                        storeTripEvent(5, "Final Stop");
                    }
                }

            } else if (action.equalsIgnoreCase("HOME_BUTTON_PRESSED")) {
                CommonMethods.writeLog(logTag, "Insde HOME_BUTTON_PRESSED" + new Date());
                if (driveState.equalsIgnoreCase("Driving")
                        || driveState.equalsIgnoreCase("Intermediate Stop")) {
                    CommonMethods.writeLog(logTag, "" + "state " + callState);
                    if (!coPassenger && callState.equals("idle")) {

                        showOverlayActivity(context, 0, false, false, "");
                        sendSpeedToDriveMode();
                    }
                } else if (driveState.equalsIgnoreCase("Final Stop")) {
                    CommonMethods.writeLog(logTag, "current state in final stop = " + driveState);
                    if (!dumpingActive && !highAccuracy) {
                        if (phoneState != 1 && !coPassenger && callState.equals("idle")) {
                            CommonMethods.writeLog(logTag, "push summary screen from MotionService inside Home button broadcast");
                            Intent notificationIntent = new Intent(context, OverlayActivity.class);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle args2 = new Bundle();
                            args2.putBoolean("SHOW_DRIVEMODE", false);
                            args2.putString("currentstate", driveState);
                            args2.putInt("speedstate", 0);
                            args2.putString("mode", driveMode);
                            args2.putString("TRIP_ID", tripId);
                            notificationIntent.putExtras(args2);
                            context.startActivity(notificationIntent);
                            sendSpeedToDriveMode();
                        }
                    }
                }
            } else if (action.equalsIgnoreCase("RESTARTSERVICE")) {
                CommonMethods.writeLog(logTag, "Insde RESTARTSERVICE");
                if (appPref.getStripePlan().equalsIgnoreCase("Free")) {
                    isCallHandled = true;
                } else {
                    isCallHandled = false;
                }
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                if (driveState.equalsIgnoreCase("Intermediate Stop")) {
                    storeUsageRecord("PHONE_UNLOCKED_AT_IS", 0);
                    unlockedAtIntermediateStop = new Date();
                }
                if (driveState.equalsIgnoreCase("Driving")) {
                    storeUsageRecord("PHONE_UNLOCKED_AT_DRIVING", 0);
                    unlockedWhileDriving = new Date();
                }
                CommonMethods.writeLog(logTag, "inside device unlocked");
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) { //Screen Off
                if (driveState.equalsIgnoreCase("Driving") || driveState.equalsIgnoreCase("Intermediate Stop")) {

                    CommonMethods.writeLog(logTag, "Device locked at:" + new Date());

                    if (!callForwardingInactive) {//if call forwarding is not inactive then enable call forwarding
                        if (highAccuracy == false) { //if the drive is not taxi then enable the call forwarding
                            startCallForwarding(context, 1);
                        } else {
                            CommonMethods.writeLog(logTag, "Since its a taxi drive so not handling calls");
                        }
                    }

                    if (driveState.equalsIgnoreCase("Driving")) {
                        if (unlockedWhileDriving != null && driveStartTime == null) { //Driving
                            Date currentTime = new Date();
                            long diff = (currentTime.getTime() - unlockedWhileDriving.getTime()) / 1000;
                            storeUsageRecord("PHONE_USED_AT_DRIVE", diff);
                            unlockedWhileDriving = null;
                            CommonMethods.writeLog(logTag, "Diff: " + diff);
                        }

                        if (unlockedAtIntermediateStop != null && driveStartTime != null) { //Screen off after screen on
                            Date currentTime = new Date();
                            long diff = (currentTime.getTime() - driveStartTime.getTime()) / 1000;
                            storeUsageRecord("PHONE_USED_AT_DRIVE_FROM_IS", diff);
                            unlockedAtIntermediateStop = null;
                            driveStartTime = null;
                            CommonMethods.writeLog(logTag, "Diff: " + diff);
                        }

                        if (!initialUseLogged) {
                            Date currentTime = new Date();
                            long diff = (currentTime.getTime() - tripStartTime.getTime()) / 1000;
                            storeUsageRecord("PHONE_USED_AT_DRIVE_FROM_START", diff);
                            CommonMethods.writeLog(logTag, "Diff: " + diff);
                            initialUseLogged = (initialUseLogged == false);
                        }
                    } else if (driveState.equalsIgnoreCase("Intermediate Stop")) {

                        if (unlockedAtIntermediateStop != null && intermediateStopEndedAt == null) { //Intermediate Stop
                            Date currentTime = new Date();
                            long diff = (currentTime.getTime() - unlockedAtIntermediateStop.getTime()) / 1000;
                            storeUsageRecord("PHONE_USED_AT_IS", diff);
                            unlockedAtIntermediateStop = null;
                            CommonMethods.writeLog(logTag, "Diff: " + diff);
                        }

                        if (unlockedWhileDriving != null && intermediateStopEndedAt != null) {
                            long diff = (intermediateStopEndedAt.getTime() - unlockedWhileDriving.getTime()) / 1000;
                            storeUsageRecord("PHONE_USED_AT_IS_FROM_DRIVE", diff);
                            unlockedWhileDriving = null;
                            intermediateStopEndedAt = null;
                            CommonMethods.writeLog(logTag, "Diff: " + diff);
                        }

                        if (!initialUseLogged) {
                            Date currentTime = new Date();
                            long diff = (currentTime.getTime() - tripStartTime.getTime()) / 1000;
                            storeUsageRecord("PHONE_USED_AT_IS_FROM_START", diff);
                            CommonMethods.writeLog(logTag, "Diff: " + diff);
                            initialUseLogged = (initialUseLogged == false);
                        }
                    }

                    if (!coPassenger || !highAccuracy) {
                        storeTripEvent(10, "Driving");
                    }
                } else if (driveState.equalsIgnoreCase("Final Stop")) {
                    if (!coPassenger || !highAccuracy) {
                        storeTripEvent(5, "Final Stop");
                    }
                } else if (driveState.equalsIgnoreCase("Not Driving")) {
                    if (!autoStartEnabled) {
                        if (callForwardingInactive) {
                            startCallForwarding(context, 2);
                        } else {
                            callForwardingInactive = true;
                            autoStartEnabled = true;

                            CommonMethods.writeLog(logTag, "Call forwarding was not activated so not deactivating it.");
                        }
                    }

                }

                CommonMethods.writeLog(logTag, "inside device screen off");
                alertPending = true;
            } else if (action.equalsIgnoreCase("SUMMRY_SWIPE")) {
                CommonMethods.writeLog(logTag, "Inside SUMMARY_SWIPE");
                dumpingActive = true;
            } else if (action.equalsIgnoreCase(Intent.ACTION_DATE_CHANGED)) {
                CommonMethods.writeLog(logTag, "Inside ACTION_DATE_CHANGED");
                locationFileName = "locationFile_" + (new Date()) + "_" + appPref.getUserNameOrEmpty() + ".csv";
            } else if (action.equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)) {
                CommonMethods.writeLog(logTag, "Inside ACTION_TIME_CHANGED");
            } else if (action.equalsIgnoreCase("CHANGE_SPEED")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    float speed = bundle.getInt("speed");
                    CommonMethods.writeLog(logTag, "speed :" + speed);
                    Location loc = new Location("");
                    loc.setLatitude(12.913789);
                    loc.setLongitude(77.637315);
                    loc.setSpeed(speed / 3.6f);
                    CLocation location = new CLocation(loc, true);
                    handleLocationUpdate(location);
                }
                CommonMethods.writeLog(logTag, "Inside CHANGE_SPEED");
            } else if (action.equals("RETRY_CALL_FORWARDING")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    CommonMethods.writeLog(logTag, "call forwarding retrying");
                    int val = bundle.getInt("val");
                    int number = bundle.getInt("number");
                    boolean isFailure = bundle.getBoolean("isFailure", false);
                    if (isFailure) {
                        CommonMethods.writeLog(logTag, "callForwardingFreshRetryCounter :" + callForwardingRetryCount);
                        if (callForwardingRetryCount < 2)
                            startCallForwarding(MotionDetectionService.this.context, 1);
                        else
                            callForwardingRetryEnabled = false;

                        callForwardingRetryCount++;
                    } else {
                        launchKillActivity(MotionDetectionService.this.context, val, number);
                    }
                }
            } else if (action.equalsIgnoreCase(actionStartStop) || action.equalsIgnoreCase(actionStartForwarding)) {
                if (!isAirplaneModeOn(context) && !trustedWifiSsids.contains(CommonMethods.getWifiSsid(context))
                        && getBatteryLevel() >= 20) {
                    String ssid = CommonMethods.getWifiSsid(context);
                    CommonMethods.writeLog(logTag, "Current SSID = " + ssid);
                    if (trustedWifiSsids.size() == 0 && isWifiConnected()) {
                        CommonMethods.writeLog(logTag, "Wifi is connected so not starting the motion detection");
                        return;
                    }
                    coPassenger = false;
                    driveState = "Driving";
                    startDriveDetection();
                    determiningDone = true;
                    stopLogicCount = 0;
                    manualStartFlag = 1;
                    dumpingActive = false;
                    if (!highAccuracy && !coPassenger) {
                        muteDevice();
                    }


                    if (tripId.equalsIgnoreCase("")) {
                        tripStartTime = new Date();
                        tripId = "_trip_" + tripStartTime.getTime();
                        tripStartText = String.valueOf(tripStartTime);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int batLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                        CommonMethods.writeLog(logTag, "battery level before drive start :" + batLevel);
                    }
                    if (coPassenger) {
                        updateTripEndNotification("Keeping you safe even when you are the co-passenger.");
                    } else {
                        updateTripEndNotification("Calculating your safety score. Hang tight!");
                    }

                    startDumping();
                    startSensorService();
                    startLocationUpdates();
                    handleContext(context);
                    callForwardingInactive = false;
                    autoStartEnabled = false;
                    CommonMethods.writeLog(logTag, "DeviceIsLocked = " + alertPending);
                    if (alertPending) {
                        startCallForwarding(MotionDetectionService.this.context, 1);
                    }
                    prefsEditor.putString("current_trip_id", tripId).commit();
                    prefsEditor.putLong("current_trip_start_time", tripStartTime.getTime()).commit();
                } else {
                    CommonMethods.writeLog(logTag, "Air plane mode detected, not going to determine driving");
                    CommonMethods.writeLog(logTag, "isAirplaneModeOn :" + isAirplaneModeOn(context) + "\n" +
                            "isWifiOn :" + trustedWifiSsids.contains(CommonMethods.getWifiSsid(context)) + "\n" +
                            "batLevel :" + getBatteryLevel());
                }
            } else if (action.equalsIgnoreCase(actionStopForwarding)) {
                coPassenger = true;
                dumpingActive = false;
                drivingDecisionTaken = true;
                sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION_END"));
                if (coPassenger) {
                    updateTripEndNotification("Keeping you safe even when you are the co-passenger.");
                } else {
                    updateTripEndNotification("Calculating your safety score. Hang tight!");
                }


                if (!highAccuracy) {
                    activityCounts.clear();
                    activityConfidences.clear();

                    unMuteDevice();
                    populateNotificationData();

                    sendSummaryNotification("Your trip has ended. Tap to see your Trip Summary", MotionDetectionService.this);
                }

                CommonMethods.writeLog(logTag, "dumping notification sent");
            } else if (action.equalsIgnoreCase("com.activity.moment")) {
                lastActivityTime = new Date();
                String act = "";
                int per = 0;

                CommonMethods.writeLog(logTag, "Last Updated Activity date is:" + lastActivityTime);
                CommonMethods.writeLog(logTag, "Last Updated Location date is:" + lastLocationTime);
                logThreadName();

                long differnce = getMinutesBetween2(lastLocationTime, new Date());
                if (differnce > 1) {
                    CommonMethods.writeLog(logTag, "last location update was more than 1 minute ago");
                    lastLocationTime = null;
                    accelValues = null;
                    accelValues = new float[]{0, 0, 0, 0, 0};
                    averageSpeedText = "0";
                }

                int act2 = Integer.parseInt(intent.getStringExtra("activity"));
                act = getActivityName(act2);
                per = Integer.parseInt(intent.getStringExtra("percentage"));

                if (((act == "ON_BICYCLE" || act == "IN_VEHICLE") && per > 70 && activityLevel == activityLevelLow)
                        || ((act == "ON_BICYCLE" || act == "IN_VEHICLE") && per > 60 && activityLevel == activityLevelMid)
                        || ((act == "ON_BICYCLE" || act == "IN_VEHICLE") && per > 50 && activityLevel == activityLevelHigh)) {

                    if (determiningDone == false) {
                        if (isAirplaneModeOn(context) || trustedWifiSsids.contains(CommonMethods.getWifiSsid(context)) || getBatteryLevel() < 20) {
                            CommonMethods.writeLog(logTag, "Air plane mode detected, not going to determine driving");
                            CommonMethods.writeLog(logTag, "isAirplaneModeOn :" + isAirplaneModeOn(context) + "\n" +
                                    "isWifiOn :" + trustedWifiSsids.contains(CommonMethods.getWifiSsid(context)) + "\n" +
                                    "batLevel :" + getBatteryLevel());
                        } else {
                            String ssid = CommonMethods.getWifiSsid(context);
                            CommonMethods.writeLog(logTag, "Current SSID = " + ssid);
                            if (trustedWifiSsids.size() == 0 && isWifiConnected()) {
                                CommonMethods.writeLog(logTag, "Wifi is connected so not starting the motion detection");
                            } else {
                                activityDetector = new CircularBuffer(8);
                                midActivityHistory = new CircularBuffer(8);
                                currentSession = new CircularBuffer(10);
                                driveState = "Determining";
                                startDriveDetection();

                                startLocationUpdates();

                                determiningDone = true;
                                dumpingActive = false;
                                stopLogicCount = 0;
                            }
                        }
                    }
                }

                currentNumber = String.valueOf(getAverageAcceleration());
                storeScore(act, per);
                updateTripTotals();

                if (determiningDone == true) { // Trip has started

                    // Activity Test
                    int act2_Cumulative = activityDetector.countOf("ON_BICYCLE") + activityDetector.countOf("IN_VEHICLE");
                    int per_Cumulative = activityDetector.countOf("IN_VEHICLE") + activityDetector.countOf("ON_BICYCLE");
                    float per_Average = (activityDetector.getAverageFor("IN_VEHICLE") + activityDetector.getAverageFor("ON_BICYCLE")) / 2;
                    float per_IV = activityDetector.getAverageFor("IN_VEHICLE");
                    float per_OB = activityDetector.getAverageFor("ON_BICYCLE");

                    int act2_Cumulative_m = midActivityHistory.countOf("ON_BICYCLE") + midActivityHistory.countOf("IN_VEHICLE");
                    int per_Cumulative_m = midActivityHistory.countOf("IN_VEHICLE") + midActivityHistory.countOf("ON_BICYCLE");
                    float per_IV_m = midActivityHistory.getAverageFor("IN_VEHICLE");
                    float per_OB_m = midActivityHistory.getAverageFor("ON_BICYCLE");
                    float per_Average_m = (midActivityHistory.getAverageFor("IN_VEHICLE") + midActivityHistory.getAverageFor("ON_BICYCLE")) / 2;

                    int act2_Cumulative_s = currentSession.countOf("ON_BICYCLE") + currentSession.countOf("IN_VEHICLE");
                    int per_Cumulative_s = currentSession.countOf("IN_VEHICLE") + currentSession.countOf("ON_BICYCLE");
                    float per_IV_s = currentSession.getAverageFor("IN_VEHICLE");
                    float per_OB_s = currentSession.getAverageFor("ON_BICYCLE");
                    float per_Average_s = (currentSession.getAverageFor("IN_VEHICLE") + currentSession.getAverageFor("ON_BICYCLE")) / 2;

                    if ((act2_Cumulative_s >= 7 && Float.parseFloat(currentNumber) > 15) ||
                            (per_Cumulative_s >= 8 && (per_IV_s > 75 || per_OB_s > 75 || per_Average_s > 75) && lastLocationTime == null && activityLevel == activityLevelLow)
                            || (act2_Cumulative >= 5 && Float.parseFloat(currentNumber) > 15) || (per_Cumulative >= 6 && (per_IV > 80 || per_OB > 80 || per_Average > 80) && lastLocationTime == null && activityLevel == activityLevelHigh)
                            || (act2_Cumulative_m >= 5 && Float.parseFloat(currentNumber) > 15) || (per_Cumulative_m >= 6 && (per_IV_m > 80 || per_OB_m > 80 || per_Average_m > 80) && lastLocationTime == null && activityLevel == activityLevelMid)
                            ) {

                        if (driveState.equalsIgnoreCase("Driving")) {
                            CommonMethods.writeLog(logTag, "Current state is driving, updating values");
                            stopLogicCount = 0;

                            sendSpeedToDriveMode();
                        } else {
                            String prevState = driveState;
                            driveState = "Driving";

                            if (tripId == "") {
                                startNewTrip();
                            } else {
                                CommonMethods.logDriveAnalytics(MotionDetectionService.this.context, "MotionDetectionService", "Driving",

                                        String.valueOf(getAverageAcceleration()), driveState, tripId, "INTERMEDIATE STOP to DRIVING");

                                intermediateStopEndedAt = null;
                                driveStartTime = new Date();

                                if (!highAccuracy) {
                                    if (prevState.equalsIgnoreCase("Final Stop") && !coPassenger) {

                                        muteDevice();
                                    }

                                }
                            }

                            sendSpeedToDriveMode();

                            stopLogicCount = 0;
                            dumpingActive = false;
                        }
                        finalStopDate = null;
                        intermediateStopDate = null;
                    } else if (driveState.equalsIgnoreCase("Final Stop")
                            || driveState.equalsIgnoreCase("Intermediate Stop")) {
                        if (((activityDetector.countOf("ON_BICYCLE") + activityDetector.countOf("IN_VEHICLE")) >= 3 && (Float.parseFloat(currentNumber) > 15))
                                || ((activityDetector.countOf("IN_VEHICLE") + activityDetector.countOf("ON_BICYCLE") >= 4) && ((activityDetector.getAverageFor("IN_VEHICLE") > 75 ||
                                activityDetector.getAverageFor("ON_BICYCLE") > 75
                        ) || (activityDetector.getAverageFor("IN_VEHICLE") + activityDetector.getAverageFor("ON_BICYCLE")) / 2 > 75)
                                && lastLocationTime == null && activityLevel == activityLevelHigh)
                                || (midActivityHistory.countOf("ON_BICYCLE") + midActivityHistory.countOf("IN_VEHICLE")) >= 3 && (Float.parseFloat(currentNumber) > 15)

                                || ((midActivityHistory.countOf("IN_VEHICLE") + midActivityHistory.countOf("ON_BICYCLE") >= 5)
                                && ((midActivityHistory.getAverageFor("IN_VEHICLE") > 70 || midActivityHistory.getAverageFor("ON_BICYCLE") > 70)
                                || (midActivityHistory.getAverageFor("IN_VEHICLE")
                                + midActivityHistory.getAverageFor("ON_BICYCLE")) / 2 > 70) && lastLocationTime == null && activityLevel == activityLevelMid)
                                || (currentSession.countOf("ON_BICYCLE") + currentSession.countOf("IN_VEHICLE")) >= 3 && (Float.parseFloat(currentNumber) > 15)
                                || ((currentSession.countOf("IN_VEHICLE") + currentSession.countOf("ON_BICYCLE") >= 8) && ((currentSession.getAverageFor("IN_VEHICLE") > 70 ||
                                currentSession.getAverageFor("ON_BICYCLE") > 70

                        ) || (currentSession.getAverageFor("IN_VEHICLE") + currentSession.getAverageFor("ON_BICYCLE")) / 2 > 70) && lastLocationTime == null && activityLevel == activityLevelLow)
                                ) {
                            CommonMethods.writeLog(logTag, "restarting drive from final/intermediate through google activity");
                            restartDrive();
                        }
                    } else if (driveState.equalsIgnoreCase("Determining")) {
                        CommonMethods.writeLog(logTag, "Determining driving");
                        if (((activityDetector.countOf("ON_FOOT") + activityDetector.countOf("STILL")) >= 4)
                                && (activityDetector.getAverage() > 80)) {
                            CommonMethods.writeLog(logTag, "False alarm");
                            driveState = "Not Driving";
                            stopLogicCount = 0;
                            manualStartFlag = 0;
                            determiningDone = false;
                            coPassenger = false;
                            accelValues = new float[]{0, 0, 0, 0, 0};
                            accelIndex = 0;
                            dumpingActive = false;
                            endTrip();
                        }
                    } else {
                        if (((activityDetector.countOf("ON_BICYCLE") + activityDetector.countOf("IN_VEHICLE")) <= 1)
                                && (activityDetector.getAverage() > 50) && (Float.parseFloat(currentNumber) < 5)
                                && determiningDone == true) {
                            CommonMethods.writeLog(logTag, "Inside if (isDeterminingDone == 1) ");

                            if (driveState.equalsIgnoreCase("Driving")) {
                                startIntermediateStop();
                            }
                        }
                    }

                } else {
                    driveState = "Not Driving";
                    stopLogicCount = 0;
                    manualStartFlag = 0;
                    coPassenger = false;
                }

                if (driveState.equalsIgnoreCase("Intermediate Stop")) {
                    long diff = getMinutesBetween(tripStartTime, new Date());
                    if (diff > 5) {
                        determineEndLocation(currentLocation2);
                    }
                }

                CommonMethods.writeLog(logTag, "isDeterminingDone: " + determiningDone);
                CommonMethods.writeLog(logTag, "invoke_stopLogic: " + stopLogicCount);

                if (driveState.equalsIgnoreCase("Not Driving")) { // if the state is not driving
                    if (CommonMethods.isServiceRunning(SensorDataCollectionService.class)) { // if the sensor service is running
                        CommonMethods.writeLog(logTag, "Stoppping sensor service");
                        stopSensorService();
                    }
                    if (((activityDetector.countOf("ON_FOOT") + activityDetector.countOf("STILL")) >= 4)
                            && (activityDetector.getAverage() > 80)) {
                        CommonMethods.writeLog(logTag, "False alarm");
                        driveState = "Not Driving";
                        stopLogicCount = 0;
                        manualStartFlag = 0;
                        determiningDone = false;
                        coPassenger = false;
                        accelValues = new float[]{0, 0, 0, 0, 0};
                        accelIndex = 0;
                        dumpingActive = false;
                        endTrip();
                    }

                    coPassenger = false;
                }

                checkTripStop();

                if (!determiningDone) {
                    currentTripId = "\n" + strCurrentDate + "," +
                            act + "," +
                            intent.getStringExtra("percentage") + "," +
                            "NA" + "," +
                            "NA" + "," +
                            driveState + "," +
                            callHandlingStatus;
                } else {
                    currentTripId = "\n" + strCurrentDate + "," +
                            act + "," +
                            intent.getStringExtra("percentage") + "," +
                            averageSpeedText + "," +
                            currentNumber + "," +
                            driveState + "," +
                            callHandlingStatus;
                }

                appendToCsv(currentTripId);
                CommonMethods.writeLog(logTag, currentTripId);

                if (!driveState.equalsIgnoreCase("Not Driving")) {
                    sendSpeedToDriveMode();
                }

            } else if (action.equals(NotificationReceiver.navigationStartedAction)) {
                CommonMethods.writeLog(logTag, "nav started recieved");
                navActive = true;
            } else if (action.equals(NotificationReceiver.navigationStoppedAction)) {
                CommonMethods.writeLog(logTag, "nav stopped recieved");
                navActive = false;
            } else if (action.equals("DRIVING_DECISION_TAKEN")) {
                CommonMethods.writeLog(logTag, "DRIVE_DECISION_TAKEN");
                drivingDecisionTaken = true;
                notificationManager.cancel(2);

                prefsEditor.putBoolean("drivingDecisiontaken", drivingDecisionTaken).commit();

                sendDriveNotification("Roadwise has detected driving and is making your drive safe", MotionDetectionService.this, drivingDecisionTaken);
            } else if (action.equals("UPDATE_OVERLAY_ACTIVITY")) {
                CommonMethods.writeLog(logTag, "Updating overlay activity");
                sendSpeedToDriveMode();
            }


        }
    };


}
