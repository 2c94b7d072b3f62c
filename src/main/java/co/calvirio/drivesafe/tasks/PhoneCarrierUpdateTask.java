/*
 * Builds a PhoneCarrierBean from a ReportRecord and sends it, with the uid from the pair's second
 * value, through setPhoneCarrier. It returns the reply, or null when the call fails, and logs the
 * reply's success flag on the UI thread.
 */
package co.calvirio.drivesafe.tasks;

import android.os.AsyncTask;
import android.support.v4.util.Pair;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.activity.ReportRecord;

import ids.life.getUserData.model.PhoneCarrierBean;
import ids.life.getUserData.model.SuccessErrorObject;

import java.io.IOException;

import static co.calvirio.drivesafe.utils.CommonMethods.writeLog;

/*Send the phone carrier updates to the Webservice to store update the information*/
public class PhoneCarrierUpdateTask extends AsyncTask<Pair<ReportRecord,String>,Void, Object> {
    private final String taskName = "GetPhoneCarrier";

    @Override
    protected Object doInBackground(Pair<ReportRecord, String>... pair) {
        Object output = null;

        try {
            ReportRecord record = pair[0].first;
            String uid = pair[0].second;
            PhoneCarrierBean pcBean = new PhoneCarrierBean();
            writeLog(taskName,"Values :"+record.getTitle());
            // The ReportRecord fields carry other data here: title is the bean's uid, date the
            // carrier network, subtitle the SIM carrier, location the network type, status the
            // locale and reference the country ISO.
            pcBean.setUid(record.getTitle());
            pcBean.setCarrierNetwork(record.getDate());
            pcBean.setCarrierSim(record.getSubtitle());
            pcBean.setNetworkType(record.getLocation());
            pcBean.setLocale(record.getStatus());
            pcBean.setCountryISO(record.getReference());
            // If execute throws IOException, output stays null.
            output = ApplicationClass.getUserDataApi().setPhoneCarrier(uid,pcBean).execute();
        } catch (IOException e) {
            writeLog(taskName,"E.Message: " + e.getLocalizedMessage());
        }

        return output;
    }


  /*log the webservice's answer */
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A null result from a failed call logs nothing; otherwise the result is cast to
        // SuccessErrorObject to read its success flag.
        if (result !=null) {
            writeLog(taskName,"Output :"+((SuccessErrorObject) result).getSuccess());
        }
    }
}
