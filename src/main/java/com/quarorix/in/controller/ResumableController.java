package com.quarorix.in.controller;

import android.content.Intent;

/**
 * Lifecycle of resumable controller
 */
abstract class ResumableController {

    /**
     * Set before onResume and cleared after onPause, so both hooks see the controller as resumed.
     */
    private boolean resumed;

    /**
     * Hook : Invoke when client side resumed, will trigger onResume
     */
    public final void resume() {
        resumed = true;
        onResume();
    }

    /**
     * Hook : Invoke when client side is paused, will trigger onPause
     */
    public final void pause() {
        onPause();
        resumed = false;
    }

    /**
     * Return flag if controller is in resumed state
     */
    public final boolean isResumed() {
        return resumed;
    }

    /**
     * Custom Hook : subclass can perform extra work on this method
     */
    protected void onResume() {
    }

    /**
     * Custom Hook in paused state
     */
    protected void onPause() {
    }

    /**
     * New Intent from client side
     */
    public boolean onNewIntent(Intent intent) {
        return false;
    }
}
