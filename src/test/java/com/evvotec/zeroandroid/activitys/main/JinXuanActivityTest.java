package com.evvotec.zeroandroid.activitys.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.evvotec.zeroandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class JinXuanActivityTest {
    static {
        try {
            LocalServer.startShared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The chosen cards come from the server, one page each, the current one findable by its position. */
    @Test
    public void showsTheChosenCards() throws Exception {
        JinXuanActivity screen = Robolectric.buildActivity(JinXuanActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager_panel);
        for (int i = 0; i < 200 && pager.getAdapter().getCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(pager.findViewById(pager.getCurrentItem()).findViewById(R.id.card_view));
    }
}
