package com.evvotec.zeroandroid.datas;

import android.net.Uri;

import com.evvotec.zeroandroid.utils.FileUtils;

import java.io.File;

/**
 * The old screens' folder names under the app's storage (see FileUtils).
 */
public class AppConstants {
    public static final String APP_DIR = "zero";
    /**
     * IMAGE_DIR and TEMP_DIR reuse the names in Constants, so old and new screens share those
     * folders.
     */
    public static final String IMAGE_DIR = Constants.IMAGES_DIR_NAME;
    public static final String SAVE_DIR = "save";
    public static final String TEMP_DIR = Constants.TEMP_DIR_NAME;
    public static final String TEMP_IMAGE_DIR = "tempimage";
    public static final String PATH_CACHE = "cache";
    public static final String PATH_PICTURE = "picture";
    public static final String PATH_SHARE = "share";

    /** Where the camera writes when there is no external storage. */
    public static final Uri TEMP_IMAGE_URI = Uri.fromFile(new File(FileUtils.getFilePath(TEMP_DIR), "temp_image.jpg"));
}
