/*
 * Drives the framed picture order through ShopFlows helpers that move from each screen to the one
 * it starts. A fake media store holds four 1300×1300 images, and product 9 opens the frame-count
 * screen, where one count is chosen. The album picks four photos for FramedPictureEditActivity,
 * and one cell is cropped in a child screen whose result is handed back. Then the composed picture
 * is uploaded.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quarorix.in.FakeMediaStore;
import com.quarorix.in.R;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.view.FramedPictureContentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static com.quarorix.in.ShopFlows.click;
import static com.quarorix.in.ShopFlows.next;
import static com.quarorix.in.ShopFlows.openAlbum;
import static com.quarorix.in.ShopFlows.pickPhotos;
import static com.quarorix.in.ShopFlows.startProduct;
import static com.quarorix.in.ShopFlows.startShop;
import static com.quarorix.in.ShopFlows.waitFor;
import static com.quarorix.in.ShopFlows.waitForPhoto;
import static com.quarorix.in.ShopFlows.waitForUpload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric so the activities, looper and file system are simulated on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class FramedPictureFlowTest {

    /**
     * The framed picture: four pictures picked for the four-part frame (1300 px pass only its
     * 1205 px minimum), one cropped, composed with the frame's cover and uploaded.
     */
    @Test
    public void framedPictureGoesFromTheCountThroughTheCropToTheUpload() throws Exception {
        // The fake media store goes into the app's cache directory under "dcim", with one
        // 1300×1300 entry per photo to pick.
        startShop();
        int[][] photos = new int[4][];
        java.util.Arrays.fill(photos, new int[] {1300, 1300});
        FakeMediaStore.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim"), photos);
        Activity counts = next(startProduct(9));
        final RecyclerView countList = (RecyclerView) counts.findViewById(R.id.recycler_frame_count_select);
        // The count list is read once it shows its three options, and the second option is chosen.
        waitFor(() -> countList.getChildCount() == 3);
        countList.getChildAt(1).performClick();
        click(counts, R.id.btn_next);

        Activity album = openAlbum(next(counts));
        pickPhotos(album, 4);
        final Activity edit = next(album);
        assertEquals(FramedPictureEditActivity.class, edit.getClass());
        final RecyclerView cells = (RecyclerView) edit.findViewById(R.id.framed_picture);
        // The edit screen shows one cell per picked photo, so it waits for four.
        waitFor(() -> cells.getChildCount() == 4);

        cells.getChildAt(1).findViewById(R.id.content_image_layout).performClick();
        // Peeking rather than taking leaves the crop intent for next(edit), while the intent kept
        // here is the one passed to receiveResult.
        ShadowActivity.IntentForResult cropIntent = shadowOf(edit).peekNextStartedActivityForResult();
        assertEquals(FramedPictureCropActivity.class.getName(), cropIntent.intent.getComponent().getClassName());
        Activity crop = next(edit);
        waitForPhoto(crop);
        click(crop, R.id.complete_crop);
        waitFor(crop::isFinishing);
        shadowOf(edit).receiveResult(cropIntent.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // After the result comes back, cell 1's gallery item points to a crop file that exists on
        // disk.
        QuarorixGalleryItem cropped = ((FramedPictureContentAdapter.ContentItem)
                ((FramedPictureContentAdapter) cells.getAdapter()).getItem(1)).getData();
        assertTrue(new File(cropped.getCropFilePath()).isFile());

        click(edit, R.id.next_txt);
        // Two uploads are expected from the composed picture's upload screen.
        waitForUpload(next(edit), 2);
    }
}
