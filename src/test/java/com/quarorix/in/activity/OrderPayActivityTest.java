/*
 * Follows the pillow product from its upload through the address form to the order screen, the
 * quantity, a redeemed coupon and an unfinished Alipay payment, then checks the order list. A
 * second test raises the quantity on a rebought order and checks that it survives reopening the
 * order screen. Screens are chained with next() and open(). Waits on loading views or texts stand
 * in for the asynchronous server replies.
 */
package com.quarorix.in.activity;

import static com.quarorix.in.ShopFlows.click;
import static com.quarorix.in.ShopFlows.next;
import static com.quarorix.in.ShopFlows.pickFirstPhoto;
import static com.quarorix.in.ShopFlows.startProduct;
import static com.quarorix.in.ShopFlows.waitFor;
import static com.quarorix.in.ShopFlows.waitForPhoto;
import static com.quarorix.in.ShopFlows.waitForUpload;
import static com.quarorix.in.ShopOrders.enterShop;
import static com.quarorix.in.ShopOrders.leaveShop;
import static com.quarorix.in.ShopOrders.open;
import static com.quarorix.in.ShopOrders.row;
import static com.quarorix.in.ShopOrders.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quarorix.in.FakeMediaStore;
import com.quarorix.in.R;

import localserver.ShopBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** After the upload: the first address, the order with its quantity and a coupon, and Alipay's answer (not paid). */
@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

    @After
    public void leave() throws Exception {
        leaveShop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void orderPaidThroughAlipayStaysUnpaid() throws Exception {
        enterShop("wx-pay");
        // The fake album holds a single 2400 × 2400 photo, which pickFirstPhoto takes.
        FakeMediaStore.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim"), new int[] {2400, 2400});
        Activity crop = pickFirstPhoto(next(startProduct(20)));
        waitForPhoto(crop);
        click(crop, R.id.complete_crop);
        Activity upload = next(crop);
        // Two uploads must finish before the retry-all button moves on to the address form.
        waitForUpload(upload, 2);
        click(upload, R.id.retry_all_btn);
        AddressAddActivity add = (AddressAddActivity) next(upload);
        AddressManageActivityTest.fillAndSave(add, "王五");

        OrderPayActivity order = (OrderPayActivity) next(add);
        waitFor(() -> order.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertEquals("王五", text(order, R.id.tv_address_name));
        // Price trace: one item costs ¥59.00. The add button makes 2 × 59.00 = ¥118.00. The coupon
        // later takes 10 off for ¥108.00, which the order list shows as 108.00.
        assertEquals("¥59.00", text(order, R.id.order_price_final));
        click(order, R.id.product_number_add);
        waitFor(() -> "¥118.00".equals(text(order, R.id.order_price_final)));
        assertEquals("2", text(order, R.id.product_number_result));

        // a coupon redeemed and picked for the order
        click(order, R.id.order_coupon_line);
        // The coupon screen is started for a result. The test opens it from the recorded intent
        // and later hands the result back itself.
        ShadowActivity.IntentForResult pick = shadowOf(order).getNextStartedActivityForResult();
        CouponSelectActivity coupons = open(CouponSelectActivity.class, pick.intent);
        waitFor(() -> coupons.findViewById(R.id.coupon_loadingview).getVisibility() == View.GONE);
        RecyclerView list = (RecyclerView) coupons.findViewById(R.id.recycler_coupon);
        row(list, 0).findViewById(R.id.btn_convert).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs the main looper's tasks due within 50 ms, so the dialog shown by the convert button
        // has settled before its input is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ((EditText) dialog.findViewById(R.id.et_input)).setText("QUARORIX10");
        dialog.findViewById(R.id.btn_comfirm).performClick();
        // The confirm bar showing is taken as the code being redeemed. Row 1 is then picked for
        // the order.
        waitFor(() -> coupons.findViewById(R.id.rl_confirm).getVisibility() == View.VISIBLE);
        row(list, 1).performClick();
        click(coupons, R.id.btn_next);
        waitFor(coupons::isFinishing);
        // The result intent carries no extras, yet the price changes. So the order screen takes
        // the chosen coupon from state the coupon screen left behind.
        shadowOf(order).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> "¥108.00".equals(text(order, R.id.order_price_final)));
        assertEquals("减10元", text(order, R.id.order_coupon_cutoff));

        click(order, R.id.order_price_pay);
        // Alipay reports the payment as unfinished. The order stays on the server and is listed
        // first as unpaid at the discounted total.
        waitForToast("支付未完成");

        OrderListActivity orders = open(OrderListActivity.class, new Intent());
        waitFor(() -> orders.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        View first = row((RecyclerView) orders.findViewById(R.id.recycler_view), 0);
        assertEquals("待支付", ((TextView) first.findViewById(R.id.order_state_name)).getText().toString());
        assertEquals("108.00", ((TextView) first.findViewById(R.id.order_sum_price)).getText().toString());
    }

    /** An order bought again, its quantity raised, then opened anew: the count is the order's. */
    @Test
    public void reopenedOrderShowsItsQuantity() throws Exception {
        enterShop("wx-quantity");
        // State 5 gives a cancelled row, whose btn3 is rebuy, as OrderListActivityTest shows.
        ShopBackend.addOrder("wx-quantity", 101, 5, null);
        OrderListActivity orders = open(OrderListActivity.class, new Intent());
        waitFor(() -> orders.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        // An address is saved before the rebuy, so the order screen the rebuy opens has one on
        // record.
        AddressManageActivityTest.fillAndSave(open(AddressAddActivity.class, new Intent()), "王五");
        row((RecyclerView) orders.findViewById(R.id.recycler_view), 0).findViewById(R.id.btn3).performClick();
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        OrderPayActivity order = open(OrderPayActivity.class, shadowOf(orders).getNextStartedActivity());
        waitFor(() -> order.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        click(order, R.id.product_number_add);
        waitFor(() -> "2".equals(text(order, R.id.product_number_result)));

        // A second order screen opened with an empty intent still reads 2. So the count is kept
        // outside the first screen's instance.
        OrderPayActivity again = open(OrderPayActivity.class, new Intent());
        waitFor(() -> again.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertEquals("2", text(again, R.id.product_number_result));
    }
}
