/*
 * Callback with a single no-argument method, onLoadNext, returning nothing.
 */
package com.evvotec.zeroandroid.imp;

public interface OnLoadNextListener {
    void onLoadNext();
}
