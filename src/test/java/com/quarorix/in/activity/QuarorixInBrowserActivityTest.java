/*
 * Checks the in-app browser opened from an order row: the local server url it loads and that
 * page's text, and that its WebViewClient lets a shop page load in place. It also checks the
 * JavaScript bridge registered as ViewControllerPush and two actions in the popup under the back
 * navigation button. ShopBackend supplies the order whose id appears in the url.
 */
package com.quarorix.in.activity;

import static com.quarorix.in.ShopFlows.waitFor;
import static com.quarorix.in.ShopOrders.enterShop;
import static com.quarorix.in.ShopOrders.leaveShop;
import static com.quarorix.in.ShopOrders.open;
import static com.quarorix.in.ShopOrders.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.quarorix.in.R;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.util2.WebViewBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import localserver.LocalServer;
import localserver.ShopBackend;

/** The shop's browser on the customer service page that the local server serves, with its page bridge. */
@RunWith(RobolectricTestRunner.class)
public class QuarorixInBrowserActivityTest {

    /**
     * Runs after each test, even a failing one, so shop state does not carry into later tests.
     */
    @After
    public void leave() throws Exception {
        leaveShop();
    }

    @Test
    public void contactPageAndBridge() throws Exception {
        enterShop("wx-browser");
        // The order is added under the same key given to enterShop, so the order list shows it as
        // row 0.
        long id = ShopBackend.addOrder("wx-browser", 110, 1, null);
        OrderListActivity orders = open(OrderListActivity.class, new Intent());
        // The list loads asynchronously, and loading_view turning GONE marks the load as done.
        waitFor(() -> orders.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        // btn3 on the first row starts the browser, and that started intent is used to build it.
        row((RecyclerView) orders.findViewById(R.id.recycler_view), 0).findViewById(R.id.btn3).performClick();
        QuarorixInBrowserActivity browser = open(QuarorixInBrowserActivity.class, shadowOf(orders).getNextStartedActivity());

        WebView web = (WebView) browser.findViewById(R.id.quarorixBrowerWView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded url must be the shared local server's address for this host and the contact
        // path with the order id.
        assertEquals(LocalServer.startShared().url("www.photo-shop.example", "/yin/photo/contact?orderId=" + id), url);
        try (InputStream in = new URL(url).openStream()) {
            // The \\A delimiter makes next() return the whole stream as one token, which must
            // contain the order id after the checked label.
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("订单 " + id));
        }

        // False means the WebView loads the shop index itself instead of the client intercepting
        // it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.photo-shop.example/yin/photo/index"));

        WebViewBridge bridge = (WebViewBridge) shadowOf(web).getJavascriptInterface("ViewControllerPush");
        assertEquals(24, bridge.getBridgeVersion());
        // The bridge must open a url in a new browser screen that carries the url as its extra.
        bridge.openBrowser("http://www.photo-shop.example/yin/photo/index");
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(QuarorixInBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.photo-shop.example/yin/photo/index", next.getStringExtra("url"));
        // A product JSON with type 0 and id 101 must start the picker.
        bridge.sendProductInfo("{\"productType\":0,\"productId\":101}");
        assertEquals(PickerActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        // "更多": the page's own address, in the system browser or copied
        String page = "http://www.photo-shop.example/yin/photo/contact?orderId=" + id;
        browser.findViewById(R.id.back_nav_button).performClick();
        // The popup is found as the application's latest popup window, and action_list holds its
        // action buttons.
        ViewGroup actions = (ViewGroup) shadowOf(browser.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.action_list);
        assertEquals("浏览器打开", ((Button) actions.getChildAt(0)).getText().toString());
        actions.getChildAt(0).performClick();
        next = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(page, next.getDataString());
        // Only children 0 and 2 are checked, and both must use the page address above rather than
        // the local server url loaded earlier.
        assertEquals("复制链接", ((Button) actions.getChildAt(2)).getText().toString());
        actions.getChildAt(2).performClick();
        assertEquals(page, ((ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
