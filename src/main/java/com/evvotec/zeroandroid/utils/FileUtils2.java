package com.evvotec.zeroandroid.utils;

import java.io.File;

/**
 * The old screens' names for the app's storage folders (FileUtils does the work).
 */
public class FileUtils2 {

    public static File getDir(String dirName) {
        return new File(FileUtils.getFilePath(dirName));
    }

    public static File getDirectory(String dirName) {
        return getDir(dirName);
    }

    public static File getStorageDir(String dirName) {
        return getDir(dirName);
    }

    public static String getDirPath(String dirName) {
        return FileUtils.getFilePath(dirName);
    }

    public static void copyFile(File src, File dst, boolean rewrite) {
        FileUtils.copyfile(src, dst, rewrite);
    }
}
