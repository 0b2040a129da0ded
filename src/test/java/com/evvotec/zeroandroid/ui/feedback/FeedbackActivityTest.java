/*
 * Drives the feedback screen the way a user reaches it, from the main screen's drawer, against the
 * shared local server. The send helper fills the message and contact fields and presses the
 * confirm button. The tests compare the records ZeroBackend kept for the feedback endpoint before
 * and after, because the shared server keeps records across tests. A third test feeds touch events
 * to the swipe layout to close the screen by pulling down.
 */
package com.evvotec.zeroandroid.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.ZeroBackend;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * The key under which ZeroBackend lists the form records posted to this path.
     */
    private static final String ENDPOINT = "FeedBack/postAddFeedBack";

    static {
        try {
            LocalServer.startShared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The main screen's drawer item opens the feedback screen, as the user does. */
    private static FeedbackActivity open() {
        // Clicking the drawer item may start other activities too. The loop skips started intents
        // until one names FeedbackActivity, and that intent builds the screen so it sees the same
        // extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ripple_layout_3).performClick();
        Intent started;
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!FeedbackActivity.class.getName().equals(started.getComponent().getClassName()));
        return Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
    }

    private static FeedbackActivity send(String message, String contact) {
        FeedbackActivity screen = open();
        ((EditText) screen.findViewById(R.id.tv_text)).setText(message);
        ((EditText) screen.findViewById(R.id.tv_author)).setText(contact);
        screen.findViewById(R.id.edit_ok).performClick();
        return screen;
    }

    /** The message and, left empty, the placeholder contact reach the server; the screen thanks and closes. */
    @Test
    public void feedbackArrivesAtTheServer() throws Exception {
        // Records are counted first because the shared server keeps them across tests; the new one
        // is expected at index before.
        int before = ZeroBackend.kept(ENDPOINT).size();
        // The message is padded with spaces and the contact left empty. The asserts below expect
        // the message trimmed and the contact replaced by the s_this_gay_is_so_lazy text.
        FeedbackActivity screen = send("  字体再多一些  ", "");
        // The post completes off the main thread. Polling up to 200 times, 25 ms apart, lets its
        // reply run on the main looper.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.s_thanks_for_you_feedback), ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> kept = ZeroBackend.kept(ENDPOINT);
        assertEquals(before + 1, kept.size());
        Map<String, String> record = kept.get(before);
        assertEquals("字体再多一些", record.get("feedback_msg"));
        assertEquals(screen.getString(R.string.s_this_gay_is_so_lazy), record.get("feedback_contact"));
        assertEquals("android", record.get("from_place"));
    }

    /** A blank message is refused by the screen itself: a reminder, nothing posted, the screen stays. */
    @Test
    public void blankMessageIsRefusedAndNothingPosted() throws Exception {
        int before = ZeroBackend.kept(ENDPOINT).size();
        FeedbackActivity screen = send("   ", "me@example.com");
        // Gives any stray post time to reach the server before the count is compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.s_not_forget_write_feedback), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(before, ZeroBackend.kept(ENDPOINT).size());
    }

    /** A short pull moves the screen down and keeps it; pulled to the bottom, the screen closes. */
    @Test
    public void pullingDownToTheBottomClosesTheScreen() {
        FeedbackActivity screen = open();
        ViewGroup layout = screen.findViewById(R.id.swipe_layout);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // The finger moves from y = 30 in 40-pixel steps to twice the layout's height. While it is
        // above half the height, the screen must still be open.
        for (int y = 30; y <= 2 * layout.getHeight(); y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
            if (y < layout.getHeight() / 2) {
                assertFalse(screen.isFinishing());
            }
        }
        // The content child ends pushed down by exactly the layout's height.
        assertEquals(layout.getHeight(), layout.getChildAt(0).getTop());
        assertTrue(screen.isFinishing());
    }
}
