package co.calvirio.drivesafe.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import co.calvirio.drivesafe.utils.CloudStorageHelper;

import static co.calvirio.drivesafe.utils.CommonMethods.writeLog;

/*This task downloads the voice mail.
* Input: Name of the callback record to download
* Output: The callback record in the folder calvirio folder under
* Android/data/package name /files
* */
public class VoicemailDownloadTask extends AsyncTask<Pair<Context,String>,Integer, Void> {
    private Context context;
    private final String taskName = "DownloadVoicemail";
    private String fileName=null;

    /*download the recording*/
    @Override
    protected Void doInBackground(Pair<Context, String>... pair) {
        context = pair[0].first;
        fileName = pair[0].second;
        String sdcard= context.getExternalFilesDir(null).getAbsolutePath();
        try {
            writeLog(taskName,"Downloading Voice mail");
            // Saves into the calvirio subfolder of the external files directory. Exceptions are
            // printed and swallowed, so the caller gets no failure signal.
            CloudStorageHelper.downloadRecording(context, "voicemail-store.example", fileName, sdcard + "//calvirio/");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
