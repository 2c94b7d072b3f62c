package co.calvirio.drivesafe.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import co.calvirio.drivesafe.ApplicationClass;

import ids.life.getUserData.model.IVRNumberBean;

import java.io.IOException;
import java.util.List;

import static co.calvirio.drivesafe.utils.CommonMethods.writeLog;

/*This task is called to fetch the IVR numbers*/
public class IvrNumbersFetchTask extends AsyncTask<Pair<Context,String>,Integer, List<IVRNumberBean>> {
    public DataCallback listener=null;
    private Context context;
    private final String taskName = "GetIVRNumbers";


/*This gets the numbers from the getUserData webservice
* */
    @Override
    protected List<IVRNumberBean> doInBackground(Pair<Context, String>... pair) {
        context = pair[0].first;
        String appId = pair[0].second;
        List<IVRNumberBean> phoneNumbers = null;
        try {
            phoneNumbers = ApplicationClass.getUserDataApi().getIVRnumbers().execute().getItems();
        } catch (IOException e) {
            writeLog(taskName, "E.Message: " + e.getLocalizedMessage());
        }
        return phoneNumbers;
    }

    @Override
    /*post the result from object received from the WebService
    * Caller should implement the callback for this receiving the onIvrNumbersReceived
    * */
    protected void onPostExecute(List<IVRNumberBean> ivrNumbers) {
        super.onPostExecute(ivrNumbers);
        listener.onIvrNumbersReceived(ivrNumbers);
    }
}
