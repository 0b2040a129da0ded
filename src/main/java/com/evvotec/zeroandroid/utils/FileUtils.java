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
        File root = App.getInstance().getExternalFilesDir(null);
        if (root == null) {
            root = App.getInstance().getFilesDir();
        }
        File dir = new File(root, dirName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Copies src to dst; an existing dst is replaced only when rewrite is true. */
    public static void copyfile(File src, File dst, Boolean rewrite) {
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
            dst.delete();
        }
    }
}
