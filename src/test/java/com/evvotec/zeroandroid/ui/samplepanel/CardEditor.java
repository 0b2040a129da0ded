package com.evvotec.zeroandroid.ui.samplepanel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import localserver.LocalServer;

/** Test helper: the card editor as the main screen's card tap opens it, and waiting for replies. */
final class CardEditor {
    /**
     * Page types count from 1; the pager index is pageType - 1.
     */
    static final int SQUARE = 1;
    static final int CIRCLE = 2;

    static {
        // Starts the shared local server once, when this class loads. An IOException fails class
        // initialisation, which fails every test that uses it.
        try {
            LocalServer.startShared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private CardEditor() {
    }

    /** A tap on the main screen's square (page type 1) or circle (2) card: the editor's intent that it starts. */
    static Intent cardTap(int pageType) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewPager pager = main.findViewById(R.id.pager_panel);
        pager.setCurrentItem(pageType - 1);
        idle();
        String name = main.getString(pageType == SQUARE ? R.string.s_fang : R.string.s_yuan);
        // Pager children are not kept in page order, so the card is found by its title text
        // instead of by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (name.contentEquals(((TextView) pager.getChildAt(i).findViewById(R.id.textview)).getText())) {
                pager.getChildAt(i).findViewById(R.id.card_view).performClick();
            }
        }
        Intent started;
        // Skips anything else the main screen started. It throws NullPointerException if the queue
        // runs out before the editor's intent appears.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!FixedPanelActivity.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    static ActivityController<FixedPanelActivity> open(int pageType) {
        ActivityController<FixedPanelActivity> controller = Robolectric.buildActivity(FixedPanelActivity.class, cardTap(pageType)).setup();
        idle();
        // The empty body is intended: the loop only drains what the main screen started at the
        // application level.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the main screen started besides the editor
        }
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
        // Up to 400 rounds of 25 ms, about 10 s in all. The real sleep lets server threads
        // progress, and idleFor advances the looper clock.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        // Checked once more after the loop, so a condition that becomes true on the last round
        // still passes.
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }
}
