/*
 * Uploads one locally stored trip, along with the calls made during it, to the trip-details
 * service and marks it synced when the server accepts it. insertTripData runs in the background:
 * it reads the trip row and its call rows by trip id through DatabaseHandler, copies them into a
 * TripDetailBean and executes the insert with the stored session key. onPostExecute checks the
 * response, marks the trip synced on success, and in both outcomes notifies the listener when one
 * is set.
 */
package co.calvirio.drivesafe.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.utils.CommonMethods;

import ids.life.tripDetails.model.SuccessErrorObject;
import ids.life.tripDetails.model.TripCallsbean;
import ids.life.tripDetails.model.TripDetailBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendTripDataAsyncTask extends AsyncTask<Pair<Context, String>, Void, Object> {

    /**
     * Set during the background step and reused in onPostExecute to reach the database.
     */
    private Context context;
    private String tag = "SendTripDataAsyncTask";
    public DataCallback listener = null;
    /**
     * Sent as the request type in each listener notification; the object sent with it is always
     * null, so receivers learn only that the attempt ended.
     */
    public static String notifyCompletedAction = "NOTIFY_ASYNC_SENDTRIPDATA_COMPLETED";

    protected Object insertTripData(Pair<Context, String>... params) {
        Object result = null;
        context = params[0].first;
        String tripID = params[0].second;
        // One variable holds both cursors in turn, so the finally block can close whichever one is
        // still open if an exception interrupts either read.
        Cursor cursor = null;
        try {
            CommonMethods.writeLog(tag, "trip ID in request: " + tripID);
            TripDetailBean tripDetailBean = new TripDetailBean();
            cursor = DatabaseHandler.getInstance(context).getTripById(tripID);
            // If no row matches the id, the bean keeps its defaults and is still sent, together
            // with any calls found below.
            if (cursor.moveToFirst()) {
                tripDetailBean.setUid(DatabaseHandler.getInstance(context).getUserUid());
                CommonMethods.writeLog(tag, "UID: " + DatabaseHandler.getInstance(context).getUserUid());
                String startDate = cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_START_TIME));
                String endDate = cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_END_TIME));

                CommonMethods.writeLog(tag, "StartDateinLong = "+startDate);
                CommonMethods.writeLog(tag, "endDateinLong = "+endDate);

                // Times are stored as millisecond strings, and a null becomes 0, the start of the
                // Unix epoch. The Date is then turned into text in Date.toString's format and the
                // device's time zone, and that text is what the server receives.
                long startTime = Long.parseLong(startDate == null ? "0" : startDate);
                long endTime = Long.parseLong(endDate == null ? "0" : endDate);
                Date startDate1 = new Date(startTime);
                Date endDate1 = new Date(endTime);
                String startDatestring = String.valueOf(startDate1);
                String endDateString = String.valueOf(endDate1);

                CommonMethods.writeLog(tag, "startDate = "+startDatestring);
                CommonMethods.writeLog(tag, "endDate = "+endDateString);


                tripDetailBean.setAverageSpeed(cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_AVG_SPEED)));
                tripDetailBean.setEndLocation(cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_END_LOCATION)));
                tripDetailBean.setStartLocation(cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_START_LOCATION)));
                tripDetailBean.setStartTime(startDatestring);
                tripDetailBean.setEndTime(endDateString);
                // Duration and distance must be numeric strings; a null or malformed value throws,
                // and the catch then skips the upload.
                tripDetailBean.setTotalTime(Float.parseFloat(cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_DURATION))));
                tripDetailBean.setTotalDistance(Float.parseFloat(cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_DISTANCE))));
                tripDetailBean.setIdTripDetails(cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_ID)));
                // Stored as "Y" or "N" (MotionDetectionService's drive tag).
                tripDetailBean.setCopessanger("Y".equals(cursor.getString(cursor.getColumnIndex(DatabaseHandler.IS_COPASSENGER))));
                tripDetailBean.setSafetyScore(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE)));

            }
            // Closed before reuse so the trip cursor is not left open when the variable takes the
            // calls cursor.
            cursor.close();
            cursor = DatabaseHandler.getInstance(context).getCallsForTrip(tripID);

            List<TripCallsbean> callsbeanList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    TripCallsbean tripCallsbean = new TripCallsbean();
                    // Each call row becomes one TripCallsbean; an unparsable duration or speed
                    // stops the whole upload, not just that call.
                    tripCallsbean.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex(DatabaseHandler.CALL_DURATION))));
                    tripCallsbean.setSpeed(Float.parseFloat(cursor.getString(cursor.getColumnIndex(DatabaseHandler.SPEED))));
                    tripCallsbean.setTripId(cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_ID)));
                    tripCallsbean.setPhoneNumber(cursor.getString(cursor.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER)));
                    // A positive flag means important; zero or a negative value means not
                    // important.
                    tripCallsbean.setImportant(cursor.getInt(cursor.getColumnIndex(DatabaseHandler.IS_IMPORTANT)) > 0);
                    String incoming = cursor.getString(cursor.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));
                    // Only the word "incoming", in any letter case, counts as incoming; every
                    // other value is treated as outgoing.
                    if (incoming.equalsIgnoreCase("incoming"))
                        tripCallsbean.setIncominngOfOutgoing(true);
                    else
                        tripCallsbean.setIncominngOfOutgoing(false);
                    callsbeanList.add(tripCallsbean);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // When there are no calls, the list is left unset on the bean rather than sent empty.
            if (callsbeanList.size() > 0)
                tripDetailBean.setArrayCalls(callsbeanList);

            // The first request is only turned into a string for the log; the result comes from
            // executing a second, identical request.
            CommonMethods.writeLog(tag, "Trip Request: " + ApplicationClass.getTripDetailsApi().insertTripDetails(DatabaseHandler.getInstance(context).getSessionKey(), tripDetailBean).toString());
            result = ApplicationClass.getTripDetailsApi().insertTripDetails(DatabaseHandler.getInstance(context).getSessionKey(), tripDetailBean).execute();

        } catch (Exception e) {
            CommonMethods.writeLog(tag, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Pair<Context, String>[] params) {
        return insertTripData(params);
    }

    /**
     * Casting null succeeds in Java, so a null response still reaches the null branch below.
     */
    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        CommonMethods.writeLog(tag, "Result "+obj);
        SuccessErrorObject result = (SuccessErrorObject) obj;
        if (obj == null) {
            CommonMethods.writeLog(tag, "Trip Insert failed, will be tried later, could not connect ");
            if (listener != null)
                listener.onRequestFinished(null, notifyCompletedAction);
        } else {
            // On success, the id returned by the server names the trip to mark synced; on failure
            // the trip stays unsynced.
            boolean status = result.getSuccess();
            if (status) {
                String id = result.getId();
                DatabaseHandler.getInstance(context).markTripSynced(id);
            } else {
                CommonMethods.writeLog(tag, "Trip Insert failed, will be tried later ");
            }
            if (listener != null)
                listener.onRequestFinished(null, notifyCompletedAction);
        }
    }
}
