package co.calvirio.drivesafe.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.Pair;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.CLocation;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.tasks.PushIVRCallAsyncTask;
import co.calvirio.drivesafe.tasks.SendTripDataAsyncTask;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.PushResultListener;
import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.utils.CommonMethods;
import ids.life.pushCallData.model.IVRCallDetailsBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MotionDetectionService extends Service implements SensorEventListener, DataCallback, PushResultListener {

    /**
     * The index is static, so every instance shares it, and it starts from 0 whenever the process
     * starts. Each call moves it forward by at most one file.
     */
    private static int fileIndex = 0;
    private static final String logTag = MotionDetectionService.class.getSimpleName();
    private static String sendTripDataTask = "ASYNC_SENDTRIPDATA";
    Date lastActivityTime;
    int idleCount;
    int ivrCallCount = 0;
    boolean isDriveStarted = false;
    String ivrNumber = "";
    String ivrNumber2 = "";
    String ivrNumber3 = "";

    Context context = this;

    private Location currentLocation;
    Location firstLocation;
    Location currentLocation2;
    Location currentLocation3;
    Date lastLocationTime;
    String averageSpeedText;
    String accDataPrefix = "Acc_Data_";
    String tripLocationDetails;
    Boolean coPassenger = false;
    DatabaseHandler tripDatabase;
    SendTripDataAsyncTask tripDataTask = null;
    PushIVRCallAsyncTask ivrCallTask;
    NotificationManager notificationManager;

    float[] accelValues;

    String tripId;

    public static boolean isAirplaneModeOn(Context context) {
        boolean isAirplaneMode;
        // AIRPLANE_MODE_ON moved to Settings.Global in API 17. The default of 0 reads an unset
        // value as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            isAirplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        else
            isAirplaneMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

        return isAirplaneMode;
    }


    private boolean isNoRecentUpdate(int minutes) {

        Boolean result = false;

        CommonMethods.writeLog(logTag, "lastActivityUpdate :" + lastActivityTime);
        CommonMethods.writeLog(logTag, "lastLocationUpdate :" + lastLocationTime);

        if (lastActivityTime != null && lastLocationTime != null) {
            // When both timestamps are set, both must be older than the limit. If only one is set,
            // that one decides. If neither is set, the result is false.
            result = getMinutesBetween(lastActivityTime, new Date()) > minutes && getMinutesBetween(lastLocationTime, new Date()) > minutes ? true : false;
        } else if (lastActivityTime == null && lastLocationTime != null) {
            result = getMinutesBetween(lastLocationTime, new Date()) > minutes ? true : false;
        } else if (lastActivityTime != null && lastLocationTime == null) {
            result = getMinutesBetween(lastActivityTime, new Date()) > minutes ? true : false;
        }

        return result;
    }

    String accDataFileName;

    private void runAsyncTask(String s) {

        CommonMethods.writeLog(logTag, "callAsync :" + s);

        switch (s) {
            case "ASYNC_SENDTRIPDATA": {

                tripDataTask = new SendTripDataAsyncTask();
                tripDataTask.listener = this;
                tripDataTask.execute(new Pair(context, tripId));

                break;
            }
            case "ASYNC_UPLOADDATAFILE": {
                uploadSensorFile(tripId);
                break;
            }
            case "ASYNC_UPDATESAFETYSCORETOSERVER": {
                // Co-passenger trips skip the score update and send the trip data right away. The
                // other path uploads at the end of updateSafetyScore.
                if (!coPassenger) {
                    updateSafetyScore(lastSafetyScore);
                } else {

                    runAsyncTask(sendTripDataTask);
                    CommonMethods.writeLog(logTag, "removing async task : manual override");
                }
                break;
            }
        }

    }

    private String driveState = "Not Driving";
    List<String> locationHistory = new ArrayList<>();

    private void appendToCsv(String locationDetails) {
        try {
            FileOutputStream outputStream = null;
            String path = getExternalFilesDir(null).getAbsolutePath();
            File file = new File(path + "/" + accDataPrefix + String.valueOf(fileIndex) + ".csv");

            if (!file.exists()) {
                file.createNewFile();
            } else if ((file.length() / 1048576) >= 100) {
                // roll over to a new file once the current one reaches 100 MB
                fileIndex = fileIndex + 1;
                file = new File(path + "/" + accDataPrefix + String.valueOf(fileIndex) + ".csv");
                file.createNewFile();
            }

            outputStream = new FileOutputStream(file, true);

            OutputStreamWriter oStreamWriter = new OutputStreamWriter(outputStream);
            oStreamWriter.append(locationDetails);
            oStreamWriter.append("\n");

            oStreamWriter.close();
            outputStream.close();
        } catch (Exception e) {
        }
    }

    private int lastSafetyScore = 0;

    private void updateTripEndNotification(String message) {
        CommonMethods.writeLog(logTag, "modifyNotificationTripEnd");

        PendingIntent pendingIntent;
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The channel id passed to the builder below must exist before the notification is posted
        // on API 26 and later.
        ensureNotificationChannel();

        Bitmap icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The cast requires ic_launcher to resolve to a BitmapDrawable.
            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, getTheme())).getBitmap();
            pendingIntent = PendingIntent.getActivity(this, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else
        {
            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null)).getBitmap();
            pendingIntent = PendingIntent.getActivity(this, 101, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }


        CommonMethods.writeLog(logTag, "message :" + message);
        android.support.v4.app.NotificationCompat.Builder builder =
                new android.support.v4.app.NotificationCompat.Builder(this, "co.calvirio.drivesafe.notification")
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setLargeIcon(icon)
                        .setContentTitle("Calvirio")
                        .setContentText(message)
                        .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setContentIntent(pendingIntent);

        // Id 1 replaces the same notification on every call. Because it is ongoing and not
        // auto-cancelled, the user cannot swipe it away.
        notificationManager.notify(1, builder.build());
    }

    public long getMinutesBetween(Date s2, Date s) {

        long different = 0;
        // The first date is the earlier one. Swapping the arguments makes the difference negative.
        // A null argument returns 0.
        if (s2 != null && s != null) {
            different = s.getTime() - s2.getTime();
            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;

            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;

            long elapsedMinutes = different / minutesInMilli;
            different = different % minutesInMilli;

            long elapsedSeconds = different / secondsInMilli;

            System.out.printf(
                    "%d days, %d hours, %d minutes, %d seconds%n",
                    elapsedDays,
                    elapsedHours, elapsedMinutes, elapsedSeconds);

            // Days are dropped and one minute is added, so 90 seconds gives 2, 2 h 5 min gives
            // 126, and 25 h 5 min gives 66. The result is never 0 for a non-negative gap.
            different = elapsedHours * 60 + elapsedMinutes + 1;
        }
        return different;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    IVRCallDetailsBean ivrCallDetails;

    public IVRCallDetailsBean buildIvrCallDetails(String source, String destination) {
        IVRCallDetailsBean ivrCallDetails = new IVRCallDetailsBean();
        ivrCallDetails.setFromNumber(source);
        ivrCallDetails.setToNumber(destination);
        // An empty tripId is sent as "NA". tripId must not be null.
        ivrCallDetails.setTripId(!tripId.equalsIgnoreCase("") ? tripId : "NA");
        ivrCallDetails.setUid(tripDatabase.getUserUid());
        return ivrCallDetails;

    }


    public void sendIvrCallDetails(IVRCallDetailsBean ivrCallDetails) {
        this.ivrCallDetails = ivrCallDetails;
        ivrCallTask = new PushIVRCallAsyncTask();
        ivrCallTask.listener = this;
        ivrCallTask.execute(new Pair(context, ivrCallDetails));
        // The count rises as soon as the task is launched, before any result arrives.
        ivrCallCount++;
    }

    public void updateSafetyScore(int currentScore) {

        Cursor cursor = tripDatabase.getScoredTrips();
        int Week = 1;
        int prev_safety_score = 0;
        int safetyScore;
        if (cursor != null)
            Week = cursor.getCount();
        CommonMethods.writeLog(logTag, "" + Week);
        if (cursor.moveToFirst()) {
            do {
                safetyScore = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE)));
                String string = cursor.getString(cursor.getColumnIndex(DatabaseHandler.IS_COPASSENGER));
                CommonMethods.writeLog(logTag, "Is Copassenger: " + string);

                prev_safety_score += safetyScore;
                CommonMethods.writeLog(logTag, "" + prev_safety_score);
                CommonMethods.writeLog(logTag, "" + safetyScore);

            } while (cursor.moveToNext());
        }
        cursor.close();

        // The current trip adds one to the count, and each score is scaled down by 10. For stored
        // scores 80 and 90 and a current score of 70, this gives (80 + 90 + 70) / (3 * 10) = 8.0.
        double safetyScore2 = (double) (prev_safety_score + currentScore) / ((Week + 1) * 10.0D);
        CommonMethods.writeLog(logTag, "OverAllSafetyScore: " + safetyScore2);


        String userUid = tripDatabase.getUserUid();
        // The pattern keeps at most one decimal, so 8.0 is stored as "8" and 7.25 as "7.2".
        DecimalFormat round = new DecimalFormat("##.#");

        tripDatabase.updateSafetyScore(userUid, round.format(safetyScore2));


        double weekSafetyScore = getWeeklyScoreDifference();
        tripDatabase.updateWeekSafetyScore(userUid, round.format(weekSafetyScore));
        uploadTripData();
    }

    public void notifyImportantContact(int code, String location) {
        // Both contact permissions are required. Without either one, the method does nothing.
        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED)) {


            CommonMethods.writeLog(logTag, "inside updateContact contact");
            String manufacturer = CommonMethods.getDeviceManufacturer();
            // Contact creation is skipped on these manufacturers.
            if (manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("LeMobile")) {
                CommonMethods.writeLog(logTag, "xiaomi/LeMobile found");
            } else {
                CommonMethods.writeLog(logTag, "Name:" + location);
                CommonMethods.writeLog(logTag, "number:" + location);

                Cursor cursor = null;
                try {
                    // location holds a phone number here. If a contact matches it, the number is
                    // replaced by that contact's display name. Otherwise the number itself is used
                    // in the label.
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(location));
                    cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.Data.DISPLAY_NAME}, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        location = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                createContact(ivrNumber, location + ": Important");
                return;
            }
        }
    }

    public void handleContext(Context context) {

    }


    public void onLocationChanged(Location location) {
        if (location != null) {
            CommonMethods.writeLog(logTag, "onLocationChanged");

            // Fixes are ignored while the state is "Not Driving".
            if (!driveState.equalsIgnoreCase("Not Driving")) {
                float locationDistance = 0;
                CommonMethods.writeLog(logTag, "xx- Accuracy: " + location.getAccuracy());
                CommonMethods.writeLog(logTag, "xx- getLatitude value = " + location.getLatitude());
                CommonMethods.writeLog(logTag, "xx- getLongitude value = " + location.getLongitude());

                // Fixes with an accuracy radius over 25 m are dropped before any state changes.
                if (Float.valueOf(location.getAccuracy()) > 25) {
                    CommonMethods.writeLog(logTag, "onLocationChanged :Ignoring this reading");
                    return;
                } else {
                    // This is the fix's own time, not the wall clock. Readings rejected for
                    // accuracy never get here, so they do not count as recent updates.
                    lastLocationTime = new Date(location.getTime());
                    String locationProvider = location.getProvider();
                    CommonMethods.writeLog(logTag, "onLocationChanged :Provider - " + locationProvider);

                    if (currentLocation2 != null) {
                        locationDistance = currentLocation2.distanceTo(location);
                    }
                    CommonMethods.writeLog(logTag, "xx- locationDistance value = " + locationDistance);
                    CommonMethods.writeLog(logTag, "xx- getSpeed value = " + location.getSpeed());
                    // The first accepted fix of a drive becomes firstLocation and also the base
                    // for the next distance.
                    if (currentLocation2 == null) {
                        firstLocation = location;
                        accDataFileName = String.valueOf(location.getLatitude() + "," + location.getLongitude());
                        accDataFileName.replace(",", " ");
                        currentLocation2 = location;
                        currentLocation3 = location;
                        locationHistory.add(accDataFileName);

                    } else {
                        String locationText = String.valueOf(location.getLatitude() + "," + location.getLongitude());
                        locationHistory.add(locationText);
                        // Jumps of 100 m or more between accepted fixes are left out of idleCount.
                        if (locationDistance < 100) {
                            idleCount += locationDistance;
                        }
                        currentLocation2 = location;
                        currentLocation3 = location;

                    }
                    /*
                     * set the current location of user
                     */
                    CLocation myLocation = new CLocation(location, true);
                    String locationDetails = new Date() + "," + location.getLongitude() + "," + location.getLongitude() + "," + location.getAccuracy() + "," + location.getSpeed() + "," + driveState;

                    handleLocationUpdate(myLocation);
                }
            }
        }
    }
}
