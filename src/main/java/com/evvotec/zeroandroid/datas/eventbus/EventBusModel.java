package com.evvotec.zeroandroid.datas.eventbus;

/**
 * One event on the bus: a type tag (see EventBusTag and the numbers the senders use), an optional
 * payload and an optional text.
 */
public class EventBusModel {
    private int type;
    private Object model;
    private String message;

    /**
     * The fields are set only here and have no setters.
     */
    public EventBusModel(int type, Object model, String message) {
        this.type = type;
        this.model = model;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public Object getModel() {
        return model;
    }

    public String getMessage() {
        return message;
    }
}
