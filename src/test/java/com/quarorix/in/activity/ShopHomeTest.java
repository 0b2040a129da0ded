package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.ui.main.MainActivity;
import com.quarorix.in.R;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.entity.YinHomeProduct;
import com.quarorix.in.sdk.Config;
import com.quarorix.in.sdk.QuarorixInSDK;
import com.quarorix.in.util2.ActivityUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

/** The print shop from the app: entry, home list, column, product detail and links, served by the local server. */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {
    static {
        // The shared server starts once, when the class loads, before any test. A static
        // initializer cannot throw a checked exception, so the IOException is rethrown unchecked.
        try {
            LocalServer.startShared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signed-in reader enters the shop. */
    private static Intent enterShop(Uri link) {
        // "wx-42" is also the token expected after the refresh in expiredTokenIsRefreshed.
        return enterShop(new User("wx-42", "读者", null, null, null, null, null, null, null), link);
    }

    /**
     * The user (null: nobody signed in) taps the main screen's drawer item of the shop; the entry
     * hands on to the home list (with a link, if any).
     */
    private static Intent enterShop(User user, Uri link) {
        // The user is set before the main screen is built, so the screen and the shop entry see
        // this user.
        App.getInstance().setUser(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(com.evvotec.zeroandroid.R.id.ripple_layout_0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent entry;
        // Starts of other screens are skipped. If none is the entry, getNextStartedActivity
        // returns null and getComponent() throws NullPointerException.
        do {
            entry = shadowOf(main).getNextStartedActivity();
        } while (!QuarorixInEntryActivity.class.getName().equals(entry.getComponent().getClassName()));
        // A null link clears any data on the intent.
        entry.setData(link);
        // create() is enough: the entry finishes in onCreate, as asserted next.
        QuarorixInEntryActivity screen = Robolectric.buildActivity(QuarorixInEntryActivity.class, entry).create().get();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeProductListActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The class is checked first, so a wrong screen fails on its name rather than later.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list's entries, by name, once the server has answered. */
    private static List<String> rows(Activity screen) throws InterruptedException {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // Waits while the loading view shows, up to 2000 rounds of 10 ms (about 20 s); after that
        // it reads whatever rows there are.
        for (int i = 0; i < 2000 && screen.findViewById(R.id.loading_view).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling lays the row out; without it findViewHolderForAdapterPosition gives null
            // for a row off screen.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            // String.valueOf gives "null" for a row without a content description.
            names.add(String.valueOf(list.findViewHolderForAdapterPosition(i).itemView.getContentDescription()));
        }
        return names;
    }

    private static Intent click(Activity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Null if the click started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.nav_bar_title)).getText().toString();
    }

    /**
     * The home list shows the catalogue's entries for this app version to a visitor (without the
     * coupon and order tabs) and, once signed in, to the user, whose tabs open their screens.
     */
    @Test
    public void homeListShowsTheCatalogue() throws Exception {
        // The rows must match in this order.
        List<String> catalogue = Arrays.asList("LOMO卡", "6寸照片冲印", "定制T恤", "手机壳专区", "照片书", "台历", "布面照片书", "装饰画", "抱枕");
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // No user and no link: the visitor.
        HomeProductListActivity visitor = open(HomeProductListActivity.class, enterShop(null, null));
        assertEquals(catalogue, rows(visitor));
        assertEquals(View.GONE, visitor.findViewById(R.id.myorder_coupon_layout).getVisibility());

        // The one-argument enterShop signs in "wx-42", with no link.
        HomeProductListActivity home = open(HomeProductListActivity.class, enterShop(null));
        assertEquals(catalogue, rows(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.myorder_coupon_layout).getVisibility());
        home.findViewById(R.id.tab_btn_0).performClick();
        assertEquals(CouponSelectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tab_btn_1).performClick();
        assertEquals(OrderListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A column opens a list of its own entries. */
    @Test
    public void columnListsItsEntries() throws Exception {
        HomeProductListActivity home = open(HomeProductListActivity.class, enterShop(null));
        rows(home);
        // Position 3 is the "手机壳专区" column.
        HomeProductListActivity column = open(HomeProductListActivity.class, click(home, 3));
        assertEquals(Arrays.asList("手机壳", "彩色手机壳"), rows(column));
        assertEquals("手机壳专区", title(column));
        assertEquals(View.GONE, column.findViewById(R.id.myorder_coupon_layout).getVisibility());
    }

    /** A product opens its detail: banner of its detail images, and the start button opens the product's pick screen. */
    @Test
    public void productDetailStartsThePickScreen() throws Exception {
        HomeProductListActivity home = open(HomeProductListActivity.class, enterShop(null));
        rows(home);
        HomeProductActivity detail = open(HomeProductActivity.class, click(home, 0));
        assertEquals("LOMO卡", title(detail));
        // Two detail images in the banner.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter().getCount());
        detail.findViewById(R.id.start_diy_btn).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        // The pick screen is the one configured for product 0.
        assertEquals(QuarorixInApplication.getInstance().getProduct(0).getPickActivity().getName(),
                pick.getComponent().getClassName());
        // The default 0 makes a missing extra fail the check.
        assertEquals(101L, pick.getLongExtra("productId", 0));
    }

    /** Links open a product (fetched by its id, with its restriction) and a column (titled by the server). */
    @Test
    public void linksOpenProductAndColumn() throws Exception {
        HomeProductListActivity home = open(HomeProductListActivity.class,
                enterShop(Uri.parse("http://www.app-host.example/inpin/product/10")));
        // With a product link, the home list starts the detail on its own.
        HomeProductActivity detail = open(HomeProductActivity.class, shadowOf(home).getNextStartedActivity());
        // The product is fetched by its id, so the test waits until loading ends, up to about 20
        // s.
        for (int i = 0; i < 2000 && detail.findViewById(R.id.loading_view).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("抱枕", title(detail));
        assertEquals("即将开抢", ((TextView) detail.findViewById(R.id.restrict_product_txt)).getText().toString());

        // A column link with a trailing slash.
        home = open(HomeProductListActivity.class, enterShop(Uri.parse("http://www.app-host.example/inpin/column/11/")));
        HomeProductListActivity column = open(HomeProductListActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals(2, rows(column).size());
        assertEquals("手机壳专区", title(column));
    }

    /** A link with a product id of several digits opens that product once: turning the screen opens nothing again. */
    @Test
    public void linkOpensItsProductOnce() throws Exception {
        // The id comes straight after "/inpin/" here; 10 checks that both digits are read.
        ActivityController<HomeProductListActivity> home = Robolectric.buildActivity(HomeProductListActivity.class,
                enterShop(Uri.parse("http://www.app-host.example/inpin/10"))).setup();
        Intent product = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(10L, ((YinHomeProduct) product.getSerializableExtra("YinHomeProduct")).getId());
        // recreate() rebuilds the screen as a rotation does; the new instance must not open the
        // product again.
        home.recreate();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    /** A token the server no longer takes (403) is refreshed from the app and the request sent again. */
    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        enterShop(null);
        // The server refuses "expired" with 403. The request is sent again with the refreshed
        // token, which becomes the signed-in user's id, "wx-42".
        VisitorInfo.setUserToken("expired");
        Map<String, String> form = new HashMap<>();
        form.put("method", "home");
        String reply = ActivityUtils.postDataToServerRefreshToken(App.getInstance(), "show.api?", form);
        assertEquals(200, new JSONObject(reply).getJSONObject("meta").getInt("status"));
        assertEquals("wx-42", VisitorInfo.getUserToken());
    }

    /** An app id below 0 is refused: the entry closes cancelled and opens nothing. */
    @Test
    public void invalidAppIsRefused() {
        // Entering the shop first sets up the application before its config is replaced.
        enterShop(null);
        QuarorixInApplication.getInstance().setConfig(new Config(-1, "zero", null, null));
        try {
            QuarorixInEntryActivity screen = Robolectric.buildActivity(QuarorixInEntryActivity.class).create().get();
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            // The SDK's config is restored even when an assertion fails, so later tests get a
            // valid app id.
            QuarorixInApplication.getInstance().setConfig(QuarorixInSDK.getInstance().getConfig());
        }
    }
}
