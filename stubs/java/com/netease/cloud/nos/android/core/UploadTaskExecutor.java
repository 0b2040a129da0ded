/* Stand-in for the netease NOS Android upload library (not served by any registry): see README "Stand-ins". */
package com.netease.cloud.nos.android.core;

import java.util.concurrent.Callable;

/**
 * One upload. It runs in the thread that calls get() (the uploader's own worker thread), reporting
 * to the callback from there, and get() gives its result.
 */
public class UploadTaskExecutor {
    private final Callable<CallRet> task;
    private CallRet result;

    UploadTaskExecutor(Callable<CallRet> task) {
        this.task = task;
    }

    public synchronized CallRet get() {
        if (result == null) {
            try {
                result = task.call();
            } catch (Exception e) {
                result = new CallRet(null, null, 500, String.valueOf(e));
            }
        }
        return result;
    }
}
