/*
 * Drives the order list against the local shop backend. Each test enters the shop as one account
 * and seeds orders through ShopBackend.addOrder. It then opens the list from the home screen's
 * order tab and presses row buttons, checking row labels, toasts, popups and the intents the list
 * starts. leaveShop runs after every test, whether it passed or failed.
 */
package com.quarorix.in.activity;

import static com.quarorix.in.ShopFlows.clickPopup;
import static com.quarorix.in.ShopFlows.waitFor;
import static com.quarorix.in.ShopOrders.enterShop;
import static com.quarorix.in.ShopOrders.leaveShop;
import static com.quarorix.in.ShopOrders.open;
import static com.quarorix.in.ShopOrders.row;
import static com.quarorix.in.ShopOrders.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quarorix.in.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.ShopBackend;

/** The order list from the home list's order tab, and each action of its rows. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    @After
    public void leave() throws Exception {
        leaveShop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Opens the list through the home tab, so the tab's own intent is used. It returns once
     * loading_view is GONE, which the tests take to mean the server has answered.
     */
    private static OrderListActivity orders() throws Exception {
        HomeProductListActivity home = open(HomeProductListActivity.class, new Intent());
        home.findViewById(R.id.tab_btn_1).performClick();
        OrderListActivity list = open(OrderListActivity.class, shadowOf(home).getNextStartedActivity());
        waitFor(() -> list.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        return list;
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call checks a separate
     * start and must follow the click it belongs to.
     */
    private static String browsed(OrderListActivity list) {
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(QuarorixInBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void eachActionOfTheOrders() throws Exception {
        enterShop("wx-orders");
        long shipped = ShopBackend.addOrder("wx-orders", 110, 3, "SF1001");
        ShopBackend.addOrder("wx-orders", 101, 0, null);
        OrderListActivity list = orders();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        // Two seeded orders give two rows. The unpaid order, added second, is row 0 and the
        // shipped one is row 1.
        assertEquals(2, rows.getAdapter().getItemCount());

        // unpaid: paid through Alipay, which answers not paid; the server still has it unpaid
        View unpaid = row(rows, 0);
        assertEquals("待支付", text(unpaid, R.id.order_state_name));
        unpaid.findViewById(R.id.order_pay_btn).performClick();
        clickPopup(R.id.zhifubao_layout);
        waitForToast("支付失败");

        // shipped: contact and tracking open the browser, then the receipt is confirmed
        View sent = row(rows, 1);
        assertEquals("已发货", text(sent, R.id.order_state_name));
        sent.findViewById(R.id.btn1).performClick();
        // The contact URL carries the id that addOrder returned. The tracking URL carries the
        // tracking number passed to addOrder.
        assertEquals("http://www.photo-shop.example/yin/photo/contact?orderId=" + shipped, browsed(list));
        sent.findViewById(R.id.btn2).performClick();
        assertEquals("http://m.kuaidi100.com/result.jsp?nu=SF1001", browsed(list));
        sent.findViewById(R.id.btn3).performClick();
        clickPopup(R.id.ok_btn);
        // Row 1 is looked up again on every poll rather than reusing sent, because the list may
        // bind a new view for that position after the confirm.
        waitFor(() -> "交易成功".equals(text(row(rows, 1), R.id.order_state_name)));

        // done: bought again (a new order to confirm), then deleted
        row(rows, 1).findViewById(R.id.btn3).performClick();
        // Rebuy starts its screen after a delay, so the test polls with peek. Peek leaves the
        // intent queued for the next line to take.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(OrderPayActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        row(rows, 1).findViewById(R.id.btn1).performClick();
        clickPopup(R.id.ok_btn);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);

        // A fresh list from the server still holds only the unpaid order. This shows the delete
        // reached the server and the rebuy added no row.
        OrderListActivity again = orders();
        RecyclerView left = (RecyclerView) again.findViewById(R.id.recycler_view);
        assertEquals(1, left.getAdapter().getItemCount());
        assertEquals("待支付", text(row(left, 0), R.id.order_state_name));
    }

    /** The app has no cancel of its own: the server cancels, and the row then offers delete, contact, rebuy. */
    @Test
    public void aCancelledOrder() throws Exception {
        enterShop("wx-cancelled");
        long cancelled = ShopBackend.addOrder("wx-cancelled", 101, 5, null);
        // The order seeded with state 5 reads as cancelled. Here btn1 is delete and btn3 is rebuy,
        // so contact sits on btn2.
        View row = row((RecyclerView) orders().findViewById(R.id.recycler_view), 0);
        assertEquals("交易取消", text(row, R.id.order_state_name));
        assertEquals("删除订单", text(row, R.id.btn1));
        assertEquals("再次购买", text(row, R.id.btn3));
        row.findViewById(R.id.btn2).performClick();
        assertEquals("http://www.photo-shop.example/yin/photo/contact?orderId=" + cancelled,
                browsed((OrderListActivity) row.getContext()));
    }
}
