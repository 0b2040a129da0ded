package com.quarorix.in.util2;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers which toast texts are on screen, so that one text is not shown twice at once.
 */
public class ToastManager {
    /** How long a shown text counts as showing: the length of a short toast. */
    private static final long SHOW_MILLIS = 2000;
    private static final ToastManager instance = new ToastManager();
    private final Map<String, Long> shownAt = new HashMap<String, Long>();

    public static ToastManager getInstance() {
        return instance;
    }

    /**
     * Both methods lock the manager, so checks and marks from different threads see one map.
     */
    public synchronized boolean isShowing(String text) {
        Long time = shownAt.get(text);
        // A text never marked counts as not showing. So does one marked 2000 ms ago or more. For
        // example, a text marked at t=1000 shows until t=2999.
        return time != null && System.currentTimeMillis() - time < SHOW_MILLIS;
    }

    public synchronized void markShowing(String text) {
        shownAt.put(text, System.currentTimeMillis());
    }
}
