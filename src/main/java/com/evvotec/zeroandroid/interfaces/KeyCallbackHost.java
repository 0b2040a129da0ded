package com.evvotec.zeroandroid.interfaces;

import android.view.KeyEvent;

/**
 * A screen that hands its key events first to the callback set here (MainBaseActivity).
 */
public interface KeyCallbackHost {
    void setKeyCallback(KeyEvent.Callback callback);
}
