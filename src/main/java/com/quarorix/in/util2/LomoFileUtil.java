/*
 * Manages a cache folder named "lomo" inside the app-specific external files directory. getBaseDir
 * computes and caches the path, resolvePath joins names onto it, and ensureBaseDir creates it on
 * disk. The other methods delete trees inline or on a fresh thread, and delete failures are only
 * logged or ignored. The public suffix and name constants are string pieces for building file
 * names.
 */
package com.quarorix.in.util2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quarorix.in.activity.QuarorixInApplication;

import java.io.File;

public class LomoFileUtil {

    public static final String CROP_SUFFIX = ".crop";
    public static final String FRAME_SUFFIX = ".frame";

    public static final String EDIT_SUFFIX = ".edit";
    public static final String THUMB_MAN_SUFFIX = ".thumbman";
    public static final String THUMB_WOMAN_SUFFIX = ".thumbwoman";
    public static final String SCALED_ORIGIN_SUFFIX = ".scaledOrigin";

    public static final String PHBOOK_COVER_SUFFIX = ".phbookcover";
    public static final String CALENDAR_COVER_SUFFIX = ".calendarcover";
    public static final String CALENDAR_CONTENT_SUFFIX = ".calendarcontent";

    public static final String FABRIC_DISPLAY_NAME = "photobookcover.fabric.display";
    public static final String FABRIC_UPLOAD_NAME = "photobookcover.fabric.upload";

    public static final String FRAMED_PICTURE_SUFFIX = ".framedpicture";
    public static final String COVER_FRAMED_PICTURE = "coverimage" + FRAMED_PICTURE_SUFFIX;
    public static final String UPLOAD_FRAMED_PICTURE = "uploadimage" + FRAMED_PICTURE_SUFFIX;

    public static final String PILLOW_SUFFIX = ".pillow";
    public static final String PILLOW_SNAPSHOT_NAME = "pillowsnapshot" + PILLOW_SUFFIX;

    private static final String TAG = "LomoFileUtil";

    private static String sQRImage;

    private static String sBaseDir;

    /**
     * Creates the directory and any missing parents. If a plain file already sits at the path,
     * mkdirs fails and the isDirectory check turns that into an IllegalStateException.
     */
    private static void ensureDirectory(String name) {
        File dir = new File(name);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new IllegalStateException("Couldn't create directory: " + name);
            }
        }
    }

    /**
     * Deletes the base directory itself and the "lomothumb" folder on a new thread. Nothing starts
     * when checkExternalStorage reports no external storage.
     */
    public static void clearThumbCacheAsync(final Context context) {
        if (checkExternalStorage(context)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String directory = getBaseDir();
                    deleteRecursively(directory, true);

                    File dir = new File(context.getExternalFilesDir(null), "lomothumb");
                    if (dir.exists()) {
                        deleteRecursively(dir.getAbsolutePath(), true);
                    }
                }
            });
            thread.start();
        }
    }

    public static void deleteFileAsync(final String file) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(file);
                boolean ok = target.delete();
                Log.d(TAG,"Delete result: " + ok + " for file: " + file);
            }
        });
        thread.start();
    }

    /**
     * Deletes depth-first. Children are always removed with start true, while start only decides
     * whether the named path itself goes, so deleteRecursively(dir, false) empties dir but keeps
     * it. A null listFiles leaves the directory untouched.
     */
    public static void deleteRecursively(String name, boolean start) {
        File target = new File(name);
        if (target.isDirectory()) {
            File[] childFiles = target.listFiles();
            if (childFiles == null) {
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                deleteRecursively(childFiles[i].toString(), true);
            }
        }
        if (start) {
            boolean ok = target.delete();
            Log.d(TAG,"Delete result: " + ok + " for file: " + name);
        }
    }
    
    /**
     * Computed once from the application context and cached in sBaseDir, so later calls return the
     * same string. Nothing is created on disk.
     */
    public static String getBaseDir() {
        if (sBaseDir == null) {
            Context context = QuarorixInApplication.getInstance().getApplication();
            File forder = new File(context.getExternalFilesDir(null), "lomo");
            sBaseDir = forder.getAbsolutePath();
        }
        return sBaseDir;
    }

    public static String resolvePath(String name) {
        return getBaseDir() + File.separator + name;
    }

    public static void ensureBaseDir() {
        ensureDirectory(getBaseDir());
    }

    /**
     * Shows an alert and returns false when getExternalFilesDir(null) is null. That path casts
     * context to Activity, so callers that can reach it must pass an Activity.
     */
    public static boolean checkExternalStorage(Context context) {
        if (context.getExternalFilesDir(null) == null) {
            ActivityUtils.showAlertDialog((Activity)context,"getExternalFilesDir"
                    ,"getExternalFilesDir null");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same effect as deleteRecursively with start true, but it returns quietly on an empty or
     * nonexistent path and ignores each delete result.
     */
    public static void removeTree(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            String[] files = file.list();
            for (int i = 0; i < files.length; i++) {
                String subFile = path + File.separator + files[i];
                removeTree(subFile);
            }
        }
        file.delete();
    }

    /**
     * Returns null for a missing path. Otherwise it returns whatever File.listFiles gives, which
     * is null for a plain file.
     */
    public static File[] listFiles(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.listFiles();
        }
        return null;
    }
}
