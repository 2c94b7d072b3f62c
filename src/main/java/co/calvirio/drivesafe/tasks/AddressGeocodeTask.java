/*
 * Reverse-geocodes each latitude/longitude position and stores every result as a row through
 * DatabaseHandler.addSpeedLocation. doInBackground reads the latitude from the message body and
 * the longitude from the sender. It sets date and key to the same text, the address lines when the
 * lookup works and raw coordinates when it doesn't, and starred marks whether it worked.
 * onPostExecute runs on the UI thread only after every position has been handled, and then sends
 * the "LOADING" broadcast.
 */
package co.calvirio.drivesafe.tasks;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.MessageInfo;

import java.io.IOException;
import java.util.List;

import static co.calvirio.drivesafe.utils.CommonMethods.writeLog;

/*Get the address of each position and store it
* Input: List of lat long positions
* Output: Full address saved to the database, then a LOADING broadcast*/
public class AddressGeocodeTask extends AsyncTask<List<MessageInfo>,Void, Void> {

    /**
     * The context is used both for the Geocoder and for sending the broadcast in onPostExecute.
     */
    Context context;
    DatabaseHandler session = null;
    private static final String logTag = AddressGeocodeTask.class.getSimpleName();

    public AddressGeocodeTask(Context context) {
        this.context = context;
        // The DatabaseHandler is taken once in the constructor and reused for every row written in
        // doInBackground.
        session = DatabaseHandler.getInstance(context);
    }

    /*get the address in background*/
    @Override
    protected Void doInBackground(List<MessageInfo>... lList) {

        List<MessageInfo> allLoc = lList[0];
        Geocoder mGeoc = new Geocoder(context);

        // Only the first list passed to execute is processed; positions are handled one at a time,
        // in list order.
        for(int i=0; i< allLoc.size(); i++) {
            MessageInfo info = allLoc.get(i);
            try {
                // maxResults is 1, so each position gives at most one Address; an empty list
                // stores nothing for that position.
                List<Address> addresses = mGeoc.getFromLocation(Double.parseDouble(info.getBody()),
                        Double.parseDouble(info.getSender()), 1);

                // A null result skips the position without writing a row, unlike the IOException
                // path below.
                if (addresses == null) {
                    continue;
                }
                for(Address address:addresses){
                    writeLog(logTag,"Address  : "+address.toString());
                    writeLog(logTag,"AddLine 1:"+address.getAddressLine(0));
                    writeLog(logTag,"AddLine 2:"+address.getAddressLine(1));
                    writeLog(logTag,"AddLine 3:"+address.getAddressLine(2));
                    writeLog(logTag,"AddLine 4:"+address.getAddressLine(3));
                    writeLog(logTag,"getAdminArea:"+address.getAdminArea());
                    writeLog(logTag,"getCountryCode:"+address.getCountryCode());
                    writeLog(logTag,"getCountryName:"+address.getCountryName());
                    writeLog(logTag,"getFeatureName:"+address.getFeatureName());
                    writeLog(logTag,"getPostalCode:"+address.getPostalCode());
                    writeLog(logTag,"getPremises:"+address.getPremises());
                    writeLog(logTag,"getSubAdminArea:"+address.getSubAdminArea());
                    writeLog(logTag, "getSubLocality:" + address.getSubLocality());
                    writeLog(logTag, "getThoroughfare:" + address.getThoroughfare());
                    // A successful lookup is flagged starred before the text is built.
                    info.setStarred(true);
                    StringBuilder sb  = new StringBuilder();
                    // With no first address line, the Address's own coordinates are used, e.g.
                    // 12.5 and 7.25 give "12.5,7.25".
                    if (address.getAddressLine(0) == null) {
                        sb.append(String.valueOf(address.getLatitude()) + "," + String.valueOf(address.getLongitude()));
                        info.setDate(sb.toString());
                        info.setKey(sb.toString());
                    }
                    else {
                        // Only the first two lines are kept, e.g. lines "Main St" and
                        // "Springfield" give "Main St,Springfield".
                        sb.append(address.getAddressLine(0));
                        if (address.getAddressLine(1) != null) {
                            sb.append("," + address.getAddressLine(1));
                        }
                        info.setDate(sb.toString());
                        info.setKey(sb.toString());
                    }
                    session.addSpeedLocation(info);
                }
            } catch (IOException e) {
                // A failed lookup still stores a row, with the original body and sender text
                // joined by a comma and starred set to false.
                StringBuilder sb = new StringBuilder();
                sb.append(info.getBody() + "," + info.getSender());
                info.setDate(sb.toString());
                info.setKey(sb.toString());
                info.setStarred(false);
                session.addSpeedLocation(info);
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        writeLog(logTag,"sending broadcast");
        // Registered receivers listen for the "LOADING" action to know the rows are written.
        Intent localIntent = new Intent("LOADING");
        context.sendBroadcast(localIntent);
    }
}
