/*
 * Reads the entries of a zip stream in order, making a folder for each directory entry and copying
 * each file entry's bytes to the same relative path under the destination folder.
 */
package co.calvirio.drivesafe.chatbot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip (an asset such as ChatScript.zip) into a folder, keeping the paths of its entries.
 */
public class ZipExtractor {

    /**
     * Closes the stream when done.
     */
    public void extract(InputStream zip, String destDir) throws IOException {
        ZipInputStream in = new ZipInputStream(zip);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made even when the zip lists no directory entry for them,
                // because FileOutputStream fails on a missing folder.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int count;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // whole zip, so this loop copies exactly one file.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
