package com.evvotec.zeroandroid.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A shown dialog with a list of actions; the chosen one goes to the listener by position and label.
 */
public class ActionDialogHelper {
    /**
     * There is a single instance, so every caller shares one lastClickTime.
     */
    private static final ActionDialogHelper instance = new ActionDialogHelper();
    private long lastClickTime;

    public interface OnActionItemSelectedListener {
        void onActionItemSelected(int pos, String item);
    }

    public static ActionDialogHelper getInstance() {
        return instance;
    }

    /** True when the last call came less than the given milliseconds ago; each call counts as a click. */
    public synchronized boolean isFastClick(long within) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < within;
        // The time is updated even on a fast click. With a 500 ms window, taps at 0, 400 and 800
        // ms give false, true, true.
        lastClickTime = now;
        return fast;
    }

    public AlertDialog createActionDialog(Activity activity, final OnActionItemSelectedListener listener,
                                          final String... items) {
        // The dialog is already showing when it is returned. A list item closes it when tapped.
        return new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped entry, so its label is items[which].
                listener.onActionItemSelected(which, items[which]);
            }
        }).show();
    }
}
