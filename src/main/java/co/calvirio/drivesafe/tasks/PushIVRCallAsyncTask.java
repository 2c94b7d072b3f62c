/*
 * Sends one IVR call record to the push-call service in the background and hands the success flag
 * to a listener on the main thread. insertCallDetails2 returns false when the call fails with an
 * IOException, and otherwise returns the server's success value.
 */
package co.calvirio.drivesafe.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.utils.CommonMethods;

import ids.life.pushCallData.PushCallData;
import ids.life.pushCallData.model.IVRCallDetailsBean;

import java.io.IOException;
import java.util.Date;

public class PushIVRCallAsyncTask extends AsyncTask<Pair<Context, IVRCallDetailsBean>,Void,Boolean> {

    private final String tag = "PushIVRCallAsyncTask";

    private Context context;
    private PushCallData pushCallData = null;
    /**
     * Must be assigned before the task finishes, because reportResult calls it without a null
     * check.
     */
    public PushResultListener listener = null;

    protected Boolean insertCallDetails2(Pair<Context, IVRCallDetailsBean>... params) {
        Boolean result = false;
        // Only the first pair is read; its context is kept in a field.
        context = params[0].first;
        IVRCallDetailsBean ivrCallDetailsBean = params[0].second;
        try {
            result = ApplicationClass.getPushCallApi().insertCallDetails(ivrCallDetailsBean).execute().getSuccess();

        } catch (IOException e) {
            CommonMethods.writeLog(tag, "E.Message: " + e.getLocalizedMessage());
        }
        return result;
    }

    protected void reportResult(Boolean result) {
        CommonMethods.writeLog(tag, "IVR Call Push Result: " + result);
        CommonMethods.writeLog(tag, " response from server at: "+ new Date());
        listener.onPushResult(result);

    }

    @Override
    protected Boolean doInBackground(Pair<Context, IVRCallDetailsBean>[] params) {
        return insertCallDetails2(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        reportResult(result);
    }
}
