/*
 * Wraps Toast.makeText with short and long durations; the UiThread variant lets background code
 * show a long toast through an activity.
 */
package com.evvotec.zeroandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts.
 */
public class ToastUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showLongToastOnUiThread(final Activity activity, final String msg) {
        // Posts to the main thread, or runs at once when already on it, since a toast must be
        // shown from a looper thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLongToast(activity, msg);
            }
        });
    }
}
