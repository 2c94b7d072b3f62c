/*
 * Writes each log line to logcat and appends it to a text file under the app's external files
 * folder. The file is opened and closed for every line, and writing is serialised on the class.
 */
package co.calvirio.drivesafe.utils;

import android.content.Context;
import android.util.Log;

import co.calvirio.drivesafe.ApplicationClass;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends each line to calvirio/Calvirio_log.txt in the external files folder (the file that
 * LogUploadTask uploads) and to logcat.
 */
public class FileLogger {

    private static final String TAG = "Calvirio";

    /**
     * static synchronized locks on the class, so lines from different threads never interleave in
     * the file.
     */
    public static synchronized void writeLog(String text) {
        Log.d(TAG, text);
        Context context = ApplicationClass.getAppContext();
        // With no application context or no external storage available, the line goes only to
        // logcat.
        File filesDir = context == null ? null : context.getExternalFilesDir(null);
        if (filesDir == null) {
            return;
        }
        File logDir = new File(filesDir, "calvirio");
        logDir.mkdirs();
        try {
            // true opens the file in append mode, so earlier lines are kept.
            FileWriter writer = new FileWriter(new File(logDir, "Calvirio_log.txt"), true);
            try {
                writer.write(text);
                writer.write("\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // Write failures are only reported to logcat and never reach the caller.
            Log.e(TAG, "log file not written", e);
        }
    }
}
