/*
 * Robolectric tests that build MainActivity, press its views by id and check what it starts, shows
 * and stores. The helpers start, next and click hold the steps the tests repeat. Started intents
 * wait in a queue that getNextStartedActivity empties one at a time. A test looking for a later
 * intent therefore first reads and discards the one the start may have queued. State kept in App
 * and in shared preferences lasts for the whole test, across starts.
 */
package com.evvotec.zeroandroid.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.ui.jingxuan.ReaderDailyActivity;
import com.evvotec.zeroandroid.ui.longtext.LongTextActivity;
import com.evvotec.zeroandroid.ui.samplepanel.CustomPanelConfigModel;
import com.evvotec.zeroandroid.ui.samplepanel.FixedPanelActivity;
import com.evvotec.zeroandroid.ui.user.UserAlbumActivity;
import com.evvotec.zeroandroid.ui.user.login.LoginActivity;
import com.evvotec.zeroandroid.views.draglayout.DragLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The main screen: its pages, drawer, hint and the actions that its buttons start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start, resume and visible. The idle() afterwards
     * runs what those steps posted to the main looper, so a start queued during creation has
     * happened before the caller asserts.
     */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Pops the oldest queued intent and returns its target class name. With nothing queued this
     * throws NullPointerException, so it belongs only where a start is expected.
     */
    private static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Idling for a second, not just idle(), lets delayed posts and animations shorter than that
     * finish before the caller checks the views.
     */
    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void firstStartOpensDailyReaderOnceAndHintUntilDismissed() {
        // The SDK's clock (which DateUtils reads) starts at 1970 here: set it to the app's.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The first start in a test queues the daily reader and shows the one-time hint, and the
        // hint's button hides it.
        MainActivity main = start();
        assertEquals(ReaderDailyActivity.class.getName(), next(main));
        View hint = main.findViewById(R.id.showOnce);
        assertEquals(View.VISIBLE, hint.getVisibility());
        click(main, R.id.ic_action_iknow);
        assertEquals(View.GONE, hint.getVisibility());
        // Not Xiaomi: umeng push is on and Xiaomi push off.
        assertTrue(main.getSharedPreferences("umeng_push", Context.MODE_PRIVATE).getBoolean("enabled", false));

        // A second activity in the same test shares the application and its stored state with the
        // first, so nothing is started and the hint stays gone.
        MainActivity again = start();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(View.GONE, again.findViewById(R.id.showOnce).getVisibility());
    }

    @Test
    public void pagesFollowIndicatorAndCardsOpenTheirEditors() {
        MainActivity main = start();
        // Discards what the start queued, so the next read returns the intent of the card tap.
        shadowOf(main).getNextStartedActivity();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_panel);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(main.getString(R.string.s_yuan), ((TextView) main.findViewById(R.id.iv_text_view_title)).getText());

        // The fragment for page 1 is fetched through the adapter and its card view clicked. Idling
        // lets the click's work run before the queued intent is read.
        MainShowFragment circle = (MainShowFragment) pager.getAdapter().instantiateItem(pager, 1);
        circle.getView().findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(FixedPanelActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getSerializableExtra("panelconfig") instanceof CustomPanelConfigModel);

        MainShowFragment longText = (MainShowFragment) pager.getAdapter().instantiateItem(pager, 2);
        longText.getView().findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LongTextActivity.class.getName(), next(main));
    }

    @Test
    public void drawerOpensByItsButtonAndPagesAndClosesOnItems() {
        MainActivity main = start();
        // The drawer's button opens the DragLayout. Inside it, ripple_layout_6 flips the
        // ViewSwitcher to its second child and back_view flips it back to the first.
        DragLayout drawer = (DragLayout) main.findViewById(R.id.dl);
        click(main, R.id.iv_top_left_action);
        assertEquals(DragLayout.Status.Open, drawer.getStatus());
        ViewSwitcher switcher = (ViewSwitcher) main.findViewById(R.id.viewSwitcher);
        click(main, R.id.ripple_layout_6);
        assertEquals(1, switcher.getDisplayedChild());
        click(main, R.id.back_view);
        assertEquals(0, switcher.getDisplayedChild());
        // ripple_layout_7 raises a toast with the asserted text and leaves the drawer closed.
        click(main, R.id.ripple_layout_7);
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertEquals(DragLayout.Status.Close, drawer.getStatus());
    }

    @Test
    public void shareAndRateTheApp() {
        MainActivity main = start();
        shadowOf(main).getNextStartedActivity();
        click(main, R.id.ripple_layout_4);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The picture travels as EXTRA_STREAM of the inner ACTION_SEND. Its Uri path must name a
        // non-empty file, so the image is already written when the chooser starts.
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(image.getPath()).length() > 0);

        // Rating views the market details link for the app's package.
        click(main, R.id.ripple_layout_5);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.evvotec.zeroandroid", rate.getDataString());
    }

    @Test
    public void userBackFromLoginIsShownAndLogsOut() {
        // The controller is kept so that newIntent can hand a second intent to this same instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(View.GONE, main.findViewById(R.id.ivlog_out).getVisibility());
        App.getInstance().setUser(new User("1", "", "weixin", "", "m", "0", "0", "", "android"));
        // The user is set in App before the weixin extra arrives. The screen then shows the
        // asserted name and login toast and reveals the log-out button.
        controller.newIntent(new Intent().putExtra("weixin", "{}"));
        assertEquals("无名氏", ((TextView) main.findViewById(R.id.tv_user_name)).getText());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivlog_out).getVisibility());
        // A restart finds the user in storage.
        ReflectionHelpers.setField(App.getInstance(), "user", null);
        assertEquals("1", App.getInstance().getUser_2().place_id);

        // Logging out clears the user from App, toasts s_logout_success and hides the button
        // again.
        click(main, R.id.ivlog_out);
        assertNull(App.getInstance().getUser_2());
        assertEquals(main.getString(R.string.s_logout_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.ivlog_out).getVisibility());
        // Drains the queue so that a tap on the user area, now without a user, is seen to open
        // LoginActivity.
        shadowOf(main).getNextStartedActivity();
        click(main, R.id.id_user_layout);
        assertEquals(LoginActivity.class.getName(), next(main));
    }

    @Test
    public void flipImageShowsSharedPictureThenTurnsBackAndOpensAlbum() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ImageView flip = (ImageView) main.findViewById(R.id.iv_top_right_action);
        // Keeps the original drawable so that both the swap and its return can be checked by
        // identity.
        Drawable front = flip.getDrawable();
        File shared = new File(main.getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.newIntent(new Intent().putExtra("shareBack", shared.getPath()));
        boolean shownShared = false;
        // runOneTask runs one scheduled task at a time and moves the clock only as far as that
        // task. The loop can therefore stop the moment the drawable changes, before a later task
        // swaps it back. The loop is capped at 500 tasks.
        for (int i = 0; i < 500 && !shownShared; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            shownShared = flip.getDrawable() != front;
        }
        assertTrue(shownShared);
        // Two more seconds of looper time bring back the very same drawable object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(front, flip.getDrawable());

        shadowOf(main).getNextStartedActivity();
        click(main, R.id.iv_top_right_action);
        assertEquals(UserAlbumActivity.class.getName(), next(main));
    }
}
