package com.quarorix.in.slideview;

import android.view.View;

/** Runs a step of an animation of a view with the next frame. */
public class PostRunner {
    private PostRunner() {
    }

    public static void postOnAnimation(View view, Runnable runnable) {
        // Runs the runnable once on the view's UI thread, before the next frame is drawn.
        view.postOnAnimation(runnable);
    }
}
