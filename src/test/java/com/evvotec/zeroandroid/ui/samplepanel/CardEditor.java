package com.evvotec.zeroandroid.ui.samplepanel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import localserver.LocalServer;

/** Test helper: the card editor as the main screen's card tap opens it, and waiting for replies. */
final class CardEditor {
    static final int SQUARE = 1;
    static final int CIRCLE = 2;

    static {
        try {
            LocalServer.startShared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private CardEditor() {
    }

    /** The intent that MainShowFragment builds for page type 1 (square) or 2 (circle). */
    static Intent cardTap(int pageType) {
        return new Intent(RuntimeEnvironment.getApplication(), FixedPanelActivity.class)
                .putExtra("panelconfig", new CustomPanelConfigModel(pageType));
    }

    static ActivityController<FixedPanelActivity> open(int pageType) {
        ActivityController<FixedPanelActivity> controller = Robolectric.buildActivity(FixedPanelActivity.class, cardTap(pageType)).setup();
        idle();
        return controller;
    }

    /** A picture file of the given colour (a PNG), as a camera or the gallery would leave it. */
    static java.io.File picture(String name, int color) throws java.io.IOException {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps a button of a sliding dialog and lets its exit animation end. */
    static void tapInDialog(android.support.v4.app.DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (server replies, background tasks), at most 10 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }
}
