/*
 * Drives the address screens against the shop's server, one reader token per test, through
 * Robolectric. The manage list keeps the add button in its first row, so two saved addresses make
 * three rows. Adding starts AddressAddActivity for a result, and that result is handed back with
 * receiveResult so the list reloads. Each test opens the list again to check what the server kept.
 * enterShop must run before any screen opens, and leave() clears the SDK singleton after each test
 * so the next token gets a fresh setup.
 */
package com.quarorix.in.activity;

import static com.quarorix.in.ShopFlows.clickPopup;
import static com.quarorix.in.ShopFlows.waitFor;
import static com.quarorix.in.ShopOrders.enterShop;
import static com.quarorix.in.ShopOrders.leaveShop;
import static com.quarorix.in.ShopOrders.lastToast;
import static com.quarorix.in.ShopOrders.open;
import static com.quarorix.in.ShopOrders.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.ShopFlows;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.entity.YinConsign;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Addresses: added with the form's checks, one made the default, one deleted; the server keeps them. */
@RunWith(RobolectricTestRunner.class)
public class AddressManageActivityTest {

    /**
     * Runs after every test, including a failed one, so a failure cannot leave the previous
     * reader's SDK instance behind for the next test's enterShop.
     */
    @After
    public void leave() throws Exception {
        leaveShop();
    }

    /** Fills the form (the area from the picker's first entries) and saves it. */
    public static void fillAndSave(AddressAddActivity add, String name) throws Exception {
        ((EditText) add.findViewById(R.id.et_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_phone)).setText("13800000000");
        // The district field opens the area picker, and submitting it unturned takes its first
        // entries; the assertion checks that province and district are joined into one text.
        add.findViewById(R.id.tv_district).performClick();
        clickPopup(R.id.btnSubmit);
        assertEquals("北京市东城区", ((TextView) add.findViewById(R.id.tv_district)).getText().toString());
        ((EditText) add.findViewById(R.id.et_detail)).setText("长安街1号");
        // next_txt saves the form, and the screen finishes only after the server answers, so
        // isFinishing is polled rather than checked once.
        add.findViewById(R.id.next_txt).performClick();
        waitFor(add::isFinishing);
    }

    /**
     * Opens the list with an empty intent and returns only once the loading view is hidden, that
     * is, after the first fetch has filled the adapter that callers count.
     */
    private static AddressManageActivity manage() throws Exception {
        AddressManageActivity manage = open(AddressManageActivity.class, new Intent());
        waitFor(() -> manage.findViewById(R.id.address_loadingview).getVisibility() != android.view.View.VISIBLE);
        return manage;
    }

    /**
     * Adds one address through the real request flow. The started-for-result request is kept so
     * its intent can be passed back with the form's RESULT_OK and result intent, which is the path
     * that makes the list reload.
     */
    private static void add(AddressManageActivity manage, String name) throws Exception {
        RecyclerView list = (RecyclerView) manage.findViewById(R.id.recycler_address);
        row(list, 0).findViewById(R.id.btn_add_address).performClick();
        ShadowActivity.IntentForResult request = shadowOf(manage).getNextStartedActivityForResult();
        AddressAddActivity add = open(AddressAddActivity.class, request.intent);
        fillAndSave(add, name);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(manage).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
    }

    @Test
    public void twoAddressesOneMadeDefaultOneDeleted() throws Exception {
        // Each test uses a token of its own, so the addresses another test saves on the server do
        // not show up in this test's counts.
        enterShop("wx-address");
        AddressManageActivity manage = manage();
        RecyclerView list = (RecyclerView) manage.findViewById(R.id.recycler_address);
        row(list, 0).findViewById(R.id.btn_add_address).performClick();
        // This form is opened only to test its checks, so a plain getNextStartedActivity is enough
        // and no result is handed back.
        AddressAddActivity add = open(AddressAddActivity.class, shadowOf(manage).getNextStartedActivity());
        // An empty form fails on the name check first. A later save with a name but a five-digit
        // phone fails on the 11-digit check instead.
        add.findViewById(R.id.next_txt).performClick();
        assertEquals("请输入收货人姓名", lastToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        ((EditText) add.findViewById(R.id.et_phone)).setText("12345");
        add.findViewById(R.id.next_txt).performClick();
        assertEquals("请输入11位中国大陆手机号码", lastToast());
        // A failed check keeps the form open, which is what the later save depends on.
        assertFalse(add.isFinishing());

        // Two saves plus the header row give the three items waited for below.
        add(manage, "张三");
        add(manage, "李四");
        ShopFlows.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // the newest first; the first saved is the default
        assertEquals("李四", ((TextView) row(list, 1).findViewById(R.id.tv_address_name)).getText().toString());
        // Tapping the row itself, not one of its buttons, picks it. The list finishes with the
        // chosen YinConsign under EXTRA_CONSIGN, and the next fetch shows that the pick also made
        // the address the default.
        row(list, 1).performClick();
        waitFor(manage::isFinishing);
        YinConsign picked = (YinConsign) shadowOf(manage).getResultIntent().getSerializableExtra(AddressManageActivity.EXTRA_CONSIGN);
        assertEquals("李四", picked.getReceiverName());

        // A second list fetches from the server again. Row 1 (the newest, which was picked) is now
        // checked as the default and row 2 is not.
        AddressManageActivity again = manage();
        RecyclerView rows = (RecyclerView) again.findViewById(R.id.recycler_address);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(((CheckBox) row(rows, 1).findViewById(R.id.tv_address_choose)).isChecked());
        assertFalse(((CheckBox) row(rows, 2).findViewById(R.id.tv_address_choose)).isChecked());
        // Deleting the non-default row asks for confirmation in a popup, and the count falls from
        // 3 to 2 only after the server accepts.
        row(rows, 2).findViewById(R.id.tv_address_delete).performClick();
        clickPopup(R.id.ok_btn);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);

        // A third fetch confirms that the deletion stuck and the picked default survived it.
        AddressManageActivity last = manage();
        RecyclerView left = (RecyclerView) last.findViewById(R.id.recycler_address);
        assertEquals(2, left.getAdapter().getItemCount());
        assertEquals("李四", ((TextView) row(left, 1).findViewById(R.id.tv_address_name)).getText().toString());
        assertTrue(((CheckBox) row(left, 1).findViewById(R.id.tv_address_choose)).isChecked());
    }

    /** A save that the server refuses (a token it no longer takes) is told as failed, and the form stays. */
    @Test
    public void refusedSaveKeepsTheForm() throws Exception {
        // The form is opened on its own, without the manage list, because only the save request
        // matters here.
        enterShop("wx-refused");
        AddressAddActivity add = open(AddressAddActivity.class, new Intent());
        // The token is replaced after the screen is built, so only the save request carries the
        // refused token.
        VisitorInfo.setUserToken("expired");
        ((EditText) add.findViewById(R.id.et_name)).setText("赵六");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13800000000");
        add.findViewById(R.id.tv_district).performClick();
        clickPopup(R.id.btnSubmit);
        ((EditText) add.findViewById(R.id.et_detail)).setText("长安街1号");
        add.findViewById(R.id.next_txt).performClick();
        // The wait ends on either outcome, finishing or the 403 failure toast, so a save that
        // wrongly succeeds fails quickly at the assertion instead of waiting for the toast.
        waitFor(() -> add.isFinishing() || "保存失败(403)".equals(lastToast()));
        assertFalse(add.isFinishing());
    }

    /** An address deleted on another screen and then tapped as the default: the server refuses, the old default stays. */
    @Test
    public void aDeletedAddressIsNotMadeDefault() throws Exception {
        // Two list screens are opened over the same server data, so the second still shows an
        // address that the first deletes.
        enterShop("wx-address-gone");
        AddressManageActivity manage = manage();
        add(manage, "张三");
        add(manage, "李四");
        RecyclerView list = (RecyclerView) manage.findViewById(R.id.recycler_address);
        ShopFlows.waitFor(() -> list.getAdapter().getItemCount() == 3);
        AddressManageActivity other = manage();
        RecyclerView rows = (RecyclerView) other.findViewById(R.id.recycler_address);
        // Row 1 is the newest address, not the default, because the first saved stays the default
        // when none is picked.
        row(list, 1).findViewById(R.id.tv_address_delete).performClick();
        clickPopup(R.id.ok_btn);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Tapping the stale row in the second list asks the server to make the deleted address the
        // default.
        row(rows, 1).performClick();
        // The wait lasts until the latest dialog is no longer showing, which means the request has
        // been answered.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The refused pick does not finish the screen and does not move the check: row 2, the
        // first saved address, stays the default.
        assertFalse(other.isFinishing());
        assertFalse(((CheckBox) row(rows, 1).findViewById(R.id.tv_address_choose)).isChecked());
        assertTrue(((CheckBox) row(rows, 2).findViewById(R.id.tv_address_choose)).isChecked());
    }
}
