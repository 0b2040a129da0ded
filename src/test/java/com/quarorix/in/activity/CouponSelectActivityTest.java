/*
 * Opens the coupon list from the home list's first tab for a reader token of its own. Codes are
 * redeemed through the dialog that the list header's convert button opens. The adapter holds a
 * header at position 0 and then either an empty view or one row per coupon, so two items mean no
 * coupons and three mean two coupons. Opening the list again with the same intent shows that the
 * server kept the redeemed coupons.
 */
package com.quarorix.in.activity;

import static com.quarorix.in.ShopFlows.waitFor;
import static com.quarorix.in.ShopOrders.enterShop;
import static com.quarorix.in.ShopOrders.leaveShop;
import static com.quarorix.in.ShopOrders.open;
import static com.quarorix.in.ShopOrders.row;
import static com.quarorix.in.ShopOrders.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quarorix.in.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Coupons from the home list's coupon tab: codes redeemed into the user's coupons, a bad code refused. */
@RunWith(RobolectricTestRunner.class)
public class CouponSelectActivityTest {

    /**
     * Clears the SDK singleton after every test so the next token gets a fresh setup.
     */
    @After
    public void leave() throws Exception {
        leaveShop();
    }

    /**
     * The convert button lives in the header row, and the newest dialog is taken as the redeem
     * dialog. The 50 ms idle lets it show before the code is typed in, and the confirm button's id
     * keeps its spelling as btn_comfirm.
     */
    private static void redeem(RecyclerView list, String code) throws Exception {
        row(list, 0).findViewById(R.id.btn_convert).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // shown, the input focused
        ((EditText) dialog.findViewById(R.id.et_input)).setText(code);
        dialog.findViewById(R.id.btn_comfirm).performClick();
    }

    @Test
    public void twoCouponsRedeemedAndABadCodeRefused() throws Exception {
        enterShop("wx-coupon");
        HomeProductListActivity home = open(HomeProductListActivity.class, new Intent());
        // The first tab starts the coupon screen. Its intent is kept so the same screen can be
        // opened again at the end.
        home.findViewById(R.id.tab_btn_0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CouponSelectActivity.class.getName(), intent.getComponent().getClassName());
        CouponSelectActivity coupons = open(CouponSelectActivity.class, intent);
        // The list is counted only after the loading view is GONE, so the first fetch has
        // answered.
        waitFor(() -> coupons.findViewById(R.id.coupon_loadingview).getVisibility() == View.GONE);
        RecyclerView list = (RecyclerView) coupons.findViewById(R.id.recycler_coupon);
        assertEquals(2, list.getAdapter().getItemCount()); // the header and the empty view

        // A bad code shows the refusal toast, and waitForToast polls until that exact text is the
        // latest toast.
        redeem(list, "NOSUCHCODE");
        waitForToast("优惠码无效或已兑换");
        redeem(list, "QUARORIX10");
        // A good code closes the dialog, and waiting for that keeps the two redeems from
        // overlapping.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        redeem(list, "photo5");
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The header counts the two coupons. Row 1's value is split into "5" and ".5" across two
        // views, which together read 5.5.
        assertEquals("2张优惠券可用", ((TextView) row(list, 0).findViewById(R.id.tv_count_of_coupon)).getText().toString());
        assertEquals("照片券", ((TextView) row(list, 1).findViewById(R.id.tv_coupon_title)).getText().toString());
        assertEquals("5", ((TextView) row(list, 1).findViewById(R.id.tv_coupon_value)).getText().toString());
        assertEquals(".5", ((TextView) row(list, 1).findViewById(R.id.tv_coupon_value_decimal)).getText().toString());

        // the server keeps them: the list opened again shows both
        CouponSelectActivity again = open(CouponSelectActivity.class, intent);
        waitFor(() -> again.findViewById(R.id.coupon_loadingview).getVisibility() == View.GONE);
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.recycler_coupon)).getAdapter().getItemCount());
    }
}
