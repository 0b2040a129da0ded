/* Stand-in for the netease NOS Android upload library (not served by any registry): see README "Stand-ins". */
package com.netease.cloud.nos.android.exception;

/** A chunk size outside 4 KB .. 4 MB. */
public class InvalidChunkSizeException extends Exception {
    public InvalidChunkSizeException(String message) {
        super(message);
    }
}
