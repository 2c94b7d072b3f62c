package co.calvirio.drivesafe.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import co.calvirio.drivesafe.utils.CloudStorageHelper;

import static co.calvirio.drivesafe.utils.CommonMethods.writeLog;

/*This task downloads a profile picture
*   input: android context, name of the profile picture
*   output: profile picture in the directory Android/data/package name/files/calvirio
* */
public class ProfilePicDownloadTask extends AsyncTask<Pair<Context,String>,Integer, Void> {
    private Context context;
    private final String taskName = "DownloadProfilePic";
    private String profileName=null;

    /**
     * Only the first pair is read: its context gives the external files directory, and its string
     * is the picture name without the extension.
     */
    @Override
    protected Void doInBackground(Pair<Context, String>... pair) {
        context = pair[0].first;
        profileName = pair[0].second;
        String sdcard= context.getExternalFilesDir(null).getAbsolutePath();
        try {
            writeLog(taskName,"Downloading Profile picture");
            // ".PNG" is added to the name, and the file goes into the calvirio subfolder. Any
            // exception is printed and swallowed, so the caller gets no failure signal.
            CloudStorageHelper.downloadProfilePicture(context, "calvirio_profile_pictures", profileName+".PNG", sdcard + "//calvirio/");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
