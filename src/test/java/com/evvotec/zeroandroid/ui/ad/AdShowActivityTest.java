/*
 * Opens AdShowActivity against the shared local server and waits until the server's ads fill its
 * ViewPager. It then checks the "current/total" page indicator, and checks that tapping an ad's
 * text fires a view intent for its link.
 */
package com.evvotec.zeroandroid.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AdShowActivityTest {
    static {
        // Runs once when the class loads. A failure to start the server is rethrown as an
        // IllegalStateException, which fails class initialisation and so every test here.
        try {
            LocalServer.startShared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's two ads become pages; the indicator follows the page, and an ad's button opens its link. */
    @Test
    public void showsTheServersAdsAndOpensOne() throws Exception {
        AdShowActivity screen = Robolectric.buildActivity(AdShowActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        // The ads arrive off the main thread, so this polls up to 200 times, 25 ms apart (about
        // five seconds). Each pass runs the queued main-looper tasks, until the adapter is set.
        for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView indicator = (TextView) screen.findViewById(R.id.tv_page_indicator);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", indicator.getText().toString());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", indicator.getText().toString());

        // Looks up the view with id 1 inside the pager and clicks the ad text within it.
        pager.findViewById(1).findViewById(R.id.tv_ad_text).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://share.example/longtext", open.getDataString());
    }
}
