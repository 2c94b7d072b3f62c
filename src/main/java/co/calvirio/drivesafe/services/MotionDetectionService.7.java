package co.calvirio.drivesafe.services;

import android.Manifest;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import co.calvirio.drivesafe.activity.CircularBuffer;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.SpeedLocation;
import co.calvirio.drivesafe.activity.VehicleInfo;
import co.calvirio.drivesafe.tasks.UserDataTask;
import co.calvirio.drivesafe.tasks.SendTripDataAsyncTask;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.PushResultListener;
import co.calvirio.drivesafe.tasks.LogUploadTask;
import co.calvirio.drivesafe.chatbot.NotificationReceiver;
import co.calvirio.drivesafe.overlay.SummaryScreen;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationRequest;

import ids.life.getUserData.model.IVRNumberBean;
import ids.life.pushCallData.model.IVRCallDetailsBean;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Foreground trip service: tracks sensors and location, classifies stops against saved places,
 * builds the trip summary and chains the post-trip upload tasks through onRequestFinished.
 */
public class MotionDetectionService  extends Service implements SensorEventListener, DataCallback,PushResultListener{

    private static final String logTag = MotionDetectionService.class.getSimpleName();
    private SensorManager sensorManager;

    /**
     * Task keys passed to runAsyncTask; onRequestFinished uses them to chain the trip data send
     * and then the data file upload.
     */
    private static String sendTripDataTask = "ASYNC_SENDTRIPDATA";
    private static String uploadDataFileTask = "ASYNC_UPLOADDATAFILE";


    private String[] historyBuffer;

    protected LocationRequest locationRequest;
    String lastNumber;
    String callerNumber;
    boolean isBound;

    int activityLevel;

    DatabaseHandler tripDatabase;

    IVRCallDetailsBean ivrCallDetails;

    CircularBuffer circularBuffer;

    Location firstLocation;
    Location endLocation;
    Date finalStopDate;

    String ivrNumber = "";
    String ivrNumber2 = "";
    String ivrNumber3 = "";
    String accDataFilePrefix = "Acc_Data_";
    boolean accDataLogging = false;
    Boolean coPassenger = false;
    Context context = this;

    // Status of driving
    private String driveState="Not Driving";


    /**
     * When true, configureLocationRequest asks for slower, balanced-power updates, and the trip
     * end skips unmuting and the summary notification.
     */
    private Boolean highAccuracy=false;

    /**
     * Decides how phone numbers are rewritten in toLocalNumber and toInternationalNumber; "IN"
     * strips a three-character prefix.
     */
    private String countryCode="IN";


    /**
     * Device profile values set by detectSensors: 0 with no linear accelerometer, 2 with the full
     * sensor set, 1 otherwise.
     */
    int activityLevelLow =0;
    int activityLevelMid=1;
    int activityLevelHigh=2;


    Boolean safeToFinish = false;
    Messenger serviceMessenger = null;

    int ivrCallCount = 0;
    public HashMap<String, Integer> activityCounts = new HashMap<>();
    public HashMap<String, Integer> activityConfidences = new HashMap<>();



    /**
     * Counts the trip's calls, voicemails, messages and app notifications, and logs them with the
     * driving scores through logTripExtraData. It empties SummaryScreen.pendingNotifications as a
     * side effect.
     */
    public void saveTripSummary(String tripId, int sScore, int rapidAcc, int stopCount, int rapidDec, int overSpeedingCount)
    {
        String phoneNumber_;

        int numberOfCalls_incoming_important = 0;
        int numberOfCalls_incoming_nonImportant = 0;
        int numberOfCalls_outgoing_important = 0;
        int numberOfMessages = 0;
        int numberOfNotifications = 0;
        int numberOfVoicemails = 0;


        int numberOfNotifications_facebook = 0;
        int numberOfNotifications_mail = 0;
        int numberOfNotifications_whatsapp = 0;
        int numberOfNotifications_telegram = 0;

        String phoneNumber_database;

        {
            Cursor c = tripDatabase.getImportantCalls(tripId);
            String name;
            String callType;
            if (c.moveToFirst()) {
                do {
                    phoneNumber_database = c.getString(c.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
                    name = PhoneUtils.getInstance(MotionDetectionService.this).getContactNameByNumber(phoneNumber_database);
                    callType = c.getString(c.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));
                    if (callType.equalsIgnoreCase("Incoming")) {
                        numberOfCalls_incoming_important++;

                    } else {
                        numberOfCalls_outgoing_important++;
                    }

                } while (c.moveToNext());
            }
            c.close();
        }

        {
            // Calls not marked important; incoming ones go to the non-important count.
            Cursor c = tripDatabase.getOtherCalls(tripId);


            if (c.moveToFirst()) {
                do {

                    phoneNumber_database = c.getString(c.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
                    String name = PhoneUtils.getInstance(MotionDetectionService.this).getContactNameByNumber(phoneNumber_database);
                    String callType = c.getString(c.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));

                    if (callType.equalsIgnoreCase("Incoming")) {
                        numberOfCalls_incoming_nonImportant++;
                    } else {
                        numberOfCalls_outgoing_important++;
                    }

                } while (c.moveToNext());
            }
            c.close();
        }



        {
            // Only the number of voicemail rows is used in the summary; sender and name are just
            // logged.
            Cursor c = tripDatabase.getVoicemails(tripId);
            String voicemailLink;

            if (c.moveToFirst()) {
                do {
                    numberOfVoicemails++;

                    phoneNumber_ = c.getString(c.getColumnIndex(DatabaseHandler.KEY_VOICEMAIL_SENDER));
                    voicemailLink = c.getString(c.getColumnIndex(DatabaseHandler.KEY_VOICEMAIL_LINK));

                    String name = PhoneUtils.getInstance(MotionDetectionService.this).getContactNameByNumber(phoneNumber_);

                    CommonMethods.writeLog(logTag, "name: " + name);
                    CommonMethods.writeLog(logTag, "sender: " + phoneNumber_);
                } while (c.moveToNext());
            }
            c.close();
        }

        {
            Cursor c = tripDatabase.getMessages(tripId);


            // An empty cursor leaves the count at 0.
            if (c.moveToFirst()) {
                numberOfMessages = c.getCount();
            }

            c.close();
        }

        {

            Cursor c = tripDatabase.getNotifications(tripId);

            // Package names are matched case-insensitively; any other sender app is not counted by
            // app.
            String senderApp = "";
            if (c.moveToFirst()) {
                do {
                    senderApp = c.getString(c.getColumnIndex(DatabaseHandler.KEY_NOTIFICATION_SENDERAPP));
                    if (senderApp.equalsIgnoreCase("com.whatsapp")) {
                        numberOfNotifications_whatsapp++;
                    } else if(senderApp.equalsIgnoreCase("com.google.android.gm")||
                            senderApp.equalsIgnoreCase("com.google.android.apps.inbox")){
                        numberOfNotifications_mail++;
                    } else if (senderApp.equalsIgnoreCase("com.facebook.orca")) {
                        numberOfNotifications_facebook++;
                    } else if (senderApp.equalsIgnoreCase("org.telegram.messenger")) {
                        numberOfNotifications_telegram++;
                    }

                } while (c.moveToNext());
            }

            c.close();


        }
        // This total includes the SMS count as well as the app notifications, e.g. 2 WhatsApp + 1
        // mail + 3 messages gives 6.
        numberOfNotifications = numberOfNotifications_facebook+ numberOfNotifications_mail+
        numberOfNotifications_whatsapp + numberOfMessages+ numberOfNotifications_telegram;

        int unreadMessages = 0;

        SummaryScreen.pendingNotifications = CommonMethods.getChatList(tripDatabase,tripId);// read for the current trip only
        // Read the size before the loop below, because iter.remove() empties the shared list.
        int tripSummaryNotificationSize = SummaryScreen.pendingNotifications.size();

        Iterator<VehicleInfo> iter = SummaryScreen.pendingNotifications.iterator();
        String senderCode_;

        while (iter.hasNext()) {
            senderCode_ = iter.next().getSenderCode();

            // A sender code containing "I", or equal to one of the four listed codes, counts as
            // unread; every other entry is only logged.
            if(senderCode_.contains("I"))
            {
                unreadMessages++;

            }else if(senderCode_.equals(NotificationReceiver.SENDER_CS)
                    ||senderCode_.equals(NotificationReceiver.SENDER_CE)
                    ||senderCode_.equals(NotificationReceiver.SENDER_L4)
                    ||senderCode_.equals(NotificationReceiver.SENDER_L4_ALT))
            {
                unreadMessages++;

            }else{

                CommonMethods.writeLog(logTag,"Ignoring cs,ce and l4 messages");
            }
            // Each entry is removed whether or not it was counted, so pendingNotifications is
            // always empty after this loop.
            iter.remove();
        }
        CommonMethods.logTripExtraData(context, tripId
                , sScore, rapidAcc, stopCount, rapidDec,
                overSpeedingCount, numberOfCalls_incoming_important
                , numberOfCalls_incoming_nonImportant
                , numberOfCalls_outgoing_important
                , unreadMessages
                , numberOfNotifications,
                numberOfVoicemails, tripSummaryNotificationSize);
    }

    @Override
    public void onIvrNumbersReceived(List<IVRNumberBean> output)
    {
    }

    /**
     * Matches each trip stop to saved speed locations or stores it as a new one. The first stop
     * (counter 0) is the trip start; later stops are ends. The list must hold at least two
     * entries, since indexes 0 and 1 are read up front.
     */
    public void geocodeLocations(List<Location> completeStops, String tripid) {

        boolean type1 =  Geocoder.isPresent();
        CommonMethods.writeLog(logTag, "inside geocoder and if present"+type1);


        Geocoder geocoder = new Geocoder(this);


        if (completeStops.get(0)!= null &&completeStops.get(1)!= null) {
            float distanc = completeStops.get(0).distanceTo(completeStops.get(1));
            CommonMethods.writeLog(logTag,"distance between two points"+distanc);

            Iterator<Location> iter = completeStops.iterator();
            int counter = 0;
            // Set per saved row; only when it is 1 may a nearby saved row absorb this stop instead
            // of a new row being added.
            int bridgingCase = 0;// 1 means the saved location may be matched with this stop

            while (iter.hasNext()) {

                Location stop = iter.next();
                CommonMethods.writeLog(logTag,"latitude "+stop.getLatitude());
                CommonMethods.writeLog(logTag,"longitude "+stop.getLongitude());

                if (stop == null) {
                    return;
                }

                // Stays 1 unless a matching saved location within 100 m is found, in which case no
                // new row is written for this stop.
                int distanceFromAnyLocation_alreadyUserDefined_end = 1;// 1 means not present, 0 means present

                // A fresh cursor for every stop, so counters bumped for an earlier stop are
                // visible here.
                Cursor c = tripDatabase.getSpeedLocations();

                while (c.moveToNext()) {
                    Location savedLocation = new Location("");
                    String latitude = c.getString(c.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT));
                    String longitude = c.getString(c.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG));

                    savedLocation.setLatitude(Double.parseDouble(latitude));
                    savedLocation.setLongitude(Double.parseDouble(longitude));

                    int startLocation_from_database = c.getInt(c.getColumnIndex(DatabaseHandler.KEY_START_LOC));
                    CommonMethods.writeLog(logTag,"start location true? "+startLocation_from_database);
                    int locationCounter = c.getInt(c.getColumnIndex(DatabaseHandler.KEY_LOCATION_COUNTER));


                    // only a saved location of the same kind (start or end) as this stop counts as a match
                    if(counter==1)
                    {
                        if(startLocation_from_database == 0)
                        {
                            bridgingCase = 1;

                        }else
                        {
                            bridgingCase = 0;
                        }

                    }else if(counter==0)
                    {
                        if(startLocation_from_database == 1)
                        {
                            bridgingCase = 1;

                        }else
                        {
                            bridgingCase = 0;
                        }

                    }


                    float distance = stop.distanceTo(savedLocation);

                    // The first qualifying row within 100 m gets its counter raised by one, and
                    // the scan stops there.
                    if (distance < 100 && bridgingCase == 1) {
                        int id_speed = c.getInt(c.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_ID));
                        int locationCounter_user_defined = c.getInt(c.getColumnIndex(DatabaseHandler.KEY_LOCATION_COUNTER));
                        tripDatabase.updateLocationCounter(id_speed, locationCounter_user_defined + 1, tripid);


                        distanceFromAnyLocation_alreadyUserDefined_end = 0;
                        break;
                    }


                }
                c.close();

                try {
                    // At most one address is asked for; an empty result adds no row for this stop.
                    Iterator<Address> iterator = geocoder.getFromLocation(stop.getLatitude(), stop.getLongitude(), 1).iterator();

                    while (iterator.hasNext()) {
                        Address address = iterator.next();

                        CommonMethods.writeLog(logTag, "Address  : " + address.toString());
                        CommonMethods.writeLog(logTag,"AddLine 1:"+ address.getAddressLine(0));
                        CommonMethods.writeLog(logTag,"AddLine 2:"+ address.getAddressLine(1));
                        CommonMethods.writeLog(logTag,"AddLine 3:"+ address.getAddressLine(2));
                        CommonMethods.writeLog(logTag,"AddLine 4:"+ address.getAddressLine(3));
                        CommonMethods.writeLog(logTag,"getAdminArea:"+ address.getAdminArea());
                        CommonMethods.writeLog(logTag,"getCountryCode:"+ address.getCountryCode());
                        CommonMethods.writeLog(logTag,"getCountryName:"+ address.getCountryName());
                        CommonMethods.writeLog(logTag,"getFeatureName:"+ address.getFeatureName());
                        CommonMethods.writeLog(logTag,"getPostalCode:"+ address.getPostalCode());
                        CommonMethods.writeLog(logTag,"getPremises:"+ address.getPremises());
                        CommonMethods.writeLog(logTag,"getSubAdminArea:"+ address.getSubAdminArea());
                        CommonMethods.writeLog(logTag,"getSubLocality:"+ address.getSubLocality());
                        CommonMethods.writeLog(logTag,"getThoroughfare:"+ address.getThoroughfare());



                        // New row: start flag from the stop's position, the stop's raw
                        // coordinates, not user-defined, counter 1, marked geocoded.
                        SpeedLocation loc = new SpeedLocation();
                        if (distanceFromAnyLocation_alreadyUserDefined_end == 1) {
                            CommonMethods.writeLog(logTag,"new speed_loc creation");

                            if (counter == 0) {
                                loc.setStartLocation(true);
                            } else {

                                loc.setStartLocation(false);
                            }
                            loc.setLatitude(String.valueOf(stop.getLatitude()));
                            loc.setLongitude(String.valueOf(stop.getLongitude()));

                            loc.setUserDefined(false);
                            loc.setTripId(tripid);
                            loc.setLocationCounter(1);
                            loc.setGeocoded(Boolean.valueOf(true));
                            StringBuilder locationName = new StringBuilder();
                            boolean notPredefined = true;

                            // A user-defined saved place within 100 m gives its own name to the
                            // new row in place of the geocoded address.
                            Cursor predefinedCursor = tripDatabase.getSpeedLocations();

                            while (predefinedCursor.moveToNext()) {
                                Location savedLocation = new Location("");
                                String latitude = predefinedCursor.getString(predefinedCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT));
                                String longitude = predefinedCursor.getString(predefinedCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG));

                                savedLocation.setLatitude(Double.parseDouble(latitude));
                                savedLocation.setLongitude(Double.parseDouble(longitude));

                                float distance = stop.distanceTo(savedLocation);

                                if (distance < 100) {
                                    int user_defined = predefinedCursor.getInt(predefinedCursor.getColumnIndex(DatabaseHandler.KEY_USER_DEFINED));

                                    if (user_defined == 1) {
                                        locationName.append(predefinedCursor.getString(predefinedCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME)));
                                        loc.setLocationName(locationName.toString());
                                        loc.setAddress(locationName.toString());

                                        tripDatabase.addSpeedLocation(loc);

                                        notPredefined = false;
                                        break;
                                    }
                                }
                            }

                            predefinedCursor.close();



                            if(notPredefined) {
                                // With no first address line, the name and address fall back to
                                // "latitude,longitude"; continue skips the address-line path
                                // below.
                                if (address.getAddressLine(0) == null) {
                                    locationName.append(String.valueOf(address.getLatitude()) + "," + String.valueOf(address.getLongitude()));

                                    loc.setLocationName(locationName.toString());
                                    loc.setAddress(locationName.toString());

                                    tripDatabase.addSpeedLocation(loc);

                                    continue;
                                }

                                // Name is address line 0, plus ",line 1" when present.
                                locationName.append(address.getAddressLine(0));

                                if (address.getAddressLine(1) != null) {
                                    locationName.append("," + address.getAddressLine(1));
                                }

                                loc.setLocationName(locationName.toString());
                                loc.setAddress(locationName.toString());

                                tripDatabase.addSpeedLocation(loc);

                            }
                        }
                    }
                } catch (IOException e) {
                    // Geocoder failure: the same new row is still stored, named by the stop's
                    // coordinates and marked not geocoded.
                    CommonMethods.writeLog(logTag,"Geocoder nA");

                    SpeedLocation loc = new SpeedLocation();
                    if (distanceFromAnyLocation_alreadyUserDefined_end == 1) {
                        CommonMethods.writeLog(logTag,"new speed_loc creation");

                        if (counter == 0) {
                            loc.setStartLocation(true);
                        } else {

                            loc.setStartLocation(false);
                        }
                        loc.setLatitude(String.valueOf(stop.getLatitude()));
                        loc.setLongitude(String.valueOf(stop.getLongitude()));

                        loc.setUserDefined(false);
                        loc.setTripId(tripid);
                        loc.setLocationCounter(1);
                        loc.setGeocoded(Boolean.valueOf(false));

                        StringBuilder locationName = new StringBuilder();
                        locationName.append(String.valueOf(stop.getLatitude()) + "," + String.valueOf(stop.getLongitude()));

                        loc.setLocationName(locationName.toString());
                        loc.setAddress(locationName.toString());

                        tripDatabase.addSpeedLocation(loc);

                    }

                    e.printStackTrace();
                }
                counter++;

            }
            // Cleared only when both of the first two stops are non-null; otherwise the method
            // returns early and these fields are kept.
            firstLocation = null;
            endLocation=null;
        }
    }


    @Override
    public void onPushResult(boolean result)
    {
        CommonMethods.writeLog(logTag,"Response from IVR PUSH:"+result);
        // A failed push resends the stored ivrCallDetails while ivrCallCount is below 4; a success
        // resets the count to 0.
        if(!result)
        {
            if(ivrCallCount<4)
            {
                sendIvrCallDetails(ivrCallDetails);

            }else
            {
                CommonMethods.writeLog(logTag,"Retried 3 times, time to go into fail safe mode");
            }
        }else
        {
            ivrCallCount = 0;

        }
    }

    /**
     * Inclusive at both ends: a candidate equal to start or end counts as between.
     */
    boolean isBetween(Date candidate, Date start, Date end) {
        return candidate.getTime() >= start.getTime()
                && candidate.getTime() <= end.getTime();
    }

    /*To create contacts*/
    public int createContact(String phoneNumber,String name){
        int rawContactInsertIndex;
        CommonMethods.writeLog(logTag, "inside createContact contact");

        Uri phoneLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(ivrNumber));

        Cursor c = context.getContentResolver().query(phoneLookupUri, new String[] { ContactsContract.PhoneLookup._ID },    null, null, null);

        if (c.moveToFirst())
        {
            CommonMethods.writeLog(logTag, "Contact Already there, not creating new one.");
            rawContactInsertIndex = 5555;
        }else
        {
            CommonMethods.writeLog(logTag, "creating contact");
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Taken before the first add, so it is the index the later inserts back-reference to reach
        // the new raw contact id.
        rawContactInsertIndex = ops.size();
            CommonMethods.writeLog(logTag, "rawContactInsertIndex:"+rawContactInsertIndex);

        // Null account type and name insert the raw contact without a sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());




        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name) // Name of the person

                .build());

        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        phoneNumber)
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        Integer.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)).build());

            ContentProviderResult[] res = null;

        // All three inserts go in one applyBatch call; exceptions are swallowed and the returned
        // index is the same either way.
        try {
            // We will do batch operation to insert all above data
             res = getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, ops);
            CommonMethods.writeLog(logTag, "res:"+res.toString());

        } catch (RemoteException exp) {
        } catch (OperationApplicationException exp) {
        }

            CommonMethods.writeLog(logTag, "outside create contact");
        }
            return rawContactInsertIndex;
    }

    /**
     * Returns only the minutes part of the gap, not total minutes: 3,723,000 ms (1 h 2 min 3 s)
     * gives 2. A null date gives 0.
     */
    public long getMinutesBetween2(Date d1, Date d2){
        long minutes=0;
        if(d1!=null&&d2!=null) {
            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            minutes =  diffMinutes;
            CommonMethods.writeLog(logTag,
                    "Minutes: "+minutes);
        }
        return minutes;
    }
    /**
     * Codes not listed return an empty string.
     */
    String getActivityName(int code)
    {
        String activity="";

        switch (code)
        {
            case DetectedActivity.IN_VEHICLE:
                activity = "IN_VEHICLE";
                break;

            case DetectedActivity.ON_BICYCLE:
                activity = "ON_BICYCLE";
                break;
            case DetectedActivity.STILL:
                activity = "STILL";
                break;
            case DetectedActivity.TILTING:
                activity = "TILTING";
                break;
            case DetectedActivity.ON_FOOT:
                activity = "ON_FOOT";
                break;
            case DetectedActivity.WALKING:
                activity = "WALKING";
                break;
            case DetectedActivity.RUNNING:
                activity = "RUNNING";
                break;
            case DetectedActivity.UNKNOWN:
                activity = "UNKNOWN";
                break;

        }

        return activity;
    }


    public void onContextAvailable(Context context)
    {

    }

    /**
     * Post-trip chain: safety score update, then trip data send, then data file upload; the log
     * upload's notify marks the service safe to finish.
     */
    @Override
    public void onRequestFinished(Object bean, String calledMethod) {

        if(calledMethod.equalsIgnoreCase(UserDataTask.REQUEST_UPDATE_SAFETY_SCORE)){

            CommonMethods.writeLog(logTag,"UPDATE_SAFETY_SCORE");
            runAsyncTask(sendTripDataTask);

        }else if(calledMethod.equalsIgnoreCase(LogUploadTask.notifyAction)){

            CommonMethods.writeLog(logTag, "safe to finish motionDetectionService");
            safeToFinish = true;
            finishIfSafe();


        }else if(calledMethod.equalsIgnoreCase(SendTripDataAsyncTask.notifyCompletedAction))
        {
            CommonMethods.writeLog(logTag, SendTripDataAsyncTask.notifyCompletedAction);

            //start upload Data File Task after the notify is complete

            runAsyncTask(uploadDataFileTask);

        }

    }

    //Sends the current state to the bound client
    public void sendStateToClient()
    {
        if(isBound) {
            Message msg = Message.obtain(null, 1);
            Bundle b = new Bundle();
            b.putString("currentState", driveState);
            b.putStringArray("locData", historyBuffer);
            msg.setData(b);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Ends the trip when this location is within 50 m of any saved speed location. The break makes
     * sure the end actions run at most once per call. A null location does nothing.
     */
    public void determineEndLocation(final Location thisLocation)
    {
        if(thisLocation != null)
        {
            Cursor c = tripDatabase.getSpeedLocations();

            CommonMethods.writeLog(logTag, "Size of locations: "+c.getCount());
            if (c.moveToFirst()) {
                do {
                    CommonMethods.writeLog(logTag, "Inside determineEndLocation");
                    float distance;
                    Location savedLocation = new Location("");

                    savedLocation.setLatitude(Double.parseDouble(c.getString(c.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT))));
                    savedLocation.setLongitude(Double.parseDouble(c.getString(c.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG))));

                    distance = savedLocation.distanceTo(thisLocation);

                    if (distance < 50) {
                        CommonMethods.writeLog(logTag, "Distance: " + distance);
                        CommonMethods.writeLog(logTag,"\nCALL HANDLING DISABLED and moved to final stop");

                        // Unmuting happens only when neither highAccuracy nor coPassenger is set.
                        if(!highAccuracy&&!coPassenger)
                            unMuteDevice();

                        driveState = "Final Stop";
                        sendSpeedToDriveMode();
                        finalStopDate= new Date();

                        sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION"));

                        if (coPassenger)
                            updateTripEndNotification("Keeping you safe even when you are the co-passenger.");
                        else {
                            updateTripEndNotification("Calculating your safety score. Hang tight!");

                        }


                        // The summary notification and clearing of the activity tallies likewise
                        // happen only when neither flag is set.
                        if(!highAccuracy)
                        {
                            if(!coPassenger) {

                                activityCounts.clear();
                                activityConfidences.clear();

                                populateNotificationData();
                                sendSummaryNotification("Your trip has ended. Tap to see your Trip Summary", this);


                            }

                        }
                        CommonMethods.writeLog(logTag,"dumping notification sent");


                        break;

                    }

                } while(c.moveToNext());
            }

            c.close();

        }
    }

    public void deleteCallLog(String phoneno_){


        // Deletes every call log row whose number equals phoneno_ exactly. Without WRITE_CALL_LOG
        // granted, the call does nothing.
        String strNumberFilter = "NUMBER=?";

        // erase the call log entries of this number
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            getContentResolver().delete(CallLog.Calls.CONTENT_URI, strNumberFilter, new String[] { phoneno_ });

        }
    }



    /**
     * For "IN" the first three characters are replaced with "0": "+919876543210" becomes
     * "09876543210". Other countries keep the number unchanged. Null or fewer than four characters
     * gives "".
     */
    public String toLocalNumber(String receivedNumber)
    {
        if(receivedNumber!=null&&receivedNumber.length()>=4) {
            if (countryCode.equalsIgnoreCase("IN")||countryCode.equalsIgnoreCase("in"))
               receivedNumber = "0"+receivedNumber.substring(3);

        }else
        {
            receivedNumber="";
        }
        return receivedNumber;

    }


    /**
     * highAccuracy true: 20 s interval, 10 s fastest, balanced power. False: 2 s interval, 1 s
     * fastest, high accuracy.
     */
    protected void configureLocationRequest() {
        locationRequest = new LocationRequest();

        if(highAccuracy) {
            locationRequest.setInterval(20000);
            locationRequest.setFastestInterval(10000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }else
        {
            locationRequest.setInterval(2000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
    }


    /**
     * Same "IN" rewrite as toLocalNumber; for other countries "+" is prepended, so "14155550100"
     * becomes "+14155550100". Null or fewer than four characters gives "".
     */
    public String toInternationalNumber(String receivedNumber)
    {
        if(receivedNumber!=null&&receivedNumber.length()>=4) {
            if (countryCode.equalsIgnoreCase("IN")||countryCode.equalsIgnoreCase("in"))
            {
                receivedNumber = "0" + receivedNumber.substring(3);

            }
                else
            {
                receivedNumber = "+" + receivedNumber;

            }


        }else
        {
            receivedNumber="";
        }
        return receivedNumber;

    }

    /**
     * Sets activityLevel from the sensors present. The plain accelerometer is only logged and does
     * not affect the level.
     */
    public void detectSensors() {

        boolean accelerometerExists = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        boolean linearAccelerometerExists = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null;
        boolean gravityExists = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null;
        boolean magenticFieldExists = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
        boolean rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;


        if (!linearAccelerometerExists) {
            activityLevel = activityLevelLow;
        } else if (linearAccelerometerExists && gravityExists && magenticFieldExists && rotationVector) {
            activityLevel = activityLevelHigh;
        } else {
            activityLevel = activityLevelMid;
        }

        CommonMethods.writeLog(logTag, "TYPE_ACCELEROMETER = " +accelerometerExists);
        CommonMethods.writeLog(logTag,"TYPE_LINEAR_ACCELERATION = " +linearAccelerometerExists);
        CommonMethods.writeLog(logTag,"TYPE_GRAVITY = " +gravityExists);
        CommonMethods.writeLog(logTag,"TYPE_MAGNETIC_FIELD = " +magenticFieldExists);
        CommonMethods.writeLog(logTag,"TYPE_ROTATION_VECTOR = " +rotationVector);

        CommonMethods.writeLog(logTag,"Device Profile = "+activityLevel);
    }

}
