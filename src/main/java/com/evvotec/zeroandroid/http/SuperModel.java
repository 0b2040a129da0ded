/*
 * Generic response wrapper with a status code, typed data payload and message.
 */
package com.evvotec.zeroandroid.http;

import java.io.Serializable;

public class SuperModel<T> implements Serializable {
    public int code;
    public T data;
    public String message;
}
