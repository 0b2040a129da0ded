package com.evvotec.zeroandroid.utils;

import com.socks.library.KLog;

/**
 * The old screens' debug log; writes through KLog, which App switches on for debug builds.
 */
public class Logger {

    /**
     * All three names log at info level through KLog.
     */
    public static void log(String msg) {
        KLog.i(msg);
    }

    public static void d(String msg) {
        KLog.i(msg);
    }

    public static void debug(String msg) {
        KLog.i(msg);
    }
}
