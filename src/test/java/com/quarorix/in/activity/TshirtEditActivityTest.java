/*
 * Drives the T-shirt order path under Robolectric: it starts the shop, installs a fake media store
 * in the app's cache folder, then walks from a product's detail screen through the photo pick, the
 * edit screen, the upload screen and the size list, and passes once the size screen's order button
 * starts AddressAddActivity. Each screen is taken from the activity its predecessor started, so
 * the steps only work in this order.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarorix.in.FakeMediaStore;
import com.quarorix.in.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.quarorix.in.ShopFlows.click;
import static com.quarorix.in.ShopFlows.next;
import static com.quarorix.in.ShopFlows.pickFirstPhoto;
import static com.quarorix.in.ShopFlows.startProduct;
import static com.quarorix.in.ShopFlows.startShop;
import static com.quarorix.in.ShopFlows.waitFor;
import static com.quarorix.in.ShopFlows.waitForPhoto;
import static com.quarorix.in.ShopFlows.waitForUpload;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TshirtEditActivityTest {

    /** The T-shirt: the photo on the shirt, its design uploaded, then a size and the order. */
    @Test
    public void tshirtGoesFromTheDetailThroughEditAndSizesToTheOrder() throws Exception {
        startShop();
        FakeMediaStore.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim"), new int[] {600, 600});
        final Activity edit = pickFirstPhoto(next(startProduct(3)));
        waitForPhoto(edit);
        click(edit, R.id.next_txt);
        Activity upload = next(edit);
        waitForUpload(upload, 3);
        click(upload, R.id.retry_all_btn);
        final Activity sizes = next(upload);
        final ListView list = (ListView) sizes.findViewById(R.id.listview);
        // The list's rows appear after the screen opens, so the test waits for a first child;
        // clicking sooner would find getChildAt(0) returning null.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        TextView order = (TextView) sizes.findViewById(R.id.btn_next);
        order.performClick();
        // peekNextStartedActivity only looks, leaving the intent queued so that
        // getNextStartedActivity in the assertion can take it.
        waitFor(() -> shadowOf(sizes).peekNextStartedActivity() != null);
        assertEquals(AddressAddActivity.class.getName(),
                shadowOf(sizes).getNextStartedActivity().getComponent().getClassName());
    }
}
