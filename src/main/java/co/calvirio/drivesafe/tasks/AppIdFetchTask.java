package co.calvirio.drivesafe.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import co.calvirio.drivesafe.ApplicationClass;

import java.io.IOException;

import static co.calvirio.drivesafe.utils.CommonMethods.writeLog;

/*This task is to get the app id from the server*/
public class AppIdFetchTask extends AsyncTask<Pair<Context,String>,Long, Long> {
    public DataCallback listener=null;
    private Context context;
    private final String taskName = "GetAppIdAsyncTask";

    @Override
    /*call the API to get the AppID*/
    protected Long doInBackground(Pair<Context, String>... pair) {
        context = pair[0].first;
        Long appId = null;

        try {
            appId = ApplicationClass.appIdApi.getId().execute().getData();
        } catch (IOException e) {
            writeLog(taskName,"E.Message: " + e.getLocalizedMessage());
        }

        return appId;
    }

    /*pass the appID to the listener*/
    @Override
    protected void onPostExecute(Long appId) {
        listener.onRequestFinished(appId,"APPID");
    }
}
