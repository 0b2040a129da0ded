/*
 * Callback whose onFinish method receives a file path string.
 */
package com.evvotec.zeroandroid.imp;

public interface OnSaveListener {
    void onFinish(String filePath);
}
