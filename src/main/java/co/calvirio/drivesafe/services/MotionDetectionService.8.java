package co.calvirio.drivesafe.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;
import co.calvirio.drivesafe.activity.CircularBuffer;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.MessageDetails;
import co.calvirio.drivesafe.tasks.UserDataTask;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.PushResultListener;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.tasks.LogUploadTask;
import co.calvirio.drivesafe.activity.SummaryEntry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Service that tracks driving from activity and sensor data and handles the trip lifecycle.
 */
public class MotionDetectionService extends Service implements SensorEventListener, DataCallback, PushResultListener {

    NotificationManager notificationManager;
    String lastNotice;
    int idleCount;
    float speedSum;
    int speedCount;
    String averageSpeedText;
    DatabaseHandler tripDatabase;
    String tripId;
    LocationManager locationManager;
    private Location currentLocation;
    Location firstLocation;
    Location endLocation;

    BatteryManager batteryManager;
    int sampleCount;
    float[] accelValues;
    int activityLevel;

    String ivrNumber = "";
    String ivrNumber2 = "";
    String ivrNumber3 = "";
    int accelIndex = 0;
    String accFileContent;
    String accDataPrefix = "Acc_Data_";
    String accDataFileName;
    String currentSpeed;
    boolean isDriveStarted= false;
    boolean alertPending = false;
    Boolean determiningDone;
    Boolean coPassenger = false;
    String driveTag;
    Boolean dumpingActive = false;
    Boolean overlayEnabled = false;
    Boolean buzzSent = false;
    private String driveState = "Not Driving";
    int stopLogicCount;
    Date lastActivityTime;
    Date lastSampleTime;
    Date lastLocationTime;
    Date lastCheckTime;
    Date finalStopDate;
    Date intermediateStopDate;
    private Boolean highAccuracy = false;
    Boolean drivingDecisionTaken = false;

    CircularBuffer activityDetector;
    CircularBuffer currentSession;
    CircularBuffer midActivityHistory;
    private boolean callHandlingEnabled = false;
    private boolean isChatbotOn = false;
    Location currentLocation2;
    public HashMap<String,Integer> activityCounts = new HashMap<>();
    public HashMap<String,Integer> activityConfidences = new HashMap<>();
    String tripStartText;
    String lastNumber;
    String tripDuration;
    String locationText;
    Context context = this;
    private static final String logTag = MotionDetectionService.class.getSimpleName();
    String tripEndLocation;


    /**
     * This only acts in high accuracy mode. It marks the trip as co-passenger, which later sets
     * driveTag to "Y" and suppresses the end-of-trip summary, and it ends the dumping
     * notification.
     */
    public void handleTaxiCheck(){
        CommonMethods.writeLog(logTag,"cab service inside check taxi  :"+highAccuracy);
        if (highAccuracy) {
            //Turn off dumping.
            coPassenger = true;
            dumpingActive = false;
            sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION_END"));
            CommonMethods.writeLog(logTag, "dumping notification sent");
        }
    }

    /**
     * Uploads the sensor file with the given name.
     * @param fileName name part of the sensor file
     */
    public void uploadSensorFile(String fileName) {
        CommonMethods.writeLog(logTag, "inside upload file");
        CommonMethods.writeLog(logTag, "Wifi is available");
        LogUploadTask logUploadTask = new LogUploadTask();
        logUploadTask.listener = this;
        logUploadTask.execute(new Pair(this, "sensor_" + fileName));
    }

    /**
     * Builds the notification message for the given notification type from the pending calls and messages.
     *
     * @param notificationType type of the notification
     * @return notification message
     */
    public String buildDriveNotification(String notificationType) {
        StringBuffer notification = new StringBuffer();
        Boolean callAndMessageFound = false;
        HashMap<String, Integer> caller = this.activityCounts;
        HashMap<String, Integer> messg = this.activityConfidences;
        CommonMethods.writeLog(logTag, "generateDriveNotificationMessage start");

        // activityCounts holds callers by name and activityConfidences holds messages keyed as
        // sender before a ':'. A message key without ':' makes substring throw
        // StringIndexOutOfBoundsException.
        if (messg.size() !=0 || caller.size() != 0) {
            // One caller and one message sender with the same name, ignoring case, produce a
            // single combined sentence. Every other mix goes through the separate call and message
            // sentences below.
            if(messg.size()==1 && caller.size()==1) {
                String callSenderName = caller.keySet().iterator().next();
                String msgEntry = messg.keySet().iterator().next();
                String msgSenderName = msgEntry.substring(0,msgEntry.indexOf(":"));
                CommonMethods.writeLog(logTag, "msgSenderName " + msgSenderName);
                CommonMethods.writeLog(logTag, "callSenderName " + callSenderName);
                if (callSenderName.equalsIgnoreCase(msgSenderName)) {
                    callAndMessageFound = true;
                    String sender_name = caller.keySet().iterator().next();
                    Integer call_count = caller.get(sender_name);
                    if (call_count > 1) {
                        notification.append("You have " + call_count + " important calls and ");
                    } else {
                        notification.append("You have an important call and ");
                    }

                    String key = messg.keySet().iterator().next();
                    Integer msg_count = messg.get(key);
                    String msg_sender_name = key.substring(0, key.indexOf(":"));
                    if (msg_count > 1) {
                        notification.append(msg_count + " important messages from " + msg_sender_name);
                    } else {
                        notification.append("an important message from " + msg_sender_name);
                    }
                }
            }
            if(!callAndMessageFound){
                if (caller.size() > 1) {
                    StringBuffer senderBuffer = new StringBuffer();
                    Integer call_count = 0;
                    for (String sender_name : caller.keySet()) {
                        call_count = caller.get(sender_name) + call_count;
                        if (!senderBuffer.toString().contains(sender_name)) {
                            senderBuffer.append(" " + sender_name + ",");
                        }
                    }
                    int lastIndex = senderBuffer.length() - 1;
                    CommonMethods.writeLog(logTag, "nameBuffer :" + senderBuffer.toString());
                    CommonMethods.writeLog(logTag, "nameBuffer length :" + lastIndex);
                    // The buffer always holds at least the first name here, so lastIndex is never
                    // negative. Example: " Ann, Bob," becomes " Ann, Bob". Each name carries a
                    // leading space, which is why "from" is appended without one.
                    String lastChar = Character.toString(senderBuffer.charAt(lastIndex));
                    if (lastChar.equalsIgnoreCase(",")) {
                        senderBuffer.deleteCharAt(lastIndex);
                    }
                    notification.append("You have " + call_count + " important calls from" + senderBuffer.toString());
                } else if (caller.size() == 1) {
                    String sender_name = caller.keySet().iterator().next();
                    Integer call_count = caller.get(sender_name);
                    if (call_count > 1) {
                        notification.append("You have " + call_count + " important calls from " + sender_name);
                    } else {
                        notification.append("You have an important call from " + sender_name);
                    }
                }

                if (caller.size() == 0 && messg.size() > 0) {
                    if (messg.size() > 1) {
                        Integer msg_count = 0;
                        StringBuffer senderBuffer = new StringBuffer();
                        for (String key : messg.keySet()) {
                            msg_count = messg.get(key) + msg_count;
                            String msg_sender_name = key.substring(0, key.indexOf(":"));
                            if (!senderBuffer.toString().contains(msg_sender_name)) {
                                senderBuffer.append(" " + msg_sender_name + ",");
                            }
                        }
                        int lastIndex = senderBuffer.length() - 1;
                        CommonMethods.writeLog(logTag, "nameBuffer :" + senderBuffer.toString());
                        CommonMethods.writeLog(logTag, "nameBuffer length :" + lastIndex);
                        String lastChar = Character.toString(senderBuffer.charAt(lastIndex));
                        if (lastChar.equalsIgnoreCase(",")) {
                            senderBuffer.deleteCharAt(lastIndex);
                        }
                        notification.append("You have " + msg_count + " important messages from" + senderBuffer.toString());
                    } else if (messg.size() == 1) {
                        String key = messg.keySet().iterator().next();
                        Integer msg_count = messg.get(key);
                        String msg_sender_name = key.substring(0, key.indexOf(":"));
                        CommonMethods.writeLog(logTag, "sender name msg 1:" + msg_sender_name);
                        if (msg_count > 1) {
                            notification.append("You have " + msg_count + " important messages from " + msg_sender_name);
                        } else {
                            notification.append("You have an important message from " + msg_sender_name);
                        }
                    }
                } else if (caller.size() > 0 && messg.size() > 0) {
                    if (messg.size() > 1) {
                        StringBuffer senderBuffer = new StringBuffer();
                        Integer msg_count = 0;
                        for (String key : messg.keySet()) {
                            msg_count = messg.get(key) + msg_count;
                            String msg_sender_name = key.substring(0, key.indexOf(":"));
                            if (!senderBuffer.toString().contains(msg_sender_name)) {
                                senderBuffer.append(" " + msg_sender_name + ",");
                            }
                        }
                        int lastIndex = senderBuffer.length() - 1;
                        CommonMethods.writeLog(logTag, "nameBuffer :" + senderBuffer.toString());
                        CommonMethods.writeLog(logTag, "nameBuffer length :" + lastIndex);
                        String lastChar = Character.toString(senderBuffer.charAt(lastIndex));
                        if (lastChar.equalsIgnoreCase(",")) {
                            senderBuffer.deleteCharAt(lastIndex);
                        }
                        notification.append(" and " + msg_count + " important messages from" + senderBuffer.toString());
                    } else if (messg.size() == 1) {
                        String msg_sender_name = messg.keySet().iterator().next();
                        CommonMethods.writeLog(logTag, "sender name when size 1:" + msg_sender_name);
                        Integer msg_count = messg.get(msg_sender_name);
                        msg_sender_name = msg_sender_name.substring(0, msg_sender_name.indexOf(":"));
                        if (msg_count > 1) {
                            notification.append(" and " + msg_count + " important messages from " + msg_sender_name);
                        } else {
                            notification.append(" and an important message from " + msg_sender_name);
                        }
                    }
                }

            }
        }
        // Generic text is used only when no call or message text was built. A notificationType
        // that matches none of the branches returns an empty string.
        if(notification.length()==0){
        if (notificationType.equalsIgnoreCase("NORMAL_DRIVE_NOTIFICATION")) {
            if (callHandlingEnabled && isChatbotOn) {
                notification.append("Calvirio has detected driving and will handle your calls and messages. Have a safe trip");
            } else if (callHandlingEnabled) {
                notification.append("Calvirio has detected driving and will handle your calls. Have a safe trip. Message handling is turned off");
            } else if (isChatbotOn) {
                notification.append("Calvirio has detected driving and will handle your messages. Have a safe trip. Call handling is turned off");
            } else {
                notification.append("Calvirio has detected driving. Have a safe trip. Call and Message handling are turned off.");
            }
        } else if (notificationType.equalsIgnoreCase("SUMMARY_NOTIFICATION")) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            CommonMethods.writeLog(logTag, "hour :" + hour);
            // Together the four hour ranges cover 0 to 23 exactly once, so a summary always gets
            // one greeting.
            if (hour >= 4 && hour <= 15) {
                notification.append("You missed nothing important during your trip. Have a great day!!");
            }
            if (hour >= 16 && hour <= 19) {
                notification.append("You missed nothing important during your trip. Good Evening!!");
            }
            if (hour >= 20 && hour <= 23) {
                notification.append("You missed nothing important during your trip. Goodnight !!");
            }
            if (hour >= 0 && hour <= 3) {
                notification.append("You missed nothing important during your trip. Goodnight !!");
            }
        } else if (notificationType.equalsIgnoreCase("NAVIGATION_DRIVE_NOTIFICATION")) {
            if (callHandlingEnabled && isChatbotOn) {
                notification.append("Calvirio has detected driving and will handle your calls and messages. Have a safe trip");
            } else if (callHandlingEnabled) {
                notification.append("Calvirio has detected driving and will handle your calls. Have a safe trip. Message handling is turned off");
            } else if (isChatbotOn) {
                notification.append("Calvirio has detected driving and will handle your messages. Have a safe trip. Call handling is turned off");
            } else {
                notification.append("Calvirio has detected driving. Have a safe trip. Call and Message handling are turned off.");
            }
        } else if (notificationType.equalsIgnoreCase("BEFORE_DRIVE_START_NOTIFICATION")) {
            notification.append("Calvirio is checking if you are driving.");
        }
    }
    CommonMethods.writeLog(logTag,"final msg :"+notification.toString());
        return notification.toString();
    }

    /**
     * Check if Wifi is connected or not.
     * @return boolean value for wifi availability.
     */
    public boolean isWifiConnected(){
        boolean isWifi = false;
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectionManager.getActiveNetworkInfo();
        if(activeNetwork != null){
            isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return isWifi;
    }

    /**
     * Checks for intermediate stops and final stops.
     */
    public void checkTripStop() {
        CommonMethods.writeLog(logTag, "stop logic :" + driveState + " " + intermediateStopDate);
        CommonMethods.writeLog(logTag, "isDeterminingDone :" + determiningDone);
        // determiningDone is a Boolean that starts out null, so it must be set before the first
        // call or unboxing throws. Trip finalization below sets it to false, so every later call
        // returns here until detection sets it again.
        if (determiningDone) {
            if (stopLogicCount == 1) {
                // The first way out of an intermediate stop is elapsed time: more than 3 minutes
                // by getMinutesBetween turns the stop into a Final Stop. Moving driveState to
                // Final Stop here keeps the walking check below from firing again in the same
                // pass.
                if (getMinutesBetween(intermediateStopDate, new Date()) > 3 && driveState.equalsIgnoreCase("Intermediate Stop")) {
                    if (currentLocation != null && currentLocation2 != null) {
                        // distanceTo is in metres. A fresh fix within 500 m of the saved parking
                        // spot keeps the saved one, and a farther fix replaces it.
                        if (currentLocation2.distanceTo(currentLocation) < 500) {
                            CommonMethods.writeLog(logTag, "Resuing same location saved when intermediate stop");
                        } else {
                            currentLocation = currentLocation2;
                        }
                    } else {
                        CommonMethods.writeLog(logTag, "Parking location is null");
                    }
                     sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION"));
                      driveState = "Final Stop";
                    if (coPassenger) {
                      updateTripEndNotification("Keeping you safe even when you are the co-passenger.");
                    } else {
                        updateTripEndNotification("Calculating your safety score. Hang tight!");
                    }
                    // Counts are cleared and the summary is sent only for a trip that is neither
                    // high accuracy nor co-passenger.
                    if (!highAccuracy && !coPassenger) {
                        activityCounts.clear();
                        activityConfidences.clear();
                        unMuteDevice();
                        populateNotificationData();
                        sendSummaryNotification("Your trip has ended. Tap to see your Trip Summary", this);
                    }
                    CommonMethods.writeLog(logTag, "dumping notification sent from intermediate stop");
                    CommonMethods.writeLog(logTag, "\nCALL HANDLING DISABLED");
                     finalStopDate = new Date();
                    sendSpeedToDriveMode();
                    CommonMethods.logDriveAnalytics(context, "MotionDetectionService", "Trip", String.valueOf(getAverageAcceleration()), driveState, tripId, "Trip moved to Final Stop");

                }
                // The second way out needs no elapsed time. More than 4 ON_FOOT entries in
                // activityDetector with an average above 60 end the stop at once.
                if (activityDetector.countOf("ON_FOOT") > 4 && activityDetector.getAverage() > 60.0F && driveState.equalsIgnoreCase("Intermediate Stop")) {
                    if (currentLocation != null && currentLocation2 != null) {
                        if (currentLocation2.distanceTo(currentLocation) < 500) {
                            CommonMethods.writeLog(logTag, "Resuing same location saved when intermediate stop");
                        } else {
                            currentLocation = currentLocation2;
                        }
                    } else {
                        CommonMethods.writeLog(logTag, "Parking location is null");
                    }
                    driveState = "Final Stop";
                    CommonMethods.writeLog(logTag, "\nCALL HANDLING DISABLED");
                    sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION"));
                    if (coPassenger) {
                        updateTripEndNotification("Keeping you safe even when you are the co-passenger.");
                    } else {
                        updateTripEndNotification("Calculating your safety score. Hang tight!");
                    }
                    if (!highAccuracy && !coPassenger) {
                        activityCounts.clear();
                        activityConfidences.clear();
                        unMuteDevice();
                        populateNotificationData();
                        sendSummaryNotification("Your trip has ended. Tap to see your Trip Summary", this);
                    }
                    CommonMethods.writeLog(logTag, "dumping notification sent from intermediate stop");
                    sendSpeedToDriveMode();
                    finalStopDate = new Date();
                }
                // While in Final Stop the parking location is refreshed on every pass. Unlike the
                // checks above, a null saved location is replaced by currentLocation2 when that is
                // present.
                if(driveState.equalsIgnoreCase("Final Stop")){
                    CommonMethods.writeLog(logTag, "Parking location is null");
                    if(currentLocation != null && currentLocation2 !=null) {
                        if (currentLocation2.distanceTo(currentLocation) < 500) {
                            CommonMethods.writeLog(logTag, "Resuing same location saved when intermediate stop");
                        } else {
                            currentLocation = currentLocation2;
                        }
                    }else{
                        CommonMethods.writeLog(logTag, "Parking location is null");
                        if(currentLocation2 != null){
                            currentLocation = currentLocation2;
                        }
                    }
                }
                // This runs 11 minutes after either transition to Final Stop set finalStopDate. It
                // writes the trip record, resets detection state and stops the sensors. Resetting
                // driveState and determiningDone keeps this block from running twice for one trip.
                if (getMinutesBetween(finalStopDate, new Date()) >= 11 && driveState.equalsIgnoreCase("Final Stop")) {
                    sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION_END"));
                    sendBroadcast(new Intent("STOP_DUMPING"));
                    CommonMethods.writeLog(logTag, "dumping notification sent");
                    CommonMethods.writeLog(logTag, "\nCALL FORWARDING DISABLED");
                    int batLevelEnd = 0;
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        batLevelEnd = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                        CommonMethods.writeLog(logTag, "battery level after drive end :" + batLevelEnd);
                    }

                    // buzzSent is reset so the next trip can send its buzz message again.
                    buzzSent = false;
                    stopLogicCount = 0;
                    // accelValues keeps its length of 5 because getAverageAcceleration reads
                    // exactly five slots.
                    accelValues = new float[]{0, 0, 0, 0, 0};
                    accelIndex = 0;
                    determiningDone = false;
                    sampleCount = 0;
                    driveState = "Not Driving";
                    dumpingActive = false;
                    // lastActivityTime becomes the trip end time. lastLocationTime is the start,
                    // so duration and average speed are measured between the two.
                    lastActivityTime = new Date();
                    lastNumber = String.valueOf(lastActivityTime);

                     if (currentLocation2 != null) {
                        tripEndLocation = String.valueOf(currentLocation2.getLatitude() + "," + currentLocation2.getLongitude());
                        tripEndLocation.replace(",", " ");
                    } else {
                        tripEndLocation = "";
                    }
                 endLocation = currentLocation2;
                    locationText = String.valueOf(idleCount);
                    tripDuration = String.valueOf(getMinutesBetween(lastLocationTime, lastActivityTime));
                    if (coPassenger) {
                        driveTag = "Y";
                    } else {
                        driveTag = "N";
                    }
                        // This is float division, so a speedCount of 0 gives NaN or Infinity
                        // instead of throwing.
                        averageSpeedText = String.valueOf(speedSum / speedCount);
                        int tempTime = (int) getMinutesBetween(lastLocationTime, lastActivityTime);
                        String Average_Speed = "0";
                        // The tempTime check keeps the division below from using zero minutes.
                        // Example: 6000 over 10 minutes gives 6000 / 600 * 3.6 = 36.0.
                        if (tempTime != 0 && Integer.parseInt(locationText) > 0) {
                            // distance per second converted to km/h
                            Average_Speed = String.valueOf(Integer.parseInt(locationText) / (tempTime * 60.0) * 3.6);
                            CommonMethods.writeLog(logTag, "Average_Speed = " + Average_Speed);
                        }
                        MessageDetails details = new MessageDetails(tripId, String.valueOf(lastLocationTime.getTime()), String.valueOf(lastActivityTime.getTime()), tripDuration, accDataFileName, tripEndLocation, locationText, Average_Speed, driveTag);
                        // The value order has to match the header columns written just before it
                        // in the same string.
                        lastNotice = "\ntrip_id,trip_start_time,trip_end_time,trip_duration,trip_start_location,trip_end_location,trip_distance, trip_avg_speed,is_copassenger\n" + tripId + "," + tripStartText + "," + lastNumber
                                + "," + tripDuration + "," + accDataFileName + "," + tripEndLocation + "," + locationText + "," + Average_Speed + "," + driveTag;
                        CommonMethods.writeLog(logTag, "Details = " + lastNotice);
                        CommonMethods.writeLog(logTag, "trip_id = " + tripId);

                        appendToCsv(lastNotice);
                        CommonMethods.logDriveModeEnd(context, tripId, String.valueOf(lastLocationTime.getTime()), String.valueOf(lastActivityTime.getTime()), Average_Speed, locationText, driveTag, batLevelEnd);
                        sendSpeedToDriveMode();
                        tripDatabase.saveTrip(details, false);
                    // Only one parking location is stored per trip, so an existing entry is never
                    // overwritten.
                    if (!tripDatabase.hasParkingForTrip(tripId)) {
                        tripDatabase.saveParkingLocation(tripId, getParkingLocation(), "");
                    }
                    SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("LAST_TRIP_ID", tripId);
                    // commit writes synchronously, so LAST_TRIP_ID is on disk before geocoding and
                    // scoring start.
                    editor.commit();

                     List<Location> locationList = new ArrayList<>();
                    // Either location may be null here, for example when no fix arrived after the
                    // stop.
                    locationList.add(firstLocation);
                    locationList.add(endLocation);

                     geocodeLocations(locationList,tripId);
                     onContextAvailable(context);
                    CommonMethods.writeLog(logTag, "\nTrip ends");
                    lastSampleTime = null;
                    lastCheckTime = null;
                    accelValues = null;
                    accelValues = new float[]{0, 0, 0, 0, 0};
                    currentSpeed = "0";
                    // Call forwarding is started again only for non high accuracy trips that have
                    // alertPending set.
                    if (!highAccuracy) {
                        if (alertPending) {
                            startCallForwarding(context, 2);
                        }
                    }
                    // Sensors and the overlay are shut down before scoring starts, and the next
                    // detection begins from the reset state above.
                    stopSensorService();
                    sendBroadcast(new Intent("KILL_OVERLAY_ON_TRIP_END"));
                    scoreTrip(tripId);
                }
            }
        }
    }

    /**
     * Upload data needed for safety score calculation.
     */
    public void uploadTripData(){
        UserDataTask userDataTask1 = new UserDataTask(UserDataTask.REQUEST_UPDATE_SAFETY_SCORE);
        userDataTask1.listener = this;
        SummaryEntry entry = new SummaryEntry("NA");
        entry.setSubtitle(tripDatabase.getSafetyScore());
        // The result of the safety score update comes back to this service as the listener.
        entry.setRingtone(tripDatabase.getUserUid());
        entry.setDescription(tripDatabase.getSessionKey());
        userDataTask1.execute(new Pair(this, entry));
    }

    /**
     * Starts call dumping and the drive notifications once driving is detected.
     */
    public void startDumping(){
        Intent dumpIntent = new Intent();
        dumpIntent.setAction("START_DUMPING");
        dumpIntent.putExtra("tripId",tripId);
        dumpIntent.putExtra("ivrNumber",ivrNumber);
        dumpIntent.putExtra("ivrNumber2",ivrNumber2);
        dumpIntent.putExtra("ivrNumber3",ivrNumber3);
        sendBroadcast(dumpIntent);
        CommonMethods.writeLog(logTag,"ivrNumber "+ivrNumber);
        CommonMethods.writeLog(logTag,"ivrNumber2 "+ivrNumber2);
        CommonMethods.writeLog(logTag,"ivrNumber3 "+ivrNumber3);
        // -1 is reported below API 21, where the capacity property is not read.
        int tempBatLevelStart = -1;
        Boolean networkAvailable = CommonMethods.isInternetAvailable(this);
        if (Build.VERSION.SDK_INT >= 21) {
            tempBatLevelStart = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        float[] activityValues = getActivityValues();
        for(float value:activityValues)
            CommonMethods.writeLog(logTag,"value ::"+value);
        // The four activity values are read by fixed index, and getActivityValues always returns
        // an array of length 4.
        CommonMethods.logDriveModeStarted(context, getAverageAcceleration(), tempBatLevelStart, highAccuracy, networkAvailable, tripId, isChatbotOn, callHandlingEnabled, overlayEnabled,activityValues[0],activityValues[1],activityValues[2],activityValues[3]);
         if (!highAccuracy) {
            Intent intent = new Intent();
            intent.setAction("START_DUMPING_NOTIFICATION");
            intent.putExtra("tripId", tripId);
            intent.putExtra(SplashScreen.chatBotKey, isChatbotOn);
            sendBroadcast(intent);
            notificationManager.cancel(2);
            if(!coPassenger){
                // Co-passenger trips get the dumping notification but no drive notification.
                sendDriveNotification("Calvirio has detected driving and is making your drive safe",this,drivingDecisionTaken);
            }
            // The buzz goes out 10 seconds after driving is detected, and buzzSent makes sure it
            // is sent at most once per trip.
            new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    CommonMethods.writeLog(logTag, "buzz message");
                    if (!buzzSent) {
                        buzzSent = true;
                        sendBuzzMessage();
                    }
                }
            }.start();
        }
    }

    /**
     * Creates a confidence list for ON_BICYCLE and IN_VEHICLE.
     * @return the confidence list based on current activity state
     */
    public float[] getActivityValues() {
        float[] values = new float[4];
        switch (activityLevel) {
            case 0:
                values[0] = currentSession.countOf("IN_VEHICLE");
                values[1] = currentSession.countOf("ON_BICYCLE");
                values[2] = currentSession.getAverageFor("IN_VEHICLE");
                values[3] = currentSession.getAverageFor("ON_BICYCLE");
                break;
            case 1:
                values[0] = midActivityHistory.countOf("IN_VEHICLE");
                values[1] = midActivityHistory.countOf("ON_BICYCLE");
                values[2] = midActivityHistory.getAverageFor("IN_VEHICLE");
                values[3] = midActivityHistory.getAverageFor("ON_BICYCLE");
                break;
            case 2:
                values[0] = activityDetector.countOf("IN_VEHICLE");
                values[1] = activityDetector.countOf("ON_BICYCLE");
                values[2] = activityDetector.getAverageFor("IN_VEHICLE");
                values[3] = activityDetector.getAverageFor("ON_BICYCLE");
                break;

        }
            return values;

    }

    /**
     * Finds avg acceleration of last 5 events.
     *
     * @return the average acceleration
     */
    float getAverageAcceleration(){
        float totalValue = 0;
        for(int i=0;i<5;i++){
            totalValue+=accelValues[i];
        }
        return totalValue/5;
    }

    /**
     * Checks whether the device is roaming on its mobile network.
     */
    public boolean isNetworkRoaming() {
        boolean isRoaming = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        if (tm != null)
            if (tm.isNetworkRoaming()) {
                isRoaming = true;
            }
        return isRoaming;
    }

    /***
     * Ends the ongoing call through reflection on ITelephony.
     */
    public void endCall() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> classTelephony = Class.forName(telephonyManager.getClass().getName());
            Method telephonyMethod = classTelephony.getDeclaredMethod("getITelephony");
            telephonyMethod.setAccessible(true);
            Object objTelephony = telephonyMethod.invoke(telephonyManager);
            Class<?> classITelephony = Class.forName(objTelephony.getClass().getName());
            Method methodTelephonyMethod = classITelephony.getDeclaredMethod("endCall");
            methodTelephonyMethod.setAccessible(true);
            methodTelephonyMethod.invoke(objTelephony);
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

}
