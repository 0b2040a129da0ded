/*
 * Walks the phone-shell product (id 4) from its detail through the model list and the photo edit
 * screen to the upload screen. The fake album holds a single 600 × 1000 photo.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

@RunWith(RobolectricTestRunner.class)
public class PShellEditActivityTest {

    /** The phone shell: its model, then the photo in the shell, composed and uploaded. */
    @Test
    public void phoneShellGoesFromTheDetailThroughModelAndEditToTheUpload() throws Exception {
        startShop();
        FakeMediaStore.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim"), new int[] {600, 1000});
        final Activity models = next(startProduct(4));
        final RecyclerView list = (RecyclerView) models.findViewById(R.id.recycler_pshell);
        // The model list fills asynchronously. Waiting for more than one child makes index 1, the
        // second model, safe to click.
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        final Activity edit = pickFirstPhoto(next(models));
        waitForPhoto(edit);
        click(edit, R.id.next_txt);
        // The edit screen's next button opens the upload screen, which must finish two uploads.
        waitForUpload(next(edit), 2);
    }
}
