package com.quarorix.in.activity;

import android.app.Activity;
import android.view.View;

import com.quarorix.in.FakeMediaStore;
import com.quarorix.in.R;
import com.quarorix.in.entity.QuarorixGalleryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static com.quarorix.in.ShopFlows.click;
import static com.quarorix.in.ShopFlows.clickPopup;
import static com.quarorix.in.ShopFlows.firstRow;
import static com.quarorix.in.ShopFlows.next;
import static com.quarorix.in.ShopFlows.openAlbum;
import static com.quarorix.in.ShopFlows.startProduct;
import static com.quarorix.in.ShopFlows.startShop;
import static com.quarorix.in.ShopFlows.waitFor;
import static com.quarorix.in.ShopFlows.waitForUpload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LomoCardListActivityTest {

    /** 6-inch photos: two of three pictures picked (the small one refused), cropped, uploaded, ordered. */
    @Test
    public void sixInchPhotosGoFromTheDetailThroughThePickerToTheOrder() throws Exception {
        startShop();
        FakeMediaStore.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim"),
                new int[] {1800, 1200}, new int[] {300, 200}, new int[] {1200, 1800});
        Activity album = openAlbum(next(startProduct(2)));
        View row = firstRow(album);
        List<QuarorixGalleryItem> picked = QuarorixInApplication.getInstance().getController()
                .getAlbumController().getSelection().getSelItems();

        View small = row.findViewById(R.id.img_wrapper1);
        assertEquals(View.VISIBLE, small.findViewById(R.id.too_small_warning).getVisibility());
        small.performClick();
        assertTrue(picked.isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        clickPopup(R.id.ok_btn);
        row.findViewById(R.id.img_wrapper0).performClick();
        row.findViewById(R.id.img_wrapper2).performClick();
        assertEquals(2, picked.size());

        click(album, R.id.btn_next);
        Activity cards = next(album);
        click(cards, R.id.next_txt);
        clickPopup(R.id.ok_btn);
        final Activity upload = next(cards);
        waitForUpload(upload, 2);
        click(upload, R.id.retry_all_btn);
        waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
        assertEquals(AddressAddActivity.class.getName(),
                shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
    }
}
