package com.evvotec.zeroandroid.datas;

/**
 * Names of the app's storage folders, each under the folder that FileUtils.getFilePath gives.
 */
public class Constants {
    /**
     * Folder names, not paths. Renaming one sends new files elsewhere and leaves files under the
     * old name unseen.
     */
    public static final String IMAGES_DIR_NAME = "images";
    public static final String NOTES_DIR_NAME = "notes";
    public static final String OTHER_DIR_NAME = "other";
    public static final String TEMP_DIR_NAME = "temp";
    public static final String FONT_TEMP_DIR_NAME = "fonttemp";
}
