/*
 * Zips a chosen set of files from the app's external files directory, uploads the archive through
 * CloudStorageHelper and deletes the source files afterwards. The second value of the input pair
 * picks the branch, tested in this order: "acc" (any case), text containing "sensor_",
 * "logs_false", "logs_crash", and otherwise the general device log. Each branch removes any
 * earlier zip of the same name before writing a new one. doInBackground sets exitRequested only in
 * the crash branch. onPostExecute reads it on the UI thread and then either ends the process or
 * notifies the listener with notifyAction.
 */
package co.calvirio.drivesafe.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.utils.CloudStorageHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static co.calvirio.drivesafe.utils.CommonMethods.writeLog;

/*This task uploads zipped logs.
* Input: Name of the log type
* Output: Uploads it to a storage bucket and notifies the listener*/
public class LogUploadTask extends AsyncTask<Pair<Context,String>,Integer, Void> {
    private Context context;
    /**
     * This is the action string given to the listener's onRequestFinished when the task ends
     * without exiting.
     */
    public static String notifyAction = "NOTIFY_UPLOAD_DATAFILE_COMPLETED";
    public DataCallback listener = null;
    DatabaseHandler session = null;
    private final String taskName = "GetBlobUrlTask";
    private String logType="";
    /**
     * exitRequested is written in doInBackground and read in onPostExecute, so the exit happens
     * only after the crash upload call has returned.
     */
    private Boolean exitRequested = false;

/*take the files passed as argument and compress them into zipFile,
* skipping null entries
* */
    public static void zipFiles(String[] files, String zipFile) throws IOException {
        final int size = 31744;

        BufferedInputStream bi = null;
        ZipOutputStream z = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            byte[] buffer = new byte[size];
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    FileInputStream fi = new FileInputStream(files[i]);
                    bi = new BufferedInputStream(fi, size);

                    z.putNextEntry(new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1)));
                    int l;
                    // read returns -1 at the end of the file, and only l bytes are written because
                    // the last chunk is usually shorter than the buffer.
                    while ((l = bi.read(buffer, 0, buffer.length)) != -1) {
                        z.write(buffer, 0, l);
                    }
                    bi.close();
                    // Setting bi to null stops the finally block from closing a stream that was
                    // already closed.
                    bi = null;
                }
            }
        } finally {
            // This closes the input left open when an exception stops a copy partway through.
            if (bi != null) {
                bi.close();
            }
            z.close();
        }
    }

    @Override
    protected Void doInBackground(Pair<Context, String>... pair) {
        // A size of 10 gives file indices 0 to 10, which is eleven files per series.
        int size = 10;
        int noOfFiles = size/2;
        try {
            context = pair[0].first;
            logType = pair[0].second;
            if (logType.equalsIgnoreCase("acc")) {
                // The array has (5*2)*2+1 = 21 slots: 0..10 hold Acc_Data_0..10 and 11..20 hold
                // Sensor_Data_0..9. Files that are absent leave null slots, which zipFiles skips.
                String[] s = new String[((noOfFiles*2)*2)+1];
                String sdcard = context.getExternalFilesDir(null).getAbsolutePath();
                String path = sdcard + "/Acc_Data_"+String.valueOf(0)+".csv";
                File MyFile = new File(path);
                writeLog(taskName, "dirPath = " + sdcard);
                writeLog(taskName, "Dirpath file: " + sdcard+ "/Acc_Data_" + "0" + ".csv");
                writeLog(taskName, "MyFile.lenght(): " + MyFile.length()/(1024*1024));
                writeLog(taskName, "Count:" + size+ "");
                writeLog(taskName, "Count:" + size+ "");
                for (int i = 0; i <= size; i++) {
                    path = sdcard + "/Acc_Data_"+String.valueOf(i)+".csv";

                    if(new File(path).exists()) {
                        s[i] = sdcard + "/Acc_Data_"+String.valueOf(i)+".csv";
                        writeLog(taskName,"added file[i]: "+s[i]);
                    }
                }
                // Starting at 1 maps Sensor_Data_(i-1) to slots 11..20, so these never overwrite
                // the Acc slots 0..10.
                for (int i = 1; i <= size; i++) {
                    path = sdcard + "/Sensor_Data_"+String.valueOf(i-1)+".csv";
                    if(new File(path).exists()) {
                        s[i+size] = sdcard + "/Sensor_Data_"+String.valueOf(i-1)+".csv";
                        writeLog(taskName,"added file[i]: "+s[i+size]);
                    }
                }

                // The "//" form names the same file as the single-slash path given to zipFiles,
                // because java.io.File collapses repeated separators.
                File zippedFile = new File(sdcard + "//Acc_Data_" + ".zip");
                if (zippedFile.exists())
                    zippedFile.delete();
                zipFiles(s, sdcard + "/Acc_Data_" + ".zip");
                path = sdcard + "//Acc_Data_" + ".zip";
                zippedFile = new File(path);



                writeLog(taskName, "zippedFile.length():" + zippedFile.length()/(1024*1024));
                // Integer division gives whole mebibytes, so a zip under 1,048,576 bytes gives 0
                // and is kept but not uploaded; e.g. 900,000 / 1,048,576 = 0.
                if (zippedFile.length()/(1024*1024) < 1*1) {
                    writeLog(taskName, "Size less than 300kb so not sending");
                }
                else {
                    // If the upload throws, control jumps to the catch blocks before any deletion,
                    // so the CSV files stay for a later run. On success, Acc_Data_0..10 and
                    // Sensor_Data_0..10 are deleted whether or not each file exists.
                    CloudStorageHelper.uploadFile(context, "accelerometer_logs", sdcard + "//Acc_Data_" + ".zip", DatabaseHandler.getInstance(context).getUserNameOrEmpty() + "_" + new Date() + ".zip");
                    for (int i = 0; i <= size; i++) {
                        File file = new File(sdcard + "/Acc_Data_"+String.valueOf(i)+".csv");
                        file.delete();
                    }
                    for (int i = 0; i <= size; i++) {
                        File file = new File(sdcard + "/Sensor_Data_"+String.valueOf(i)+".csv");
                        file.delete();
                    }
                }
            }
            else if(logType.contains("sensor_")){
                // The substring keeps the underscore, e.g. "sensor_gyro" gives "_gyro", which is
                // placed in the uploaded name.
                String sensorName = logType.substring(logType.indexOf("_"));
                // The eleven slots hold Sensor_Data_0..10; missing files stay null.
                String[] s = new String[size + 1];
                String sdcard = context.getExternalFilesDir(null).getAbsolutePath();
                for (int i = 0; i <= size; i++) {
                    String path = sdcard + "/Sensor_Data_"+String.valueOf(i)+".csv";

                    if(new File(path).exists())
                        s[i] = sdcard + "/Sensor_Data_"+String.valueOf(i)+".csv";
                }

                File zippedFile = new File(sdcard + "//SensorData"+".zip");
                if (zippedFile.exists())
                    zippedFile.delete();
                zipFiles(s, sdcard + "/SensorData" +".zip");
                zippedFile = new File(sdcard + "//SensorData"+".zip");

                long fileSize = zippedFile.length()/(1024*1024);
                writeLog(taskName, "zippedFile.length():" + fileSize);
                // Unlike the acc and default branches, this upload has no size check.
                CloudStorageHelper.uploadFile(context, "sensor_logs", sdcard + "//SensorData"+".zip", DatabaseHandler.getInstance(context).getUserNameOrEmpty() + "_" + sensorName+ "_" + new Date() + ".zip");

                for (int i = 0; i <= size; i++) {
                    File file = new File(sdcard + "/Sensor_Data_"+String.valueOf(i)+".csv");
                    file.delete();
                }
            }
            else if (logType.contains("logs_false")) {
                String sdcard = context.getExternalFilesDir(null).getAbsolutePath();
                String path = sdcard + "/calvirio/Calvirio_log.txt";
                File MyFile = new File(path);
                writeLog(taskName, "dirPath = " + sdcard);
                writeLog(taskName, "MyFile.lenght(): " + MyFile.length()/(1024*1024));
                writeLog(taskName, "Count:" + size+ "");
                String[] s = new String[1];
                s[0] = sdcard + "/calvirio/Calvirio_log.txt";

                File zippedFile = new File(sdcard + "//logs"+".zip");
                if (zippedFile.exists())
                    zippedFile.delete();
                zipFiles(s, sdcard + "/logs" +".zip");
                zippedFile = new File(sdcard + "//logs"+".zip");

                long fileSize = zippedFile.length()/(1024*1024);
                writeLog(taskName, "zippedFile.length():" + fileSize);
                CloudStorageHelper.uploadFile(context, "device_logs", sdcard + "//logs"+".zip", "false_"+DatabaseHandler.getInstance(context).getUserNameOrEmpty() + "_"  + new Date() + ".zip");

                File file = new File(sdcard + "/calvirio/Calvirio_log.txt");
                file.delete();
            }
            /*If these are the device crash logs*/
            else if (logType.contains("logs_crash")) {
                String sdcard = context.getExternalFilesDir(null).getAbsolutePath();
                String path = sdcard + "/calvirio/Calvirio_log.txt";
                File MyFile = new File(path);
                writeLog(taskName, "dirPath = " + sdcard);
                writeLog(taskName, "MyFile.length(): " + MyFile.length()/(1024*1024));
                writeLog(taskName, "Count:" + size+ "");
                String[] s = new String[1];
                s[0] = sdcard + "/calvirio/Calvirio_log.txt";

                File zippedFile = new File(sdcard + "//logs"+".zip");
                if (zippedFile.exists())
                    zippedFile.delete();
                zipFiles(s, sdcard + "/logs" +".zip");
                zippedFile = new File(sdcard + "//logs"+".zip");

                long fileSize = zippedFile.length()/(1024*1024);
                writeLog(taskName, "zippedFile.length():" + fileSize);
                CloudStorageHelper.uploadFile(context, "crash_log", sdcard + "//logs"+".zip", "version31_crash_"+DatabaseHandler.getInstance(context).getUserNameOrEmpty() + "_"  + new Date() + ".zip");

                File file = new File(sdcard + "/calvirio/Calvirio_log.txt");
                file.delete();
                exitRequested = true;
                writeLog(taskName, "exitSystem :" + exitRequested);
            }
            else {
                // The default branch uses the same 1 MiB threshold as the acc branch, and the text
                // log is deleted only after an upload.
                String sdcard = context.getExternalFilesDir(null).getAbsolutePath();
                String path = sdcard + "/calvirio/Calvirio_log.txt";
                File MyFile = new File(path);
                writeLog(taskName, "dirPath = " + sdcard);
                writeLog(taskName, "MyFile.lenght(): " + MyFile.length()/(1024*1024));
                writeLog(taskName, "Count:" + size+ "");
                String[] s = new String[1];
                s[0] =  sdcard + "/calvirio/Calvirio_log.txt";

                File zippedFile = new File(sdcard + "//logs"+".zip");
                if (zippedFile.exists())
                    zippedFile.delete();
                zipFiles(s, sdcard + "/logs" +".zip");
                zippedFile = new File(sdcard + "//logs"+".zip");



                writeLog(taskName, "zippedFile.length():" + zippedFile.length()/(1024*1024));
                if (zippedFile.length()/(1024*1024) < 1*1) {
                    writeLog(taskName, "Size less than 300kb so not sending");
                }
                else {
                    CloudStorageHelper.uploadFile(context, "device_logs", sdcard + "//logs" + ".zip", "logs_" + DatabaseHandler.getInstance(context).getUserNameOrEmpty() + "_" + new Date() + ".zip");
                    File file = new File(sdcard + "/calvirio/Calvirio_log.txt");
                    file.delete();
                }
            }
        } catch (IOException e) {
            // Failures are printed and swallowed, so onPostExecute still runs and the listener is
            // still notified.
            e.printStackTrace();
        }

        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // System.exit comes before the listener call, so in the crash case the listener is never
        // called.
        if (exitRequested)
            System.exit(0);
        // The listener is optional; without one the result is dropped.
        if (listener != null)
            listener.onRequestFinished(null, notifyAction);
    }
}
