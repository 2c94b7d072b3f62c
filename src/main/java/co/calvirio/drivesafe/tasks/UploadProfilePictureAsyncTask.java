/*
 * Saves a profile bitmap as a PNG file named after the user's uid under the app's external files
 * directory, then uploads that file to cloud storage under the same name. All of the work happens
 * in doInBackground; onPostExecute does nothing beyond the AsyncTask default.
 */
package co.calvirio.drivesafe.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.utils.CloudStorageHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UploadProfilePictureAsyncTask extends AsyncTask<Pair<Context, Bitmap>, Void, Void> {

    private Bitmap bitmap = null;
    private Context context;
    private final String tag = "UploadProfilePictureAsyncTask";

    /**
     * Only the first pair is used.
     */
    protected Void saveAndUploadPicture(Pair<Context, Bitmap>... params) {

        context = params[0].first;
        bitmap = params[0].second;
        String dirPath = context.getExternalFilesDir(null).getAbsolutePath();
        // The file is <external files>/calvirio/<user uid>.PNG. The calvirio directory is created
        // first if it does not exist.
        File dir = new File(dirPath + "/calvirio/", DatabaseHandler.getInstance(context).getUserUid() + ".PNG");
        try {
            // A try to write this bitmap to an actual file
            dir.getParentFile().mkdirs();
            // createNewFile leaves an existing file in place, and the FileOutputStream below
            // truncates it, so a new picture replaces the old one.
            dir.createNewFile();


            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(dir);
            try {
                fos.write(byteArray);
                fos.flush();
            } finally {
                fos.close();
            }

            // upload the saved picture to cloud storage

            CloudStorageHelper.uploadImage(context, "calvirio_profile_pictures",
                    dirPath + "//calvirio/"+ DatabaseHandler.getInstance(context).getUserUid() + ".PNG",
                    DatabaseHandler.getInstance(context).getUserUid() + ".PNG");

        } catch (IOException e) {
            // I/O failures and any other failures, including those from the upload, are only
            // printed; the task still returns null and nothing informs the caller.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void finishUpload(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Pair<Context, Bitmap>[] params) {
        return saveAndUploadPicture(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishUpload(result);
    }

}
