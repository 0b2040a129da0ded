/*
 * Runs the fabric photo book from its detail screen to the upload. FabricHomeActivity for product
 * 7 is built directly, and once its start button is wired the button opens the picker. The picked
 * photos feed FaPhBookListActivity, whose first row opens FaPhBookCoverActivity for a result. That
 * result goes back through receiveResult before the book's upload starts UploadLomoActivity with
 * the chosen fabric's attribute group. PhotoBookFlowTest's helpers do the picking, dragging and
 * idling.
 */
package com.quarorix.in.activity;

import static com.quarorix.in.activity.PhotoBookFlowTest.idle;
import static com.quarorix.in.activity.PhotoBookFlowTest.sent;
import static com.quarorix.in.activity.PhotoBookFlowTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.quarorix.in.R;
import com.quarorix.in.ShopFlows;
import com.quarorix.in.entity.YinHomeProduct;
import com.quarorix.in.picker.PickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The fabric photo book from its product detail to the upload screen. */
@RunWith(RobolectricTestRunner.class)
public class FabricBookFlowTest {
    /**
     * The detail as the home list opens it (its own FabricHomeActivity, which preloads the covers);
     * the 24 pages are picked and two reordered; on the cover screen the blue fabric is chosen;
     * the fabric cover, its thumbnail and the pages reach the server, for that fabric's attribute
     * group.
     */
    @Test
    public void fabricBookPagesCoverAndUpload() throws Exception {
        // startShop is enough here because no reader-specific server data is checked.
        ShopFlows.startShop();
        YinHomeProduct product = new YinHomeProduct();
        product.setId(7);
        // The product goes in under the "YinHomeProduct" extra, and only its id, 7, is set.
        final Activity detail = Robolectric.buildActivity(FabricHomeActivity.class,
                new Intent().putExtra("YinHomeProduct", product)).setup().get();
        // The start button gets its click listener only after loading, so it is polled until it
        // has one before being clicked.
        ShopFlows.waitFor(() -> detail.findViewById(R.id.start_diy_btn).hasOnClickListeners());
        detail.findViewById(R.id.start_diy_btn).performClick();
        Intent next = PhotoBookFlowTest.picked(started(detail, PickerActivity.class),
                PhotoBookFlowTest.bookPhotos());
        assertEquals(FaPhBookListActivity.class.getName(), next.getComponent().getClassName());
        FaPhBookListActivity book = Robolectric.buildActivity(FaPhBookListActivity.class, next).setup().get();
        RecyclerView list = (RecyclerView) book.findViewById(R.id.recyclerview_content);
        idle(300);
        // Position 0 is the cover row, so dragging position 2 onto 1 swaps the first two pages.
        // The first selected item then has image id 101, which shows the reorder reached the data.
        PhotoBookFlowTest.drag(list, 2, 1);
        assertEquals("101", book.selectedItems.get(0).getImgId());

        // Tapping the cover row at position 0 opens the cover screen for a result.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent coverIntent = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(FaPhBookCoverActivity.class.getName(), coverIntent.getComponent().getClassName());
        ActivityController<FaPhBookCoverActivity> controller =
                Robolectric.buildActivity(FaPhBookCoverActivity.class, sent(coverIntent)).setup();
        FaPhBookCoverActivity cover = controller.get();
        idle(1000);
        RecyclerView fabrics = (RecyclerView) cover.findViewById(R.id.covers_picker);
        fabrics.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_color).performClick();
        idle(500);

        // The cover screen finishes after next_txt and a one-second idle. Its result intent is
        // then handed back with RESULT_OK.
        cover.findViewById(R.id.next_txt).performClick();
        idle(1000);
        assertTrue(cover.isFinishing());
        shadowOf(book).receiveResult(coverIntent, Activity.RESULT_OK, sent(shadowOf(cover).getResultIntent()));

        // After the upload confirmation popup, the intent must carry attrGroupIds 602 for the
        // chosen fabric.
        book.findViewById(R.id.next_txt).performClick();
        ShopFlows.clickPopup(R.id.ok_btn);
        Intent upload = started(book, UploadLomoActivity.class);
        assertEquals(602, upload.getLongExtra("attrGroupIds", 0));
        ActivityController<UploadLomoActivity> uploading = Robolectric.buildActivity(UploadLomoActivity.class, upload).setup();
        // 26 uploads are expected: the fabric cover, its thumbnail and the 24 pages.
        ShopFlows.waitForUpload(uploading.get(), 26);
        uploading.pause();
    }
}
