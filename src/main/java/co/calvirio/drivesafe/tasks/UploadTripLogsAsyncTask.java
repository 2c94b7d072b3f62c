/*
 * Collects the location log files and a trip database CSV from the app's external files directory,
 * zips them into one archive and uploads that archive to cloud storage. uploadLogs finds files
 * whose names start with "locationFile", builds a path array for zipFiles, deletes any earlier
 * archive, writes a new one and passes its path to CloudStorageHelper. Nothing is uploaded when no
 * location file exists, and failures inside uploadLogs are only printed.
 */
package co.calvirio.drivesafe.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.utils.CloudStorageHelper;
import co.calvirio.drivesafe.utils.CommonMethods;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UploadTripLogsAsyncTask extends AsyncTask<Pair<Context, String>, Void, Void> {

    private final String tag = "UploadTripLogs";
    private String tripId = "";
    private Context context;
    DatabaseHandler tripDatabase = null;

    // Zips the given files (null entries are skipped) into zipFile
    public static void zipFiles(String[] zipFiles, String zipFile) throws IOException {

        // Each entry is named by the text after the last slash, so folders are flattened; two
        // paths with the same file name would make putNextEntry throw a ZipException for a
        // duplicate entry.
        BufferedInputStream origin = null;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile)));
        try {
            // Files are copied in 31744-byte chunks, and the same size backs each input buffer.
            byte data[] = new byte[31744];

            for (int i = 0; i < zipFiles.length; i++) {
                if (zipFiles[i] != null) {
                    FileInputStream fi = new FileInputStream(zipFiles[i]);
                    origin = new BufferedInputStream(fi, 31744);
                    try {
                        ZipEntry entry = new ZipEntry(zipFiles[i].substring(zipFiles[i].lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;
                        while ((count = origin.read(data, 0, 31744)) != -1) {
                            out.write(data, 0, count);
                        }
                    } finally {
                        origin.close();
                    }
                }
            }
        } finally {
            // Closing the zip stream writes the archive's central directory, so the file is
            // complete only after this line runs.
            out.close();
        }
    }

    protected Void uploadLogs(Pair<Context, String>... params) {

        try {
            context = params[0].first;
            tripId = params[0].second;
            tripDatabase = DatabaseHandler.getInstance(context);

            String mPath = context.getExternalFilesDir(null).getAbsolutePath();
            File outputDir = new File(mPath);

            FilenameFilter locationFilesFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("locationFile");
                }
            };

            File files[] = outputDir.listFiles(locationFilesFilter);
            if (files.length > 0) {
                // one extra slot for the trip database export
                String src[] = new String[files.length + 1];
                // i counts the paths filled so far and is the next free slot. A listed file that
                // no longer exists is skipped without advancing i, which leaves trailing null
                // slots.
                int i = 0;

                for (File file : files) {
                    System.out.println(file);
                    if (file.exists()) {

                        CommonMethods.writeLog(tag, file.getAbsolutePath());
                        CommonMethods.writeLog(tag, file.getCanonicalPath());

                        src[i] = file.getAbsolutePath();
                        i++;
                        CommonMethods.writeLog(tag, "i = " + i);

                    }

                }
                CommonMethods.writeLog(tag, "i = " + i);

                String fileName = mPath + "/maintripdatabase_" + tripDatabase.getUserName() + ".csv";

                File tripDBFile = new File(fileName);

                // The CSV takes the slot right after the last location file. For example, three
                // location files plus a CSV give four paths; without the CSV the fourth slot stays
                // null.
                if (tripDBFile.exists()) {
                    src[i] = fileName;
                }
                CommonMethods.writeLog(tag, "i = " + i);
                CommonMethods.writeLog(tag, "dirPath = " + mPath);

                int result = 10;
                CommonMethods.writeLog(tag, "Count:" + result);
                // The doubled slash resolves to the same file as the single-slash path given to
                // zipFiles, so this removes the previous archive before a new one is written.
                File f = new File(mPath + "//location_.zip");
                if (f.exists())
                    f.delete();

                zipFiles(src, mPath + "/location_.zip");
                File dir = new File(mPath + "//location_.zip");
                // The remote name joins the user name or an empty string, an underscore and the
                // current Date.toString text, so the name changes with the time of upload.
                CloudStorageHelper.uploadFileAndClearLocalFiles(context, "sbi_poc_logs",
                        mPath + "//location_.zip", tripDatabase.getUserNameOrEmpty() + "_" + new Date() + ".zip");
            } else {
                // Reached when no file name starts with "locationFile".
                CommonMethods.writeLog(tag, "Location file already synced");

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Void doInBackground(Pair<Context, String>[] params) {
        return uploadLogs(params);
    }
}
