/*
 * Sends files to and fetches them from the server's storage path over plain HttpURLConnection. All
 * public methods pass to upload or download, which both build their URL through open and encode,
 * call check to turn any non-2xx answer into an IOException, and stream bytes through copy.
 * uploadFileAndClearLocalFiles deletes local files only after its upload has returned without
 * throwing.
 */
package co.calvirio.drivesafe.utils;

import android.content.Context;

import co.calvirio.drivesafe.ApplicationClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Puts files into and gets them from the server's object store, at
 * {@code <server_root_url>storage/<bucket>/<object>}. Every failure, including an answer other
 * than 2xx, throws an IOException.
 */
public class CloudStorageHelper {

    private static final String TAG = "CloudStorageHelper";

    public static void uploadFile(Context context, String bucket, String localPath, String objectName) throws IOException {
        upload(context, bucket, localPath, objectName);
    }

    /**
     * Runs exactly the same code as uploadFile: the Content-Type comes from the extension of
     * objectName, not from which method is called.
     */
    public static void uploadImage(Context context, String bucket, String localPath, String objectName) throws IOException {
        upload(context, bucket, localPath, objectName);
    }

    /**
     * Uploads a zip, then deletes it and the files it was made of (the files of the same names in
     * its folder).
     */
    public static void uploadFileAndClearLocalFiles(Context context, String bucket, String zipPath, String objectName) throws IOException {
        // The upload runs first, so if it throws, the zip and its source files stay on disk for a
        // later try.
        upload(context, bucket, zipPath, objectName);
        File zip = new File(zipPath);
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                // Entry names are resolved against the zip's own folder, so an entry "a/b.txt"
                // maps to a subfolder path. delete returns false for a file that is already gone;
                // that result is only logged, never thrown.
                File source = new File(zip.getParentFile(), entries.nextElement().getName());
                CommonMethods.writeLog(TAG, "deleting " + source.getAbsolutePath() + ": " + source.delete());
            }
        } finally {
            // Closed in finally so the zip's handle is released even if reading entries fails, and
            // before the zip itself is deleted.
            zipFile.close();
        }
        zip.delete();
    }

    public static void downloadProfilePicture(Context context, String bucket, String objectName, String destDir) throws IOException {
        download(context, bucket, objectName, destDir);
    }

    public static void downloadRecording(Context context, String bucket, String objectName, String destDir) throws IOException {
        download(context, bucket, objectName, destDir);
    }

    private static void upload(Context context, String bucket, String localPath, String objectName) throws IOException {
        File file = new File(localPath);
        HttpURLConnection connection = open(context, bucket, objectName);
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            // For example "trip.png" gives image/png; a name with an unknown or no extension gets
            // null and so falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(objectName);
            connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            // Sends Content-Length up front and streams the body without buffering it in memory,
            // so the bytes written must add up to exactly file.length().
            connection.setFixedLengthStreamingMode(file.length());
            InputStream in = new FileInputStream(file);
            try {
                // copy closes the connection's output stream; the file stream is closed here
                // whether or not copy throws.
                copy(in, connection.getOutputStream());
            } finally {
                in.close();
            }
            // Reading the response code finishes the request; because check throws first, the
            // success line is logged only on a 2xx answer.
            check(connection, "PUT", bucket, objectName);
            CommonMethods.writeLog(TAG, "uploaded " + localPath + " as " + bucket + "/" + objectName);
        } finally {
            connection.disconnect();
        }
    }

    private static void download(Context context, String bucket, String objectName, String destDir) throws IOException {
        HttpURLConnection connection = open(context, bucket, objectName);
        try {
            // Checked before any file is created, so a failed GET leaves nothing behind in
            // destDir.
            check(connection, "GET", bucket, objectName);
            File dir = new File(destDir);
            dir.mkdirs();
            // The local file takes the object's name, and FileOutputStream overwrites a file
            // already there.
            File file = new File(dir, objectName);
            InputStream in = connection.getInputStream();
            try {
                copy(in, new FileOutputStream(file));
            } finally {
                in.close();
            }
            CommonMethods.writeLog(TAG, "downloaded " + bucket + "/" + objectName + " to " + file.getAbsolutePath());
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(Context context, String bucket, String objectName) throws IOException {
        URL url = new URL(ApplicationClass.getServerRoot() + "storage/" + encode(bucket) + "/" + encode(objectName));
        return (HttpURLConnection) url.openConnection();
    }

    private static void check(HttpURLConnection connection, String method, String bucket, String objectName) throws IOException {
        int code = connection.getResponseCode();
        // Integer division keeps only the class: 204/100 is 2 and passes, 304 gives 3 and throws,
        // and -1 (no valid HTTP answer) gives 0 and throws.
        if (code / 100 != 2) {
            throw new IOException(method + " " + bucket + "/" + objectName + " failed: HTTP " + code);
        }
    }

    /**
     * Closes out when done.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            // read may fill only part of the buffer; only count bytes are written, and -1 marks
            // the end of the input.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Only the output stream is closed here; each caller closes its own input.
            out.close();
        }
    }

    private static String encode(String name) throws IOException {
        // URLEncoder does form encoding, turning spaces into "+", which in a path would be taken
        // literally; "/" becomes %2F, so a name stays a single path segment.
        return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }
}
