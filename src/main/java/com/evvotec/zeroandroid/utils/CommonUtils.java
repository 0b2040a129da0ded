package com.evvotec.zeroandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The installed version, a guard against double taps and the camera start.
 */
public class CommonUtils {

    private static final CommonUtils instance = new CommonUtils();

    /**
     * This is separate from ActionDialogHelper's clock, but shared by all callers of this class.
     */
    private long lastClickTime;

    public static CommonUtils getInstance() {
        return instance;
    }

    /** The installed version name, or "" when the package is not found. */
    public String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get "" rather than null.
            return "";
        }
    }

    public boolean isFastDoubleClick() {
        // Uses a 500 ms window.
        return isFastDoubleClick(500);
    }

    /** True when the previous tap came less than the given milliseconds ago. */
    public boolean isFastDoubleClick(long ms) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < ms;
        // The time is updated on every call. With 500 ms, taps at 0, 300 and 900 ms give false,
        // true, false. The first call is never fast.
        lastClickTime = now;
        return fast;
    }

    /** Starts the camera, which writes its photo to the given file. */
    public void openCamera(Activity activity, File out, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to this file, and the result intent may carry no data, so the caller
        // reads the file after the result comes back.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        activity.startActivityForResult(intent, requestCode);
    }
}
