/*
 * Runs the shop's ordering flows under Robolectric with the ShopFlows helpers. Each test starts
 * the shop, installs gallery pictures of given pixel sizes, opens a product's album and taps grid
 * cells. It then walks the card list, crop and upload screens by taking each next started
 * activity. The selection is read from the application's album controller, and results are passed
 * between screens by hand with receiveResult. Product 2 serves the 6-inch photo tests and product
 * 1 the lomo cards.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quarorix.in.FakeMediaStore;
import com.quarorix.in.R;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.view.LomoCardView;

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
        // Installs three pictures, 1800x1200 landscape, 300x200 small and 1200x1800 upright, which
        // the taps below reach as img_wrapper0 to 2 of the first row.
        FakeMediaStore.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim"),
                new int[] {1800, 1200}, new int[] {300, 200}, new int[] {1200, 1800});
        Activity album = openAlbum(next(startProduct(2)));
        View row = firstRow(album);
        // The test keeps this list and reads it after later taps, so the selection's changes must
        // show in it.
        List<QuarorixGalleryItem> picked = QuarorixInApplication.getInstance().getController()
                .getAlbumController().getSelection().getSelItems();

        View small = row.findViewById(R.id.img_wrapper1);
        assertEquals(View.VISIBLE, small.findViewById(R.id.too_small_warning).getVisibility());
        // Tapping the too-small picture adds nothing and opens a popup, which must be dismissed
        // with its ok button before further taps.
        small.performClick();
        assertTrue(picked.isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        clickPopup(R.id.ok_btn);
        row.findViewById(R.id.img_wrapper0).performClick();
        row.findViewById(R.id.img_wrapper2).performClick();
        assertEquals(2, picked.size());

        click(album, R.id.btn_next);
        Activity cards = next(album);
        // Going on from the card list raises a confirmation popup, and its ok button leads to the
        // upload screen.
        click(cards, R.id.next_txt);
        clickPopup(R.id.ok_btn);
        final Activity upload = next(cards);
        // Once both pictures are up, retry_all_btn is expected to lead to the address form.
        waitForUpload(upload, 2);
        click(upload, R.id.retry_all_btn);
        waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
        assertEquals(AddressAddActivity.class.getName(),
                shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
    }

    /** 6-inch photos: a landscape photo replaced on the crop screen by an upright one gets an upright crop. */
    @Test
    public void uprightPhotoReplacingALandscapeOneIsCroppedUpright() throws Exception {
        startShop();
        FakeMediaStore.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim"),
                new int[] {1800, 1200}, new int[] {1200, 1800});
        Activity album = openAlbum(next(startProduct(2)));
        firstRow(album).findViewById(R.id.img_wrapper0).performClick();
        click(album, R.id.btn_next);
        Activity cards = next(album);
        final ListView list = (ListView) cards.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() > 1);
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        Activity crop = next(cards);
        click(crop, R.id.replace_crop);
        Activity picker = next(crop);
        Activity photos = openAlbum(picker);
        firstRow(photos).findViewById(R.id.img_wrapper1).performClick();
        // Results go back by hand in nesting order, photos to picker and then picker to crop,
        // since each screen needs its child's result before it can pass one on.
        shadowOf(picker).receiveResult(photos.getIntent(), shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        shadowOf(crop).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final LomoCardView card = (LomoCardView) crop.findViewById(R.id.lomo_card);
        // The image swaps asynchronously, so the test waits for a bitmap taller than wide, then
        // for layout to settle before checking that the card view is upright too.
        waitFor(() -> {
            Bitmap shown = ((BitmapDrawable) card.getLomoImage().getDrawable()).getBitmap();
            return shown.getHeight() > shown.getWidth();
        });
        waitFor(() -> !card.isLayoutRequested());
        assertTrue(card.getHeight() > card.getWidth());
    }

    /** Lomo cards: 23 are too few, all 24 picked, one card re-cropped on the crop screen, framed in white and uploaded. */
    @Test
    public void lomoCardsAreCroppedFramedAndUploaded() throws Exception {
        startShop();
        int[][] photos = new int[24][];
        // Every slot holds the same 600x600 size array, so all 24 pictures are square.
        java.util.Arrays.fill(photos, new int[] {600, 600});
        FakeMediaStore.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim"), photos);
        Activity album = openAlbum(next(startProduct(1)));
        final RecyclerView grid = (RecyclerView) album.findViewById(R.id.recycler_view);
        firstRow(album);
        // At three per row, 24 pictures make 8 rows. Each row is scrolled to and awaited because
        // RecyclerView binds holders only near the visible range.
        for (int row = 0; row < 8; row++) {
            final int position = row;
            grid.scrollToPosition(position);
            waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
            View cells = grid.findViewHolderForAdapterPosition(row).itemView;
            for (int id : new int[] {R.id.img_wrapper0, R.id.img_wrapper1, R.id.img_wrapper2}) {
                // Just before the 24th tap, 23 pictures are selected. Next must then show a popup
                // and start nothing, so the popup is dismissed and the last cell is tapped.
                if (row == 7 && id == R.id.img_wrapper2) {
                    click(album, R.id.btn_next);
                    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
                    assertEquals(null, shadowOf(album).peekNextStartedActivity());
                    clickPopup(R.id.ok_btn);
                }
                cells.findViewById(id).performClick();
            }
        }
        click(album, R.id.btn_next);
        final Activity cards = next(album);
        final ListView list = (ListView) cards.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.left_card).performClick();
        // The started intent is kept so it can be passed to receiveResult once the crop screen
        // finishes.
        Intent started = shadowOf(cards).peekNextStartedActivity();
        final Activity crop = next(cards);
        final LomoCardView card = (LomoCardView) crop.findViewById(R.id.lomo_card);
        waitFor(() -> card.getLomoImage().getDrawable() != null);
        click(crop, R.id.complete_crop);
        waitFor(crop::isFinishing);
        // The state extra must be STATE_CROPPED; 0 is what an absent extra reads as.
        assertEquals(LomoCropActivity.STATE_CROPPED, shadowOf(crop).getResultIntent().getIntExtra("state", 0));
        shadowOf(cards).receiveResult(started, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        click(cards, R.id.next_txt);
        Activity upload = next(cards);
        waitForUpload(upload, 24);
        for (QuarorixGalleryItem item : QuarorixInApplication.getInstance().getController().getInputController()
                .getGalleryData().getGalleryItems()) {
            // After all 24 uploads, every gallery item must have a frame file path ending in
            // .frame.
            assertTrue(item.getFrameFilePath().endsWith(".frame"));
        }
    }

    /** 6-inch photos: the first photo's crop, missing while the second one is uploaded, goes up on the retry pass. */
    @Test
    public void photoPendingInAnEarlierGroupIsUploadedOnTheRetryPass() throws Exception {
        startShop();
        FakeMediaStore.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim"),
                new int[] {1800, 1200}, new int[] {1200, 1800});
        Activity album = openAlbum(next(startProduct(2)));
        View row = firstRow(album);
        row.findViewById(R.id.img_wrapper0).performClick();
        row.findViewById(R.id.img_wrapper1).performClick();
        click(album, R.id.btn_next);
        final Activity cards = next(album);
        click(cards, R.id.next_txt);
        clickPopup(R.id.ok_btn);
        // Waiting for the upload screen's intent lets the test read the items it carries before
        // that screen is built.
        waitFor(() -> shadowOf(cards).peekNextStartedActivity() != null);
        List<QuarorixGalleryItem> picked = (List<QuarorixGalleryItem>) shadowOf(cards).peekNextStartedActivity()
                .getSerializableExtra("selGalleryItems");
        // Moving the first item's crop file away keeps it absent while uploading starts. The file
        // is restored only after the second item has a nos url, so the first item can go up only
        // on the retry pass.
        File crop = new File(picked.get(0).getCropFilePath());
        File later = new File(crop.getPath() + ".later");
        assertTrue(crop.renameTo(later));
        Activity upload = next(cards);
        final QuarorixGalleryItem second = QuarorixInApplication.getInstance().getController().getInputController()
                .getGalleryData().getGalleryItems().get(1);
        waitFor(() -> !TextUtils.isEmpty(second.getNosUrl()));
        assertTrue(later.renameTo(crop));
        waitForUpload(upload, 2);
    }
}
