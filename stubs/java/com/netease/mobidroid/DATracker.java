package com.netease.mobidroid;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for NetEase's DATracker analytics SDK (not served by any registry): it sends nothing and
 * writes each tracked event id of an open session to the log.
 */
public class DATracker {
    private static DATracker instance;
    private boolean open;

    public static synchronized DATracker enableTracker(Context context, String appKey, String version, String channel) {
        if (instance == null) {
            instance = new DATracker();
        }
        instance.open = true;
        return instance;
    }

    public static DATracker getInstance() {
        return instance;
    }

    public void resume() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public void trackEvent(String eventId) {
        record(eventId);
    }

    public void trackEvent(String eventId, String category, String label) {
        record(eventId);
    }

    public void trackEvent(String eventId, Map<String, String> attributes) {
        record(eventId);
    }

    public void trackEvent(String eventId, int costTime, int longitude, int latitude, String category,
                           String label, Map<String, String> attributes, boolean mustInSession) {
        if (open || !mustInSession) {
            record(eventId);
        }
    }

    private void record(String eventId) {
        Log.v("DATracker", eventId);
    }
}
