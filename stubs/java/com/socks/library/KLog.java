package com.socks.library;

import android.util.Log;

/**
 * Stand-in for the KLog logging library (com.socks.library, not served by a registry): the
 * members the app calls, logging through android.util.Log under the caller's class name.
 */
public final class KLog {

    private static boolean enabled = true;

    private KLog() {
    }

    public static void init(boolean isShowLog) {
        enabled = isShowLog;
    }

    public static void d(String tag, Object msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(Object msg) {
        log(Log.INFO, null, msg);
    }

    public static void e(Object msg) {
        log(Log.ERROR, null, msg);
    }

    private static void log(int priority, String tag, Object msg) {
        if (!enabled) {
            return;
        }
        if (tag == null) {
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            String name = caller.getClassName();
            tag = name.substring(name.lastIndexOf('.') + 1) + "." + caller.getMethodName();
        }
        Log.println(priority, tag, String.valueOf(msg));
    }
}
