/*
 * Singleton that wraps its three arguments in an EventBusModel and posts it on the default
 * EventBus, where EventBusHelper's onEvent picks it up for its listeners.
 */
package com.evvotec.zeroandroid.datas.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts EventBusModel events on the default bus.
 */
public class EventBusUtils {
    private static final EventBusUtils instance = new EventBusUtils();

    private EventBusUtils() {
    }

    public static EventBusUtils getInstance() {
        return instance;
    }

    public void postEventBus(int type, Object model, String message) {
        EventBus.getDefault().post(new EventBusModel(type, model, message));
    }
}
