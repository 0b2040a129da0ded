package com.evvotec.zeroandroid.utils;

import com.evvotec.zeroandroid.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's storage folders and file copies.
 */
public class FileUtils {

    /** The path of the named folder under the app's storage, made when missing. */
    public static String getFilePath(String dirName) {
        // The external files folder can be null when shared storage is unavailable. The internal
        // files folder is used instead.
        File root = App.getInstance().getExternalFilesDir(null);
        if (root == null) {
            root = App.getInstance().getFilesDir();
        }
        File dir = new File(root, dirName);
        // An existing folder is fine, and the result of mkdirs is not checked.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Copies src to dst; an existing dst is replaced only when rewrite is true. */
    public static void copyfile(File src, File dst, Boolean rewrite) {
        // rewrite must not be null when dst exists, because it is unboxed here.
        if (!src.isFile() || (dst.exists() && !rewrite)) {
            return;
        }
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // A failed copy removes the partly written dst.
            dst.delete();
        }
    }

    // The old screens' names for the app's storage folders.

    public static File getDir(String dirName) {
        // All of these names give the same folder under the app's storage, created when missing.
        return new File(getFilePath(dirName));
    }

    public static File getDirectory(String dirName) {
        return getDir(dirName);
    }

    public static File getStorageDir(String dirName) {
        return getDir(dirName);
    }

    public static String getDirPath(String dirName) {
        return getFilePath(dirName);
    }

    public static void copyFile(File src, File dst, boolean rewrite) {
        copyfile(src, dst, rewrite);
    }
}
