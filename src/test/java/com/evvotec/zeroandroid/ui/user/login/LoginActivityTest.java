/*
 * Robolectric tests of sign-in and of the user's own page. The login test follows the intents
 * through MainActivity, LoginActivity, WXEntryActivity, a second LoginActivity carrying a weixin
 * extra, and back to MainActivity. App's current user is the state checked along the way, and the
 * same drawer button then signs out. A shared local server is started when the class loads, and
 * next skips over started intents of other classes.
 */
package com.evvotec.zeroandroid.ui.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.WXEntryActivity;
import com.evvotec.zeroandroid.activitys.user.PersonDetailsActivity;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.ui.user.person.PersonActivity;
import com.evvotec.zeroandroid.ui.main.MainActivity;
import com.evvotec.zeroandroid.utils.Remember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    static {
        // Runs once when the class loads, so both tests share the started server; a failed start
        // is rethrown unchecked, which fails the class.
        try {
            LocalServer.startShared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next started screen of that class, passing over others started before. */
    private static Intent next(android.app.Activity from, String className) {
        // Drains the started-activity queue up to and including the first Intent of className;
        // intents skipped on the way are lost, and null means no such Intent was queued.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(className)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * From the drawer's login button through WeChat's answer and the token and profile calls to a
     * signed-in main screen; the same button then signs out.
     */
    @Test
    public void loginThenLogout() throws Exception {
        Remember.putLong("thisday", System.currentTimeMillis());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.ivlog_out).performClick();
        // The login screen is started for a result, so it is read from the for-result queue.
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.btn_weixin_login).performClick();
        // The login click queues an Intent for the wxapi entry activity, matched by class name;
        // anything started before it is skipped.
        Intent answer = next(login, "com.evvotec.zeroandroid.wxapi.WXEntryActivity");

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        Intent profile = null;
        // Polls for up to 200 rounds of 25 ms of real time, idling the looper each round, so that
        // work on other threads and the callbacks it posts both get to run; a LoginActivity Intent
        // without the weixin extra is dropped and polling goes on.
        for (int i = 0; i < 200 && profile == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            profile = next(entry, LoginActivity.class.getName());
            profile = profile != null && profile.hasExtra("weixin") ? profile : null;
        }
        LoginActivity back = Robolectric.buildActivity(LoginActivity.class, profile).setup().get();
        assertEquals("零的读者", App.getInstance().getUser_2().name);

        // The signed-in MainActivity Intent goes to the existing main screen through newIntent,
        // after which its drawer shows the name and the logout button.
        controller.newIntent(next(back, MainActivity.class.getName()));
        TextView name = (TextView) main.findViewById(R.id.tv_user_name);
        assertEquals("零的读者", name.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivlog_out).getVisibility());

        // A second click on the same button while signed in clears App's user and puts the app
        // name back in place of the user's name.
        main.findViewById(R.id.ivlog_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(App.getInstance().getUser_2());
        assertEquals(main.getString(R.string.app_name), name.getText().toString());
    }

    /** A signed-in user's own page shows that user; its edit button opens the edit screen. */
    @Test
    public void personPageShowsTheUser() {
        // The User is built directly and set on App, so no login is needed; isMySelf marks it as
        // the reader's own page, whose fl_goto opens PersonDetailsActivity.
        User user = new User("o1", "零的读者", "weixin", "写点什么", "1", "0", "0", null, "android");
        App.getInstance().setUser(user);
        Intent intent = new Intent().putExtra("isMySelf", true).putExtra("User", user);
        PersonActivity page = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("零的读者", ((TextView) page.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("写点什么", ((TextView) page.findViewById(R.id.tv_user_desc)).getText().toString());
        page.findViewById(R.id.fl_goto).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(PersonDetailsActivity.class.getName(), edit.getComponent().getClassName());
        // Building the edit screen from that Intent checks only that its setup completes without
        // an exception.
        Robolectric.buildActivity(PersonDetailsActivity.class, edit).setup();
    }
}
