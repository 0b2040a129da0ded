package com.quarorix.in.h.c;

import android.view.View;

/**
 * View property helpers for the shop's animations.
 */
public class AnimationUtils2 {

    public static void setTranslationY(View view, float y) {
        view.setTranslationY(y);
    }
}
