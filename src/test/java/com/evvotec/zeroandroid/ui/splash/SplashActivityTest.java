/*
 * Robolectric tests of the launcher screen. The app's launch intent must resolve to
 * SplashActivity. The first start shows a two-page welcome pager whose start view opens
 * MainActivity, and later starts skip the pager and open MainActivity after a delay. Tests of a
 * later start first call launch().finish() once, so the first start is already used up before the
 * screen under test.
 */
package com.evvotec.zeroandroid.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher: welcome pages on the first start of a version, then the splash that moves on by itself. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Builds SplashActivity from the package manager's launch intent, and checks on the way that
     * the launcher entry is this activity.
     */
    private SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void firstStartShowsWelcomePagesWhoseStartOpensMain() {
        SplashActivity splash = launch();
        ViewPager pager = (ViewPager) splash.findViewById(R.id.pager_welcome);
        assertEquals(2, pager.getAdapter().getCount());
        // The start view is on the second page; idling the looper lets the pager settle there
        // before the click.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.v_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartShowsSplashThenMainAfterItsDelay() {
        launch().finish();
        SplashActivity splash = launch();
        assertNull(splash.findViewById(R.id.pager_welcome));
        // Nothing is started at 1500 ms, but MainActivity is started 200 ms later, so the delay
        // lies between 1500 and 1700 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftAndResumedWithinItsDelayOpensMainOnce() {
        launch().finish();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing and resuming 800 ms into the delay must not queue a second start: after 2000 ms
        // more, the queue holds one MainActivity Intent and the next read is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
