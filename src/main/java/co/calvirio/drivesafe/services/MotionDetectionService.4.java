package co.calvirio.drivesafe.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.CLocation;
import co.calvirio.drivesafe.activity.CircularBuffer;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.LogEntry;
import co.calvirio.drivesafe.activity.TripSummary;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.PushResultListener;
import co.calvirio.drivesafe.chatbot.NotificationReceiver;
import co.calvirio.drivesafe.overlay.DummyActivity;
import co.calvirio.drivesafe.overlay.OverlayActivity;
import co.calvirio.drivesafe.utils.CommonMethods;

import com.e.a.a_2;
import com.e.a.s;
import com.google.android.gms.location.c_2;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MotionDetectionService extends Service implements SensorEventListener, DataCallback, PushResultListener {
    private static final String logTag = MotionDetectionService.class.getSimpleName();
    String tripId;
    Location firstLocation;
    private String[] historyBuffer;
    int speedLogIndex = 0;
    DatabaseHandler tripDatabase;
    String currentTripId;
    String currentNumber;
    String ivrNumber = "";
    String ivrNumber2 = "";
    String ivrNumber3 = "";
    int speedCount;
    float speedSum;
    float[] accelValues;
    int accelIndex = 0;
    AudioManager audioManager;
    String driveTag;
    CircularBuffer midActivityHistory;
    Date intermediateStopDate;
    Date finalStopDate;
    String callHandlingStatus = "Disabled";
    int sampleCount;
    String accDataFileName;
    String accDataPrefix = "Acc_Data_";
    Date driveStartTime;
    boolean isDriveStarted = false;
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
    private Boolean highAccuracy = false;
    String manufacturer;
    Location currentLocation2;
    private String driveState = "Not Driving";
    String lastEventTag;
    private c_2 activityClient;
    private boolean callHandlingEnabled = false;
    int idleCount;
    private boolean navActive = false;
    int highestSpeedInTrip;
    int importance = NotificationManager.IMPORTANCE_LOW;
    int stopLogicCount;
    String averageSpeedText;
    String locationText;
    String lastNotice;
    NotificationManager notificationManager;
    private Location currentLocation;
    private String operatorName = "NA";
    LocationManager locationManager;
    String driveMode = "day";
    HandlerThread handlerThread;
    public HashMap<String, Integer> activityCounts = new HashMap<>();
    public HashMap<String, Integer> activityConfidences = new HashMap<>();

    /**
     * Compares the average safety score of trips in the last 7 days with that of all other trips.
     * The result is older average minus recent average. For example, an older average of 80 and a
     * recent one of 70 gives 10, so a positive value means recent trips score lower. Rows with a
     * null score are skipped. The start time column is parsed as epoch milliseconds.
     */
    private double getWeeklyScoreDifference() {
        Cursor cursor = tripDatabase.getAllTrips();
        Calendar calendarCurrent = Calendar.getInstance();
        Date currentDate = calendarCurrent.getTime();
        CommonMethods.writeLog(logTag, "current date " + currentDate);
        Calendar calendarPrevious = Calendar.getInstance();
        calendarPrevious.add(Calendar.DATE, -7);
        Date previousDate = calendarPrevious.getTime();
        CommonMethods.writeLog(logTag, "last week " + previousDate);

        int recentCount = 0;
        int olderCount = 0;
        double recentTotal = 0;
        double olderTotal = 0;
        double recentAvg = 0;
        double olderAvg = 0;
        double weeklyScoreDifference = 0;

        if (cursor.moveToFirst()) {
            do {
                String timestampStr = cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_START_TIME));
                Date tripDate = new Date(Long.parseLong(timestampStr));
                if (isBetween(tripDate, previousDate, currentDate)) {
                    String scoreStr = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE));
                    if (scoreStr != null) {
                        double score = Double.parseDouble(scoreStr);
                        recentTotal += score;
                        recentCount++;
                    }
                } else {
                    String scoreStr = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE));
                    if (scoreStr != null) {
                        double score = Double.parseDouble(scoreStr);
                        olderTotal += score;
                        olderCount++;
                    }
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        CommonMethods.writeLog(logTag, "weekSafetyScore " + recentTotal);
        CommonMethods.writeLog(logTag, "weekCount " + recentCount);
        CommonMethods.writeLog(logTag, "beforeweekSafetyScore " + olderTotal);
        CommonMethods.writeLog(logTag, "weekCount " + olderCount);

        // An average is computed only when its total is non-zero. The difference is computed only
        // when older trips have a non-zero total; otherwise the method returns 0 whatever the
        // recent trips scored.
        if (recentTotal != 0) {
            recentAvg = recentTotal / recentCount;
        }
        if (olderTotal != 0) {
            olderAvg = olderTotal / olderCount;
            CommonMethods.writeLog(logTag, "avgWeekScore " + recentAvg);
            CommonMethods.writeLog(logTag, "avgbeforeWeekScore " + olderAvg);
            weeklyScoreDifference = olderAvg - recentAvg;
        } else {
            CommonMethods.writeLog(logTag, "no data to process");
        }
        return weeklyScoreDifference;
    }

    private String getDeviceManufacturer() {
        String manufacturerName = Build.MANUFACTURER;
        CommonMethods.writeLog(logTag, "deviceManufacturer :" + manufacturerName);
        return manufacturerName;
    }

    private void ensureNotificationChannel() {
        // Channels exist only on Android O and later. The id must match the one passed to the
        // notification builders. Creating an existing channel again doesn't change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel_id = "co.calvirio.drivesafe.notification";
            CharSequence channelName = "Calvirio Drive Notification";
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, channelName, importance);
            notificationChannel.setDescription("Calvirio Notification");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setImportance(importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Listeners, activity updates, the foreground notification, forwarding and receivers are
     * released before the completion broadcast. stopSelf comes last, so the broadcast goes out
     * while the service is still running.
     */
    private void endTrip() {
        releaseLocationListeners();
        activityClient.a(buildActivityUpdateIntent());
        stopForeground(true);
        stopForwarding();
        unregisterReceivers();
        // quitSafely lets messages already due on the thread finish before its looper stops.
        handlerThread.quitSafely();
        Intent tripCompleteIntent = new Intent("TRIP_COMPLETED_BROADCAST");
        tripCompleteIntent.putExtra("forwardingDeactivatedForThisTrip", autoStartEnabled);
        tripCompleteIntent.putExtra("forwardingActivatedForThisTrip", callForwardingInactive);
        tripCompleteIntent.putExtra("trip_id", tripId);
        sendBroadcast(tripCompleteIntent);
        stopSelf();
    }


    private void pushSummaryScreen() {
        CommonMethods.writeLog(logTag, "current state in final stop = " + driveState);
        // The summary screen is not shown while dumping, in high accuracy mode, when phoneState is
        // 1, for a co-passenger, or while a call is not idle.
        if (dumpingActive || highAccuracy || phoneState == 1 || coPassenger || !callState.equals("idle")) {
            return;
        }

        CommonMethods.writeLog(logTag, "push summary screen from MotionService inside Home button broadcast");

        Intent intent = new Intent(this, OverlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_DRIVEMODE", false);
        bundle.putString("currentstate", driveState);
        bundle.putInt("speedstate", 0);
        bundle.putString("mode", driveMode);
        bundle.putString("TRIP_ID", tripId);
        intent.putExtras(bundle);

        startActivity(intent);
        sendSpeedToDriveMode();
    }

    private void logThreadName() {
        // Compares loopers to tell whether this runs on the main thread. Other threads are logged
        // by name.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CommonMethods.writeLog(logTag, "Mainthread");

        } else {
            CommonMethods.writeLog(logTag, Thread.currentThread().getName());
        }
    }

    /**
     * Stamps the record with the current time. updateTripEvent sets no timestamp.
     */
    private void storeTripEvent(int numTrips, String networkType, Boolean status, Boolean age, String machineLearningType, int machineLearningScore, String tripType, int numCalls) {
        TripSummary summary = new TripSummary(numTrips, machineLearningType, status, networkType, machineLearningScore, tripType, age);
        summary.setCallCount(numCalls);
        summary.setDriveState(driveState);
        summary.setTimestamp(System.currentTimeMillis());
        tripDatabase.saveCallDetails(summary);
    }

    /**
     * max 1 sends "Kill" and sets callForwardingInactive. max 2 sends "Disable" and sets
     * autoStartEnabled. Any other value starts the activity with no KILL extra.
     */
    private void startCallForwarding(Context ctx, int max) {
        CommonMethods.writeLog(logTag, "startDisableCallForwarding");
        // Returns without starting anything if the number is "NA", call handling is off, or the
        // network is roaming.
        if (ivrNumber.equalsIgnoreCase("NA")) {
            CommonMethods.writeLog(logTag, "Not starting call forwarding");
            return;
        }

        if (!callHandlingEnabled) {
            CommonMethods.writeLog(logTag, "Call Handling is off.");
            return;
        }
        if (isNetworkRoaming()) {
            CommonMethods.writeLog(logTag, "User is in Roaming. Not handling his calls");
            return;
        }
        CommonMethods.writeLog(logTag, "Activating/Deactivating call forwarding");

        Intent i = new Intent(ctx, DummyActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (max == 1) {
            callForwardingInactive = true;
            i.putExtra("KILL", "Kill");
            a_2.a(ApplicationClass.getAppContext()).a(
                    new s().a("Forwarding Activated", "True"));
        } else if (max == 2) {
            autoStartEnabled = true;
            i.putExtra("KILL", "Disable");
            a_2.a(ApplicationClass.getAppContext()).a(
                    new s().a("Forwarding Activated", "False"));
        }

        i.putExtra("TRIP_ID", !tripId.equalsIgnoreCase("") ? tripId : "NA");
        // Only these three casings of the operator name select the third IVR number. The same test
        // decides whether the delayed endCall below is scheduled.
        if (operatorName.contains("Jio") || operatorName.contains("jio") || operatorName.contains("JIO")) {
            i.putExtra("IVR_NUMBER", ivrNumber3);

        } else {
            i.putExtra("IVR_NUMBER", ivrNumber);
        }
        i.putExtra("OPERATOR", operatorName);
        ctx.startActivity(i);

        if (operatorName.contains("Jio") || operatorName.contains("jio") || operatorName.contains("JIO")) {

            // endCall runs on the timer's own thread 7 seconds (1000 * 7 ms) after the activity is
            // started, not on the main thread.
            Timer timer = new Timer(); //At this line a new Thread will be created
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   MotionDetectionService.this.endCall();
                               }
                           },
                    1000 * 7);
        }
    }

    /**
     * ivrNo picks the KILL extra: 1 gives "Kill", 2 gives "Disable", and anything else gives none.
     * i picks the number: 2 gives the second, 3 gives the third, and anything else gives the
     * primary.
     */
    private void launchKillActivity(Context ctx, int ivrNo, int i) {
        Intent tempIntent = new Intent(ctx, DummyActivity.class);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ivrNo == 1) {
            tempIntent.putExtra("KILL", "Kill");
        } else if (ivrNo == 2) {
            tempIntent.putExtra("KILL", "Disable");
        }

        tempIntent.putExtra("TRIP_ID", !tripId.equalsIgnoreCase("") ? tripId : "NA");
        tempIntent.putExtra("OPERATOR", operatorName);
        if (i == 2) {
            tempIntent.putExtra("IVR_NUMBER", ivrNumber2);
        } else if (i == 3) {
            tempIntent.putExtra("IVR_NUMBER", ivrNumber3);
        } else {
            tempIntent.putExtra("IVR_NUMBER", ivrNumber);
        }

        ctx.startActivity(tempIntent);
    }

    private void showOverlayActivity(Context ctx, int i, Boolean driveModeScreenOn, boolean displayEmergencyPopup, String phone) {
        CommonMethods.writeLog(logTag, "DriveModeScreenState:" + driveModeScreenOn);
        CommonMethods.writeLog(logTag, "i " + i);
        CommonMethods.writeLog(logTag, "drivingDecisiontaken = " + drivingDecisionTaken);
        CommonMethods.writeLog(logTag, "displayEmergencyPopup = " + displayEmergencyPopup);

        // The field driveModeScreenOn is tested before the parameter of the same name, and it
        // wins. Next comes active navigation. Only then does the parameter choose between a
        // broadcast and the overlay.
        if (this.driveModeScreenOn) {
            CommonMethods.writeLog(logTag, "driveModeScreenOn" + this.driveModeScreenOn);
        } else if (navActive) {
            CommonMethods.writeLog(logTag, "Navigation on so dont show overlayactivity");
        } else if (driveModeScreenOn) {
            // The drive mode screen is up, so signal it by broadcast instead
            Intent resultApproval = new Intent();
            // The action is set only when i is 2.
            if (i == 2) {
                // stop call forwarding
                resultApproval.setAction("DISABLE_CALL_FORWARDING");
            }
            sendBroadcast(resultApproval);
        } else {

            // driveModeScreenOn == false; show Overlay
            Intent overlayActIntent = new Intent(ctx, OverlayActivity.class);
            overlayActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            overlayActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // i values: 1 gives "Kill", 0 gives "Keep", 2 gives "Disable", and 3 adds nothing. Any
            // other value adds "REMOVE" instead of a KILL extra.
            if (i == 1) {
                overlayActIntent.putExtra("KILL", "Kill");
            } else if (i == 0) {
                overlayActIntent.putExtra("KILL", "Keep");
            } else if (i == 2) {
                overlayActIntent.putExtra("KILL", "Disable");
            } else if (i != 3) {
                overlayActIntent.putExtra("REMOVE", "remove");
            }

            // An empty trip id is sent as "NA".
            overlayActIntent.putExtra("TRIP_ID", !tripId.equalsIgnoreCase("") ? tripId : "NA");
            overlayActIntent.putExtra("IVR_NUMBER", ivrNumber);
            overlayActIntent.putExtra("mode", driveMode);
            overlayActIntent.putExtra("SHOW_DRIVEMODE", true);
            overlayActIntent.putExtra("currentstate", driveState);
            overlayActIntent.putExtra("speedstate", 0);
            overlayActIntent.putExtra("drivingDecisiontaken", drivingDecisionTaken);
            overlayActIntent.putExtra("displayEmergencyPopup", displayEmergencyPopup);
            overlayActIntent.putExtra("phone", phone);
            ctx.startActivity(overlayActIntent);
        }
    }


    private void handleLocationUpdate(CLocation newLocation) {
        float currentSpeed = 0;
        if (newLocation != null) {
            // The metric flag is set before the speed is read, so the value read reflects that
            // setting. A null location counts as speed 0, and the rest of the update still runs.
            newLocation.setMetric(true);
            currentSpeed = newLocation.getSpeed();
        }

        // The comparison uses the float speed, but the stored maximum is truncated to an int.
        if (currentSpeed > highestSpeedInTrip) {
            highestSpeedInTrip = (int) currentSpeed;
        }
        Formatter averageFormatter = new Formatter(new StringBuilder());
        // Pads to width 5 with one decimal, and the next line turns the padding spaces into zeros.
        // For example, 7.4 becomes "  7.4" and then "007.4", which Float.parseFloat still reads as
        // 7.4. Later steps parse this text, so they use the rounded value, not the raw speed.
        averageFormatter.format(Locale.US, "%5.1f", currentSpeed);
        averageSpeedText = averageFormatter.toString();
        averageSpeedText = averageSpeedText.replace(' ', '0');
        Calendar calendar = Calendar.getInstance();
        String log = "\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime())
                + ",-,-," + averageSpeedText + "," + String.valueOf(getAverageAcceleration()) + "," + driveState + "," + callHandlingStatus;

        if (newLocation != null) {
            String locationInfo = new Date() + "," + newLocation.getSpeed() + "," + newLocation.getLatitude() + "," + newLocation.getLongitude();
            // Five-slot ring of recent fixes, overwritten oldest first. It is only written when a
            // location is present.
            historyBuffer[speedLogIndex] = "" + locationInfo;
            speedLogIndex = (speedLogIndex + 1) % 5;
        }
        appendToCsv(log);

        CommonMethods.writeLog(logTag, log);
        // A reading above 15 only starts a drive from "Not Driving" or "Determining". In any other
        // state it only logs. Starting a drive clears both stop dates and the stop counter, so an
        // earlier stop can't end the new trip.
        if (getAverageAcceleration() > 15) {
            CommonMethods.writeLog(logTag, "Average velocity: " + getAverageAcceleration());
            if (driveState.equalsIgnoreCase("Not Driving") || driveState.equalsIgnoreCase("Determining")) {
                CommonMethods.writeLog(logTag, "Average velocity when current state is !NotDriving: " + getAverageAcceleration());
                dumpingActive = false;
                intermediateStopDate = null;
                finalStopDate = null;
                stopLogicCount = 0;
                driveState = "Driving";
                sendSpeedToDriveMode();
                driveStartTime = new Date();
                if (tripId == "") {
                    generateTripId();
                }
            }
        }

        // Ends the drive only when the window is full and the reading is at most 1. Before moving,
        // currentLocation is set to currentLocation2.
        if (driveState.equalsIgnoreCase("Driving") && getAverageAcceleration() <= 1 && sampleCount == 1) {
            CommonMethods.writeLog(logTag, "went to summary screen from location update method");
            currentLocation = currentLocation2;
            moveToSummaryScreen();
        }

        // Once stopped, a rounded speed above 10 resumes the drive. The check uses the formatted
        // text, so it matches the value stored in the window.
        if ((driveState.equalsIgnoreCase("Intermediate Stop") || driveState.equalsIgnoreCase("Final Stop")) && Float.parseFloat(averageSpeedText) > 10.0) {
            // restart drive
            CommonMethods.writeLog(logTag, "restarting drive from final/intermediate through gps");
            restartDrive();
        }

        checkTripStop();

        // The window is written only after the start, stop and restart checks above, so those
        // checks see the five samples from before this update.
        accelValues[accelIndex] = Float.parseFloat(averageSpeedText);
        if (accelIndex == 4)
            sampleCount = 1;
        accelIndex = (accelIndex + 1) % 5;

        speedSum += Float.parseFloat(averageSpeedText);
        speedCount++;
        if (driveState.equalsIgnoreCase("Driving") || driveState.equalsIgnoreCase("Intermediate Stop") || driveState.equalsIgnoreCase("Final Stop"))
            sendSpeedToDriveMode();
        // Pending chat sessions are dropped whenever the drive is in a stop state. The map may be
        // null, and then nothing is cleared.
        if (driveState.equals("Intermediate Stop") || driveState.equals("Final Stop")) {
            CommonMethods.writeLog(logTag, "clearing chat sessiontimemap");
            if (NotificationReceiver.pendingByKey != null) {
                NotificationReceiver.pendingByKey.clear();
            }
        }
    }

    private void storeUsageRecord(String routeKey, long timestamp) {
        CommonMethods.writeLog(logTag, "Store Usage : start");
        LogEntry logData = new LogEntry();
        logData.setCode(routeKey);
        logData.setMessage(tripId);
        logData.setTimestamp(timestamp);
        // The level is the average acceleration value truncated to an int.
        logData.setLevel((int) getAverageAcceleration());
        logData.setEnabled(false);
        logData.setDetail(driveState);
        DatabaseHandler.getInstance(this).savePhoneUsage(logData);
        CommonMethods.writeLog(logTag, "Store Usage : end");
    }

    private void sendSummaryNotification(String message, Context ctx) {
        CommonMethods.writeLog(logTag, "sendSummaryNotification");

        Intent summaryIntent = new Intent(ctx, OverlayActivity.class);
        summaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_DRIVEMODE", false);
        bundle.putString("currentstate", driveState);
        bundle.putInt("speedstate", 0);
        bundle.putString("mode", driveMode);
        bundle.putString("TRIP_ID", tripId);
        summaryIntent.putExtras(bundle);

        PendingIntent pi;
        Bitmap icon;
        ensureNotificationChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(ctx.getResources(), R.mipmap.ic_launcher, ctx.getTheme())).getBitmap();
            // Request code 101 and OverlayActivity are shared with the drive notification. Extras
            // don't count when pending intents are matched, so FLAG_UPDATE_CURRENT replaces the
            // extras of whichever of the two was built earlier.
            pi = PendingIntent.getActivity(ctx, 101, summaryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(ctx.getResources(), R.mipmap.ic_launcher, null)).getBitmap();
            pi = PendingIntent.getActivity(ctx, 101, summaryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        String longMessage = buildDriveNotification("SUMMARY_NOTIFICATION");

        NotificationCompat.Builder builder1 = new NotificationCompat.Builder(ctx, "co.calvirio.drivesafe.notification")
                .setSmallIcon(R.mipmap.notification_icon).setLargeIcon(icon)
                .setContentTitle("Calvirio").setContentText(longMessage)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(longMessage)).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(pi);

        // Id 2 is the auto-cancelling summary. The ongoing drive notification uses id 1, so the
        // two don't replace each other.
        notificationManager.notify(2, builder1.build());
    }

    private void sendDriveNotification(String message, Context ctx, boolean drivingDecision) {
        CommonMethods.writeLog(logTag, "sendDriveNotification");
        Intent intent1 = new Intent(ctx, OverlayActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtra("KILL", "Keep");

        intent1.putExtra("TRIP_ID", !tripId.equalsIgnoreCase("") ? tripId : "NA");
        intent1.putExtra("IVR_NUMBER", ivrNumber);
        intent1.putExtra("mode", driveMode);
        intent1.putExtra("SHOW_DRIVEMODE", true);
        intent1.putExtra("currentstate", driveState);
        intent1.putExtra("speedstate", 0);
        intent1.putExtra("drivingDecisiontaken", drivingDecision);
        intent1.putExtra("displayEmergencyPopup", false);
        intent1.putExtra("phone", "");

        PendingIntent pendingIntent;
        Bitmap icon;

        ensureNotificationChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(ctx.getResources(), R.mipmap.ic_launcher, ctx.getTheme())).getBitmap();
            pendingIntent = PendingIntent.getActivity(ctx, 101, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(ctx.getResources(), R.mipmap.ic_launcher, null)).getBitmap();
            pendingIntent = PendingIntent.getActivity(ctx, 101, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        String longMessage;

        if (navActive) {
            longMessage = buildDriveNotification("NAVIGATION_DRIVE_NOTIFICATION");

        } else {
            longMessage = buildDriveNotification("NORMAL_DRIVE_NOTIFICATION");
        }
        CommonMethods.writeLog(logTag, "message :" + longMessage);

        NotificationCompat.Builder builder1 = new NotificationCompat.Builder(ctx, "co.calvirio.drivesafe.notification")
                .setSmallIcon(R.mipmap.notification_icon).setLargeIcon(icon)
                .setContentTitle("Calvirio").setContentText(longMessage)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(longMessage)).setAutoCancel(false).setOngoing(true).setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(pendingIntent);

        // Ongoing and not auto-cancelled, so the drive notification stays until it is replaced or
        // cancelled. Posting again with id 1 updates it in place.
        notificationManager.notify(1, builder1.build());

    }

    /**
     * Acts only when isNoRecentUpdate reports no update within milliSeconds. Only the "Final Stop"
     * and "Driving" states are handled; other states do nothing.
     */
    private void handleNoUpdateTimeout(int milliSeconds, String state) {

        Boolean checkVal = isNoRecentUpdate(milliSeconds);
        CommonMethods.writeLog(logTag, "checkVal :" + checkVal);
        if (checkVal) {
            CommonMethods.writeLog(logTag, "stopTripForNoUpdates :" + state);
            if (state.equalsIgnoreCase("Final Stop")) {
                CommonMethods.writeLog(logTag, "Ending Trip : no update scenario");
                // Backdates the final stop by 12 minutes (60 * 1000 * 12 = 720000 ms), so
                // checkTripStop sees the stop as already that old instead of starting a new wait.
                finalStopDate = new Date(new Date().getTime() - (60 * 1000 * 12));
                checkTripStop();
            } else if (state.equalsIgnoreCase("Driving")) {
                CommonMethods.writeLog(logTag, "\nCALL HANDLING DISABLED and moved to final stop");
                // Unmuting, clearing the activity maps and the summary notification happen only
                // when highAccuracy and coPassenger are both off.
                if (!highAccuracy && !coPassenger) {
                    unMuteDevice();
                }
                driveState = "Final Stop";
                stopLogicCount = 1;
                sendSpeedToDriveMode();
                finalStopDate = new Date(new Date().getTime() - (60 * 1000 * 12));
                CommonMethods.writeLog(logTag, " new disablecallfrwdstart :" + finalStopDate);
                sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION"));

                if (coPassenger) {
                    updateTripEndNotification("Keeping you safe even when you are the co-passenger.");
                } else {
                    updateTripEndNotification("Calculating your safety score. Hang tight!");
                }
                if (!highAccuracy && !coPassenger) {
                    activityCounts.clear();
                    activityConfidences.clear();
                    populateNotificationData();
                    sendSummaryNotification("Your trip has ended. Tap to see your Trip Summary", this);
                }
                CommonMethods.writeLog(logTag, "dumping notification sent");
                checkTripStop();
            }
        }
    }

    private void updateTripEvent(int maxAccel, String netType, Boolean networkStatus, Boolean freeze, String machineLearningType, int machineLearningScore, String tripType, int numTrips) {
        TripSummary summary = new TripSummary(maxAccel, machineLearningType, networkStatus, netType, machineLearningScore, tripType, freeze);

        summary.setCallCount(numTrips);
        summary.setDriveState(driveState);
        tripDatabase.updateCallDetails(summary);
    }

    /**
     * A DOWN followed by an UP event makes one complete key press. KitKat and later send it
     * through AudioManager; older versions send an ordered ACTION_MEDIA_BUTTON broadcast.
     */
    private void sendMediaKeyPress(int keyCode) {
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            audioManager.dispatchMediaKeyEvent(keyEvent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            context.sendOrderedBroadcast(intent, null);
        }
        keyEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            audioManager.dispatchMediaKeyEvent(keyEvent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            context.sendOrderedBroadcast(intent, null);
        }
    }

}
