/* Stand-in for the netease NOS Android upload library (not served by any registry): see README "Stand-ins". */
package com.netease.cloud.nos.android.exception;

/** A missing file, token, bucket or object name. */
public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
