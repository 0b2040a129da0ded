/*
 * Fans events from the default greenrobot EventBus out to a list of listeners. The singleton
 * registers itself on the default bus once, when it is created. post wraps its arguments in an
 * EventBusModel. onEvent, which the bus runs on a background thread, hands each model to every
 * listener in the list. register adds a listener at most once, and unregister takes it out again.
 */
package com.evvotec.zeroandroid.datas.eventbus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The old screens' event bus: listeners get each EventBusModel in onEventAsync, off the main
 * thread. It rides on the default bus, so events that EventBusUtils posts reach them too.
 */
public class EventBusHelper {
    private static final EventBusHelper instance = new EventBusHelper();

    /**
     * A copy-on-write list lets listeners be added or removed on the main thread while onEvent
     * iterates on a background thread, because each loop walks a snapshot.
     */
    private final CopyOnWriteArrayList<EventBusListener> listeners = new CopyOnWriteArrayList<>();

    private EventBusHelper() {
        // Registering in the constructor of the static instance gives one subscription that lasts
        // for the life of the process.
        EventBus.getDefault().register(this);
    }

    public static EventBusHelper getInstance() {
        return instance;
    }

    public void addListener(EventBusListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void register(Object subscriber) {
        // Objects that do not implement EventBusListener are ignored without error.
        if (subscriber instanceof EventBusListener) {
            addListener((EventBusListener) subscriber);
        }
    }

    public void registerSubscriber(Object subscriber) {
        register(subscriber);
    }

    public void unregister(Object subscriber) {
        listeners.remove(subscriber);
    }

    public void post(int type, Object model, String message) {
        EventBus.getDefault().post(new EventBusModel(type, model, message));
    }

    /**
     * ASYNC makes the bus call this on a background pool thread, so listeners must switch threads
     * before touching views.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(EventBusModel event) {
        for (EventBusListener listener : listeners) {
            listener.onEventAsync(event);
        }
    }

    public interface EventBusListener {
        void onEventAsync(EventBusModel event);
    }
}
