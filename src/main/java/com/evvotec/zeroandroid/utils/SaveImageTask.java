package com.evvotec.zeroandroid.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evvotec.zeroandroid.imp.OnSaveListener;

/**
 * Writes a bitmap to a JPEG file off the main thread and then reports the path to the listener;
 * with recycle set, the bitmap is recycled once written.
 */
public class SaveImageTask extends AsyncTask<Void, Void, String> {
    private final Activity activity;
    private final Bitmap bitmap;
    private final String path;
    private final boolean recycle;
    private OnSaveListener saveListener;

    public SaveImageTask(Activity activity, Bitmap bitmap, String path, boolean recycle) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.path = path;
        this.recycle = recycle;
    }

    public void setSaveListener(OnSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Always written at full quality.
        FileUtil.writeImage(bitmap, path, 100);
        if (recycle) {
            // Once recycled, the caller cannot draw the bitmap any more.
            bitmap.recycle();
        }
        // The path is returned even when writing failed, because writeImage only prints its
        // errors.
        return path;
    }

    @Override
    protected void onPostExecute(String filePath) {
        // Runs on the main thread. Nothing is reported to a screen that is closing.
        if (saveListener != null && !activity.isFinishing()) {
            saveListener.onFinish(filePath);
        }
    }
}
