/*
 * Static helpers working on path strings; copyFiles and deleteFile both check the source with
 * isFileExist first, so a null, empty or directory path gives false rather than an exception.
 */
package com.evvotec.zeroandroid.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers on paths: existence, copy, delete and writing a bitmap as JPEG.
 */
public class FileUtil {

    public static boolean isFileExist(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /** Copies src to dst; an existing dst is kept unless overwrite is set. */
    public static boolean copyFiles(String src, String dst, boolean overwrite) {
        File to = new File(dst);
        // A missing or non-file source, or an existing destination without overwrite, returns
        // false before any folder is made or stream opened.
        if (!isFileExist(src) || (to.exists() && !overwrite)) {
            return false;
        }
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, so the loop stops on any count that is not
            // above zero.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return isFileExist(path) && new File(path).delete();
    }

    /**
     * Errors are only printed, not thrown or returned, so a caller cannot tell whether the JPEG
     * was written.
     */
    public static void writeImage(Bitmap bitmap, String path, int quality) {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
