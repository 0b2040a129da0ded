/*
 * Callback with a single no-argument method, addImageSpan, returning nothing.
 */
package com.evvotec.zeroandroid.imp;

public interface OnLongTextChangeListener {
    void addImageSpan();
}
