/*
 * Serializable base class that holds a response code and message for its subclasses.
 */
package com.evvotec.zeroandroid.datas.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    public int code;
    public String message;
}
