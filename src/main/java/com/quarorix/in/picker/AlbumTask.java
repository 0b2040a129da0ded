package com.quarorix.in.picker;

import android.app.Dialog;
import android.os.AsyncTask;

/**
 * Loads the picker's albums or pictures off the main thread (doInBackground), hands the result to
 * onPostExecute on the main thread, and shows the loading dialog meanwhile when there is one.
 */
public abstract class AlbumTask {
    /**
     * Null when the pick shows no loading dialog; show and dismiss both check for it.
     */
    private final Dialog dialog;

    public AlbumTask(Dialog dialog) {
        this.dialog = dialog;
    }

    protected abstract Object doInBackground();

    /** Overrides call this last: it closes the loading dialog. */
    protected void onPostExecute(Object result) {
        // Dismisses only a dialog that is still up, so a dialog the user has already closed is
        // left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void execute() {
        if (dialog != null) {
            dialog.show();
        }
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so overrides may touch views there.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return AlbumTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                AlbumTask.this.onPostExecute(result);
            }
        }.execute();
    }
}
