/*
 * Small file helpers: copying one file over another in 8 KB chunks, asking the media scanner to
 * index a path, and an existence check that accepts null.
 */
package com.velvitra.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /** Copies src over dst; a failure is only printed. */
    public static void copyFile(String src, String dst) {
        // Both streams close on leaving the try, even when copying fails; an existing dst is
        // truncated before writing.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // The loop ends when read returns -1 at end of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** Tells the media scanner about a new file so galleries list it. */
    public static void scanFile(Context context, String path) {
        // With null MIME types and no callback, the scan is started but not awaited.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
