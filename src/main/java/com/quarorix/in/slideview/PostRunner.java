package com.quarorix.in.slideview;

import android.view.View;

/**
 * Runs a step of a view animation on the next frame.
 */
public class PostRunner {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
