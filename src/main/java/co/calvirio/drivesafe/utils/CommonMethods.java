/*
 * Static helpers shared by the app's screens and services: date gaps, bitmap loading with EXIF
 * rotation and circular cropping, per-trip chat summaries, blocking dialogs, connectivity and
 * device queries, and analytics logging. Each log* method sends one event twice. The Analytics
 * client gets keys with spaces and real booleans; Firebase gets, through logFirebaseEvent, a
 * Bundle with underscore keys and booleans turned into 1/0 ints. The one static dialog field is
 * shared by showProgressDialog, showFetchingOtpDialog and dismissDialog. loadScaledBitmap depends
 * on getImageOrientation, which depends on getRealPathFromUri, and both message-count methods
 * build on getChatList. Most helpers also record what they find through writeLog.
 */
package co.calvirio.drivesafe.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.VehicleInfo;
import co.calvirio.drivesafe.chatbot.NotificationReceiver;

import com.analytics.client.Analytics;
import com.analytics.client.AnalyticsEvent;
import com.analytics.client.UserProperties;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has only static members, so no state is held per instance; the dialog field is the only mutable
 * state and it is process-wide.
 */
public class CommonMethods {

    /**
     * Holds the dialog opened last by showProgressDialog or showFetchingOtpDialog. A second show
     * call overwrites it without dismissing the first one, which can then no longer be reached
     * through dismissDialog.
     */
    public static Dialog dialog;
    /**
     * The edge length in pixels that loadScaledBitmap aims for; an image is decoded without
     * sampling only when both of its sides are within it.
     */
    private static final Integer maxImageSize = 200;
    /** Signature permission that keeps the app's own broadcasts to itself below API 33 (see the manifest). */
    public static final String INTERNAL_BROADCAST_PERMISSION = "co.calvirio.drivesafe.permission.INTERNAL_BROADCAST";

    /** Registers a receiver that takes broadcasts from this app and the system only. */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the receiver is registered as not exported, so only the app and the system
        // can reach it. Below that the signature permission does this job, and the null handler
        // means onReceive runs on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, INTERNAL_BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Counts calendar days between two dates, ignoring time of day and which date comes first.
     * Both Calendars are cloned because the loop below calls add on them, and without the clones
     * the caller's objects would be moved back by years.
     */
    public static int daysBetween(Calendar day1, Calendar day2) {
        Calendar dayOne = (Calendar) day1.clone(), dayTwo = (Calendar) day2.clone();
        int days;
        // For dates in the same year the gap is the difference of the day-of-year values: Mar 1
        // (60) and Mar 10 (69) in a non-leap year give 9.
        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
            writeLog("CommonMethods","Days in between: " + Math.abs(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR)));

            return Math.abs(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR));
        } else {
            // Years differ here, so after the optional swap dayTwo always holds the later year.
            if (dayTwo.get(Calendar.YEAR) <= dayOne.get(Calendar.YEAR)) {
                //swap them
                Calendar temp = dayOne;
                dayOne = dayTwo;
                dayTwo = temp;
            }
            // Starts from dayTwo's day-of-year and moves it back one year at a time, adding the
            // length of the year it lands in, then subtracts dayOne's day-of-year. Trace for Dec
            // 30 2023 (day 364) to Jan 2 2024 (day 2): 2 + 365 = 367, and 367 - 364 = 3.
            days = dayTwo.get(Calendar.DAY_OF_YEAR);
            while (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
                dayTwo.add(Calendar.YEAR, -1);
                //getActualMaximum() important for leap years
                days += dayTwo.getActualMaximum(Calendar.DAY_OF_YEAR);

            }
            writeLog("CommonMethods","Days in between: " + (days - dayOne.get(Calendar.DAY_OF_YEAR)));

            return days - dayOne.get(Calendar.DAY_OF_YEAR);
        }

    }

    /**
     * Returns 0 if either date is null. The gap is split into days, hours, minutes and seconds,
     * and the printf only prints that split. A gap of 1 h 30 min 30 s returns 60 + 30 + 1 = 91;
     * a day adds 1440.
     */
    public static long minutesBetween(Date startDate, Date endDate) {

        long result = 0L;

        if (startDate != null && endDate != null) {
            //milliseconds
            long different = endDate.getTime() - startDate.getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            // Splits the millisecond gap into whole days, then hours, minutes and seconds, each
            // taken from the remainder left by the step before.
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
                    elapsedHours,
                    elapsedMinutes,
                    elapsedSeconds);
            // Seconds never reach the result, but the +1 always does. If end is before start, Java
            // division truncates toward zero, so the parts come out negative: a gap of -90 s gives
            // minutes -1 and a result of 0.
            result = (elapsedDays * 24 * 60) + (elapsedHours *60) + elapsedMinutes + 1;
        }
        return result;
    }

    /**
     * Opens the URI twice. The first stream only reads the image bounds for the size check, and a
     * fresh stream is opened for the pixel decode after it. Throws IOException if a stream cannot
     * be opened.
     */
    public static Bitmap loadScaledBitmap(Context context,Uri mSelectedImageURI) throws IOException {
            InputStream optionsStream = context.getContentResolver().openInputStream(mSelectedImageURI);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(optionsStream, null, options);
            optionsStream.close();
            int orienation = getImageOrientation(mSelectedImageURI, context);
            int w;
            int h;
            writeLog("CommonMethods","orientation " + orienation);
            // Width and height are swapped for 90 and 270 degree rotations, so w and h describe
            // the upright image as it is logged below.
            if (orienation == 90 || orienation == 270) {
                w = options.outHeight;
                h = options.outWidth;
            } else {
                w = options.outWidth;
                h = options.outHeight;
            }
           writeLog("CommonMethods","width " + w);
           writeLog("CommonMethods","height " + h);
            InputStream stream = context.getContentResolver().openInputStream(mSelectedImageURI);
            Bitmap scaled;
            // Example: a 1000x800 image gives ratio max(5.0, 4.0) = 5, so inSampleSize is 5. The
            // decoder rounds a sample size down to a power of two, so it uses 4 and yields about
            // 250x200; because of that rounding and the int cast, the long side can end up above
            // maxImageSize.
            if (w <= maxImageSize && h <= maxImageSize) {
                scaled = BitmapFactory.decodeStream(stream);
            } else {
                float ratio = Math.max((float) w / maxImageSize, (float) h
                        / maxImageSize);
                // A new Options object is needed here; reusing the first one would carry
                // inJustDecodeBounds into this decode, and the decode would then return no bitmap.
                options = new BitmapFactory.Options();
                options.inSampleSize = (int) ratio;
                scaled = BitmapFactory.decodeStream(stream, null, options);
            }
            stream.close();

            // Only a positive angle rotates the bitmap. createBitmap with the matrix returns a
            // rotated copy, filtered because of the true flag, and that copy replaces the decoded
            // bitmap.
            if (orienation > 0) {
                Matrix m = new Matrix();
                m.postRotate(orienation);
                scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), m, true);
            }


        return scaled;
    }

    /**
     * Builds a square output whose side is the shorter edge of the input and draws the input
     * masked to a circle. A 300x200 input gives a 200x200 output.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = null;
    //I am making square for time being
        if(bitmap.getWidth() > bitmap.getHeight()){
             output = Bitmap.createBitmap(bitmap.getHeight(), bitmap
                            .getHeight(), Bitmap.Config.ARGB_8888);
        }else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                            .getWidth(), Bitmap.Config.ARGB_8888);
        }


        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        // The same rect is used as source and destination, so the input is neither scaled nor
        // centred. For a 300x200 input, the left 200 columns are kept and the rest is clipped by
        // the canvas.
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Integer division happens before the float assignment, so a 201-pixel side gives r = 100
        // and a circle 200 pixels wide inside a 201-pixel square.
        float r =0;
        if(bitmap.getWidth() > bitmap.getHeight()){
            r = bitmap.getHeight() / 2;
        }else {
            r = bitmap.getWidth() / 2;
        }
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so the area outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this colour matters. The opaque circle becomes the mask, and SRC_IN
        // keeps the bitmap's pixels only where the circle was drawn.
        paint.setColor(0xff424242);
        canvas.drawCircle(r, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Calls loadInBackground directly, so the MediaStore query runs synchronously on the calling
     * thread. Returns the file path of the first row, or null when the query has no rows.
     * getColumnIndexOrThrow throws if the data column is missing.
     */
    public static String getRealPathFromUri(Uri contentUri, Context context) {

        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        String result = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return result;
    }

    /**
     * Builds an id from at most the first four characters of the name followed by the phone
     * number, with all whitespace removed afterwards. Example: "Ann Lee" and 9876543210 give "Ann
     * " + "9876543210", which becomes "Ann9876543210". A null phone is appended as the text
     * "null".
     */
    public static String buildAppId(String name1, Long phone) {
        StringBuilder id = new StringBuilder();
        if (name1.length() > 4) {
            id.append(name1.substring(0, 4));
        } else {
            id.append(name1);
        }
        id.append(phone);
        String appId = id.toString();
        appId = appId.replaceAll("\\s+","");
       writeLog("CommonMethods","Appid: "+appId);
        return appId;
    }

    /**
     * Stores chat columns in VehicleInfo fields: chat id as model, sender as colour, priority as
     * urgency, app name as plate number, request as insurer, response as policy number. The received
     * time is only logged. The cursor is closed here.
     */
    public static List<VehicleInfo> getChatList(DatabaseHandler db, String tag) {
        VehicleInfo chatData;
        List<VehicleInfo> vehicleInfo = new ArrayList<>();
        Cursor chats = db.getChatsForTrip(tag);
        // Reads every row in cursor order. An empty cursor gives an empty list, never null.
        while (chats.moveToNext()) {
            String senderName = chats.getString(chats.getColumnIndex(DatabaseHandler.KEY_MESSAGE_SENDER));
            String priority = chats.getString(chats.getColumnIndex(DatabaseHandler.KEY_URGENCY));
            String requestMessage = chats.getString(chats.getColumnIndex(DatabaseHandler.KEY_REQUEST));
            String responseMessage = chats.getString(chats.getColumnIndex(DatabaseHandler.KEY_RESPONSE));
            String appName = chats.getString(chats.getColumnIndex(DatabaseHandler.KEY_CHAT_APP_NAME));
            String chatId = chats.getString(chats.getColumnIndex(DatabaseHandler.KEY_CHAT_ID));
            Long chatReceivedTime = chats.getLong(chats.getColumnIndex(DatabaseHandler.KEY_CHAT_TIME));
            writeLog("CommonMethods","---------------------------------");
            writeLog("CommonMethods","chatid " + chatId);
            writeLog("CommonMethods","senderName " + senderName);
            writeLog("CommonMethods","priority " + priority);
            writeLog("CommonMethods","responseMessage " + responseMessage);
            writeLog("CommonMethods","appName " + appName);
            writeLog("CommonMethods","chatReceivedTime " + chatReceivedTime);
            writeLog("CommonMethods","---------------------------------");
            chatData = new VehicleInfo();
            chatData.setVehicleModel(chatId);
            chatData.setVehicleColor(senderName);
            chatData.setUrgency(priority);
            chatData.setPlateNumber(appName);
            chatData.setInsurer(requestMessage);
            chatData.setPolicyNumber(responseMessage);
            vehicleInfo.add(chatData);
        }
        chats.close();
        return vehicleInfo;
    }

    /**
     * Clears the field after dismissing, so a second call does nothing.
     */
    public static void dismissDialog() {
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Both Boolean arguments here are unboxed, so null throws a NullPointerException. The two
     * sinks record GPS in opposite senses: GPSnotWorking true sends "Is GPS Enabled" false to
     * Analytics and gpsNotWorking = 1 to Firebase.
     */
    public static void logDrivingDetected(Context context, Boolean GPSnotWorking) {

        Analytics.getInstance(context)
                .logEvent("Driving Dectected by GoogleActivity", new AnalyticsEvent()
                        .put("Time Detected At",new Date().getTime())
                        .put("Is GPS Enabled",!GPSnotWorking)
                );


        Bundle bundle = new Bundle();
        int GPS = 0;
        if(GPSnotWorking){
            GPS = 1;
        }
        bundle.putInt("gpsNotWorking",GPS);
        logFirebaseEvent(getFirebaseAnalytics(context),"PreDataBeforeDriveStart",bundle);

    }

    /**
     * Every Boolean parameter is unboxed, both for the Analytics event and for the 1/0 ints, so
     * none may be null. The Firebase copy turns GPS into GPS_Enabled, which is 1 when
     * gpsNotWorking is false.
     */
    public static void logDriveModeStarted(Context context,Float averageVel, int batteryLevel, Boolean isCabService,
                                           Boolean isInternetAvailable, String tripId, Boolean isChatbotOn,
                                           Boolean isCallHandlingOn, Boolean gpsNotWorking, float countOfInVehicle,
                                           float countOfBicycle, float avgConfidenceOfVehicle, float avgConfidenceOfBicycle) {

        Analytics.getInstance(context)
                .logEvent("Drive Mode Started", new AnalyticsEvent()
                                .put("TripID",tripId)
                                .put("Average velocity",averageVel)
                                .put("Battery level",batteryLevel)
                                .put("IsCabService",isCabService)
                                .put("IsInternetAvailable",isInternetAvailable)
                                .put("IsChatbotOn",isChatbotOn)
                                .put("IsCallHandlingOn",isCallHandlingOn)
                                .put("GPS Enabled",!gpsNotWorking)
                                .put("COUNT OF IN_VEHICLE",countOfInVehicle)
                                .put("COUNT OF ON_BICYCLE",countOfBicycle)
                                .put("AVG_CONFIDENCE OF IN_VEHICLE",avgConfidenceOfVehicle)
                                .put("AVG_CONFIDENCE OF ON_BICYCLE",avgConfidenceOfBicycle)
                );
        Bundle bundle = new Bundle();
        bundle.putString("TripID", tripId);
        bundle.putFloat("Average_velocity", averageVel);
        bundle.putInt("Battery_level", batteryLevel);
        bundle.putInt("IsCabService", isCabService ? 1 :0);
        bundle.putInt("IsInternetAvailable",isInternetAvailable ? 1 : 0);
        bundle.putInt("IsChatbotOn", isChatbotOn ? 1 : 0);
        bundle.putInt("IsCallHandlingOn", isCallHandlingOn ? 1 : 0);
        bundle.putInt("GPS_Enabled",!gpsNotWorking ? 1 : 0);
        bundle.putFloat("COUNT_OF_IN_VEHICLE", countOfInVehicle);
        bundle.putFloat("COUNT_OF_ON_BICYCLE",countOfBicycle);
        bundle.putFloat("AVG_CONFIDENCE_OF_IN_VEHICLE",avgConfidenceOfVehicle);
        bundle.putFloat("AVG_CONFIDENCE_OF_ON_BICYCLE",avgConfidenceOfBicycle);

        logFirebaseEvent(getFirebaseAnalytics(context),"DriveStartData",bundle);

    }

    /**
     * Shows a dialog that cannot be cancelled, so it stays open until dismissDialog is called. It
     * is stored in the shared dialog field, replacing any earlier one.
     */
    public static void showProgressDialog(Context context, String message) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.progress_dialog_layout, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        TextView msg = (TextView) dialogView.findViewById(R.id.progressDialog_textview);

        // The image turns a full circle about its own centre every 4 seconds, at constant speed
        // and without end.
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(4000);//values in msec
        ra.setRepeatCount(Animation.INFINITE);
        ra.setRepeatMode(RotateAnimation.RESTART);
        ra.setInterpolator(new LinearInterpolator());
        ImageView rotate = (ImageView) dialogView.findViewById(R.id.base);
        msg.setText(message);
        rotate.startAnimation(ra);
        dialog.show();
    }

    /**
     * Sends the trip totals as given. The only derived value is unimportant messages, which is
     * totalMessages minus importantMessages clamped at zero: 10 total and 3 important give 7,
     * while 2 total and 5 important give 0.
     */
    public static void logTripExtraData(Context context,String tripId, int highestSpeedInTrip,
                                        int totalPhoneUsageTime, int totalCallTime,
                                        int totalScrollingTime, int totalTextingTime,int importantCalls,
                                        int unimportantCalls, int outgoingCalls, int importantMessages,
                                        int totalNotifications, int voiceMails, int totalMessages) {

        Analytics.getInstance(context)
                .logEvent("Trip Extra Data", new AnalyticsEvent()
                        .put("TripId",tripId)
                        .put("Highest Speed In Trip ",highestSpeedInTrip)
                        .put("Total Phone Usage time",totalPhoneUsageTime)
                        .put("Total Call time",totalCallTime)
                        .put("Total scrolling time",totalScrollingTime)
                        .put("Total texting time",totalTextingTime)
                        .put("Important Incoming Calls",importantCalls)
                        .put("Unimportant Incoming Calls",unimportantCalls)
                        .put("Outgoing Calls",outgoingCalls)
                        .put("Important messages",importantMessages)
                        .put("Unimportant message",totalMessages-importantMessages >=0?totalMessages-importantMessages:0)
                        .put("Voicemail",voiceMails)
                        .put("All Notifications",totalNotifications)
                );

        Bundle bundle = new Bundle();
        bundle.putString("TripId", tripId);
        bundle.putInt("Highest_Speed_In_Trip", highestSpeedInTrip);
        bundle.putInt("Total_Phone_Usage_time", totalPhoneUsageTime);
        bundle.putInt("Total_Call_Time",totalCallTime);
        bundle.putInt("Total_Scrolling_time",totalScrollingTime);
        bundle.putInt("Total_Texting_Time",totalTextingTime);
        bundle.putInt("Important_Incoming_Calls", importantCalls);
        bundle.putInt("Unimportant_Incoming_Calls",unimportantCalls);
        bundle.putInt("Outgoing_Calls",outgoingCalls);
        bundle.putInt("Important_Messages",importantMessages);
        bundle.putInt("Unimportant_Message", (totalMessages-importantMessages) >=0?(totalMessages-importantMessages):0);
        bundle.putInt("Voicemail",voiceMails);
        bundle.putInt("All_Notifications",totalNotifications);

        logFirebaseEvent(getFirebaseAnalytics(context),"TripExtraData",bundle);

    }

    /**
     * The Firebase copy goes out under the same event name as logDrivingDetected, so the two are
     * told apart only by their parameters. A null isFalseStart throws when it is unboxed.
     */
    public static void logFalseStart(Context context,String tripId,Boolean isFalseStart) {

        Analytics.getInstance(context)
                .logEvent("False Start Detection", new AnalyticsEvent()
                                .put("TripID",tripId)
                                .put("Is False Start",isFalseStart)
                );

        Bundle bundle = new Bundle();
        bundle.putString("TripID", tripId);
        bundle.putInt("Is_False_Start", isFalseStart ? 1 : 0);

        logFirebaseEvent(getFirebaseAnalytics(context),"PreDataBeforeDriveStart",bundle);
    }

    /**
     * The user UID is fetched from DatabaseHandler once for each sink. Every other value is passed
     * through as the caller's string, and null values are passed on as they are.
     */
    public static void logDriveAnalytics(Context context, String screen, String touch, String speed,
                                         String state,String tripId,String extra) {

        Analytics.getInstance(context)
                .logEvent("DRIVE_ANALYTICS", new AnalyticsEvent()
                                .put("Screen",screen)
                                .put("Touch",touch)
                                .put("Speed",speed)
                                .put("State",state)
                                .put("UID",DatabaseHandler.getInstance(context).getUserUid())
                                .put("Trip_Id",tripId)
                                .put("Extra",extra)
                );

        Bundle bundle = new Bundle();
        bundle.putString("Screen", screen);
        bundle.putString("Touch", touch);
        bundle.putString("Speed", speed);
        bundle.putString("State",state);
        bundle.putString("UID",DatabaseHandler.getInstance(context).getUserUid());
        bundle.putString("Trip_Id",tripId);
        bundle.putString("Extra",extra);

        logFirebaseEvent(getFirebaseAnalytics(context),"DRIVE_ANALYTICS",bundle);

    }

    /**
     * Times, speed, distance and the co-passenger flag arrive as preformatted strings and are sent
     * unchanged; battery level is the only number.
     */
    public static void logDriveModeEnd(Context context, String tripId, String startTime, String endTime,
                                       String averageSpeed, String distance, String isCopassenger, int batteryLevel) {

        Analytics.getInstance(context)
                .logEvent("Drive Mode End", new AnalyticsEvent()
                                .put("TripId",tripId)
                                .put("Start Time",startTime)
                                .put("End Time",endTime)
                                .put("Distance covered",distance)
                                .put("isCopassenger",isCopassenger)
                                .put("Average speed",averageSpeed)
                                .put("Battery level",batteryLevel));

        Bundle bundle = new Bundle();
        bundle.putString("TripId", tripId);
        bundle.putString("Start_Time",startTime);
        bundle.putString("End_Time",endTime);
        bundle.putString("Distance_covered",distance);
        bundle.putString("isCopassenger",isCopassenger);
        bundle.putString("Average_speed",averageSpeed);
        bundle.putInt("Battery_level",batteryLevel);

        logFirebaseEvent(getFirebaseAnalytics(context),"DriveEndData",bundle);

    }

    /**
     * Expects permission names as keys and Integer results as values, where 0 counts as "Granted"
     * and anything else as "Denied"; a value of another type throws ClassCastException. The loop
     * removes each entry, so the caller's map is empty when this returns.
     */
    public static void logPermissions(Context context,HashMap permissions) {

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Iterator it = permissions.entrySet().iterator();
        String permission;
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            writeLog("CommonMethods",(pair.getKey() + " = " + pair.getValue()));
        // Keeps the text after the last dot, so "android.permission.CAMERA" becomes "CAMERA". A
        // key without a dot is kept whole, because lastIndexOf returns -1 and substring(0) keeps
        // everything.
        permission = pair.getKey().toString().substring(pair.getKey().toString()
                        .lastIndexOf('.')+1).trim();

            // Permissions whose short name contains "SMS" are not set as Firebase user properties,
            // but they still reach the Analytics client below under their full key.
            if(!permission.contains("SMS")) {
                writeLog("CommonMethods","used:" + permission);

                    setFirebaseUserProperty(firebaseAnalytics,permission,(Integer)pair.getValue() == 0 ? "Granted" : "Denied");

            }
            Analytics.getInstance(context)
                    .identify(new UserProperties()
                            .put(pair.getKey().toString(),(Integer)pair.getValue() == 0 ? "Granted" : "Denied"));

            it.remove();
        }
    }

    /**
     * Sets the list's height to the sum of every row's measured height plus the dividers between
     * the rows, so the list can sit inside a scrolling parent without scrolling itself. Example:
     * three 40-pixel rows with 2-pixel dividers give 120 + 2 * 2 = 124. With zero rows the result
     * is minus one divider height.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            // A mode of 0 is MeasureSpec.UNSPECIFIED, so rows are measured without a width or
            // height limit. The list's current width is carried only as the size.
            int widhtSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),0 );
            int totalHeight = 0;
            View view = null;

            for (int i = 0; i < listAdapter.getCount(); i++) {
                // Passes the previous row view back as the convertView, so the adapter can reuse
                // one view for all measurements.
                view = listAdapter.getView(i, view, listView);

                if (i == 0) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(widhtSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                view.measure(widhtSpec, 0);
                totalHeight += view.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * Sends the event only when an instance is given; with null the call does nothing.
     */
    public static void logFirebaseEvent(FirebaseAnalytics firebaseAnalytics,String event, Bundle bundle) {

        if(firebaseAnalytics!=null){
            firebaseAnalytics.logEvent(event, bundle);
        }
    }

    public static void setFirebaseUserProperty(FirebaseAnalytics firebaseAnalytics,String property, String value) {
        if(firebaseAnalytics!=null){
            firebaseAnalytics.setUserProperty(property,value);

        }
    }

    /**
     * Writes each line as the current Date's toString, then the tag, then the text, joined by
     * colons. The date text itself also contains colons.
     */
    public static void writeLog(String className,String text) {
        FileLogger.writeLog(new Date()+":"+className+":"+text);
    }

    /**
     * Returns true when the active network is connected or still connecting. Returns false when
     * there is no active network or when anything in the lookup throws.
     */
    public static boolean isInternetAvailable(Context context){
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
                return true;
            }
            else{
                return false;
            }
        }
        catch(Exception e){
            return false;
        }

    }

    /**
     * Matches the service by its fully qualified class name against the running services reported
     * by ActivityManager; from Android 8 that list is limited to the caller's own services. The
     * log lines also record the matching service's crash count.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)ApplicationClass.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                writeLog("CommonMethods",service.service.getClassName() + " service is running");
                writeLog("CommonMethods","Crash count +  "+service.service.getClassName()+ service.crashCount);
                return true;
            }
        }
        writeLog("CommonMethods","Sensor service not running");
        return false;
    }

    public static boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Returns 0, 90, 180 or 270 from the file's EXIF tag. If the result is 0, it falls back to the
     * MediaStore orientation column, whose value is returned as stored.
     */
    public static int getImageOrientation(Uri imageUri, Context context) {
        int rotate = 0;
        ExifInterface ei = null;
        try {
            // A null path, or an IOException while reading EXIF, leaves ei null, which is treated
            // as ORIENTATION_NORMAL.
            String path = getRealPathFromUri(imageUri, context);
            if (path != null)
                ei = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = ei == null ? ExifInterface.ORIENTATION_NORMAL : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        // Flip and transpose EXIF values match no case, so they leave rotate at 0 and also lead to
        // the MediaStore query.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }
        if (rotate == 0) {
            Cursor c = context.getContentResolver().query(imageUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            // The column value is used only when the query returns exactly one row; otherwise the
            // row count is logged and 0 is kept.
            if (c.getCount() != 1) {
               writeLog("CommonMethods","count " + c.getCount());
            } else {
                c.moveToFirst();
                rotate = c.getInt(0);
            }
            c.close();
        }
        return rotate;

    }
    /**
     * Returns "_new" followed by the current epoch milliseconds. Two calls within the same
     * millisecond return the same name.
     */
    public static String generateUniqueName() {
        Date date = new Date();
        long millis = date.getTime();
        return "_new"+millis;

    }

    /**
     * Counts, for each of three package names, how many distinct senders in the trip have no row
     * marked important. The first pass builds a map from sender to flag, and the second pass
     * counts the senders whose flag is still false.
     */
    public static HashMap<String, Integer> getUnreadMessageCounts(String tripId) {
        List<VehicleInfo> chats = new ArrayList<>();

        chats = getChatList(DatabaseHandler.getInstance(ApplicationClass.getAppContext()),tripId);


        Iterator<VehicleInfo> it = chats.iterator();
        HashMap<String,Boolean> tempChats = new HashMap<>();
        while(it.hasNext()){
           VehicleInfo vehicle = it.next();

            String priority = vehicle.getUrgency();
            // A sender becomes true if any of its rows has a priority containing "I" or equal to
            // one of NotificationReceiver's default or fallback values. The third branch writes
            // false only for a sender that is not in the map yet, so false never overwrites true.
            // Example: rows (A,"N"), (A,"I"), (B,"N") leave A true and B false.
            if(priority.contains("I")){
                tempChats.put(vehicle.getVehicleColor(),true);
            }else if(priority.equals(NotificationReceiver.defaultPriority) || priority.equals(NotificationReceiver.fallbackSender) || priority.equals(NotificationReceiver.fallbackTitle) || priority.equals(NotificationReceiver.fallbackText)){
                tempChats.put(vehicle.getVehicleColor(),true);
            }else if(!tempChats.containsKey(vehicle.getVehicleColor())){
                tempChats.put(vehicle.getVehicleColor(),false);
            }

            it.remove();
        }
        HashMap<String,Integer> counts = new HashMap<>();
        // Each unflagged sender is counted under the first package name its sender text contains.
        // Senders that match none of the three are dropped, and a package name with no senders has
        // no key.
        for(String key : tempChats.keySet()){
            if(!tempChats.get(key)){
                if(key.contains("com.whatsapp")){
                    if(counts.containsKey("com.whatsapp")){
                        counts.put("com.whatsapp",counts.get("com.whatsapp")+1);
                    }else{
                        counts.put("com.whatsapp",1);
                    }
                }else if(key.contains("com.facebook.orca")){
                    if(counts.containsKey("com.facebook.orca")){
                        counts.put("com.facebook.orca",counts.get("com.facebook.orca")+1);
                    }else{
                        counts.put("com.facebook.orca",1);
                    }
                }else if(key.contains("org.telegram.messenger")){
                    if(counts.containsKey("org.telegram.messenger")){
                        counts.put("org.telegram.messenger",counts.get("org.telegram.messenger")+1);
                    }else{
                        counts.put("org.telegram.messenger",1);
                    }
                }
            }
        }
        return counts;
    }

    /**
     * Opens a dialog that cannot be cancelled, in the shared dialog field, for dismissDialog to
     * close. The font is loaded from assets on every call.
     */
    public static void showFetchingOtpDialog(Context context,String message) {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_box_fetching_otp, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/WorkSans-Regular.ttf");
        TextView msg = (TextView) dialogView.findViewById(R.id.progressDialog_textview);
        msg.setTypeface(typeface);
        ImageButton rotate = (ImageButton) dialogView.findViewById(R.id.base);
        // The progress icon is shown only when the message equals "Resending OTP" with case
        // ignored; any other message gets the timer icon. Unlike showProgressDialog, no animation
        // is started.
        if(message.equalsIgnoreCase("Resending OTP"))  {
            rotate.setImageResource(R.mipmap.progress);
        }else{
            rotate.setImageResource(R.mipmap.timer);
        }
        msg.setText(message);

        dialog.show();
    }
    /**
     * Stricter than isInternetAvailable: a network that is still connecting does not count, and
     * the active network must be of the Wi-Fi type. Any exception gives false.
     */
    public static boolean isWifiConnected(Context context) {

        boolean isWiFi = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isWiFi = activeNetwork != null && activeNetwork.isConnected() &&
                    activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            writeLog("CommonMethods","Wifi is connected:" + isWiFi);
            }catch (Exception e){
            isWiFi = false;
        }

        return isWiFi;
    }

    public static String getDeviceManufacturer() {
        String deviceManufacturer = Build.MANUFACTURER;
        writeLog("CommonMethods","deviceManufacturer :"+deviceManufacturer);
        return deviceManufacturer;
    }

    /**
     * Returns the SSID exactly as WifiInfo reports it, so a name that can be decoded as UTF-8
     * comes back wrapped in double quotes.
     */
    public static String getWifiSsid(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        writeLog("CommonMethods","SSID = " + wifiInfo.getSSID());
        return ssid;

    }


    /**
     * Shares the first pass with getUnreadMessageCounts, but all three branches store true here.
     * Every distinct sender is therefore counted, and a fourth package name is matched as well.
     * Example: three senders, two containing one package name and one containing none, give that
     * name a count of 2.
     */
    public static HashMap getActiveMessageCounts(String tripId) {
        List<VehicleInfo> chats = new ArrayList<>();

        chats = getChatList(DatabaseHandler.getInstance(ApplicationClass.getAppContext()),tripId);


        Iterator<VehicleInfo> it = chats.iterator();
        HashMap<String,Boolean> tempChats = new HashMap<>();
        while(it.hasNext()){
            VehicleInfo vehicle = it.next();

            String priority = vehicle.getUrgency();
            if(priority.contains("I")){
                tempChats.put(vehicle.getVehicleColor(),true);
            }else if(priority.equals(NotificationReceiver.defaultPriority) || priority.equals(NotificationReceiver.fallbackSender) || priority.equals(NotificationReceiver.fallbackTitle) || priority.equals(NotificationReceiver.fallbackText)){
                tempChats.put(vehicle.getVehicleColor(),true);
            }else if(!tempChats.containsKey(vehicle.getVehicleColor())){
                tempChats.put(vehicle.getVehicleColor(),true);
            }

            it.remove();
        }
        HashMap<String,Integer> counts = new HashMap<>();
        for(String key : tempChats.keySet()){
            if(tempChats.get(key)){
                if(key.contains("com.whatsapp")){
                    if(counts.containsKey("com.whatsapp")){
                        counts.put("com.whatsapp",counts.get("com.whatsapp")+1);
                    }else{
                        counts.put("com.whatsapp",1);
                    }
                }else if(key.contains("com.facebook.orca")){
                    if(counts.containsKey("com.facebook.orca")){
                        counts.put("com.facebook.orca",counts.get("com.facebook.orca")+1);
                    }else{
                        counts.put("com.facebook.orca",1);
                    }
                }else if(key.contains("org.telegram.messenger")){
                    if(counts.containsKey("org.telegram.messenger")){
                        counts.put("org.telegram.messenger",counts.get("org.telegram.messenger")+1);
                    }else{
                        counts.put("org.telegram.messenger",1);
                    }
                }else if(key.contains("com.android.mms")){
                    if(counts.containsKey("com.android.mms")){
                        counts.put("com.android.mms",counts.get("com.android.mms")+1);
                    }else{
                        counts.put("com.android.mms",1);
                    }
                }
            }
        }
        return counts;
    }

    /**
     * The Analytics client gets the screen name unchanged. Firebase gets an event named with its
     * spaces replaced by underscores, so "Home Screen" becomes "Home_Screen", and the event
     * carries the current time in milliseconds.
     */
    public static void logAnalyticsEvent(Context context, String screenNumber) {

        Analytics.getInstance(context).trackScreen(screenNumber);

        Bundle InitialScreen = new Bundle();
        InitialScreen.putLong("Time_of_Event", new Date().getTime());

        String screenNumberReplaced = screenNumber.replace(" ","_").trim();
        logFirebaseEvent(getFirebaseAnalytics(context),screenNumberReplaced,InitialScreen);

    }

    /**
     * Every log* method goes through this lookup, which returns the shared FirebaseAnalytics
     * instance for the context's app.
     */
    public static FirebaseAnalytics getFirebaseAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    public static String getNetworkType(Context context){
            TelephonyManager teleMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkType = null;
            // Stays null if the lookup throws. Any unlisted type gives "notFound".
            try {
                int type = teleMan.getNetworkType();
                writeLog("CommonMethods","networkType :"+type);
                // 1xRTT, CDMA, EDGE, GPRS and iDEN map to "2G". The EV-DO, HSPA, HSDPA, HSUPA,
                // HSPA+, UMTS and eHRPD types map to "3G", LTE maps to "4G", and GSM is reported
                // as "GSM" rather than "2G".
                switch (type) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        networkType = "GSM";
                        break;
                    default:
                        networkType = "notFound";
                }
            } catch (Exception e) {
            }
            return networkType;
    }

}
