/*
 * Callback that receives a scroll position as X and Y values.
 */
package com.evvotec.zeroandroid.imp;

/**
 * 自定义scrollView监听器
 */

public interface OnScrollYChangedListener {
    public void onScrollYChanged(int scrollX, int scrollY);
}
