/*
 * Checks the pillow product (id 20) with one 2400 × 2400 photo in the fake album. The photo is
 * cropped on the pillow's cover, and the next screen finishes two uploads. Its first item is the
 * snapshot of the photo on the cover, not the bare photo.
 */
package com.quarorix.in.activity;

import android.app.Activity;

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
import static com.quarorix.in.ShopFlows.next;
import static com.quarorix.in.ShopFlows.pickFirstPhoto;
import static com.quarorix.in.ShopFlows.startProduct;
import static com.quarorix.in.ShopFlows.startShop;
import static com.quarorix.in.ShopFlows.waitFor;
import static com.quarorix.in.ShopFlows.waitForPhoto;
import static com.quarorix.in.ShopFlows.waitForUpload;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PillowCropActivityTest {

    /** The pillow: the photo cropped on the pillow's cover, with its snapshot, uploaded. */
    @Test
    public void pillowGoesFromTheDetailThroughTheCropToTheUpload() throws Exception {
        startShop();
        FakeMediaStore.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim"), new int[] {2400, 2400});
        final Activity crop = pickFirstPhoto(next(startProduct(20)));
        waitForPhoto(crop);
        click(crop, R.id.complete_crop);
        // Two uploads must finish on the screen opened after the crop.
        waitForUpload(next(crop), 2);
    }

    /** The snapshot sent first is the photo on the pillow's cover, not the bare photo. */
    @Test
    public void theSnapshotIsThePhotoOnTheCover() throws Exception {
        startShop();
        FakeMediaStore.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim"), new int[] {2400, 2400});
        final Activity crop = pickFirstPhoto(next(startProduct(20)));
        waitForPhoto(crop);
        click(crop, R.id.complete_crop);
        // Completing the crop starts the next screen after a delay, so the test polls. Peek leaves
        // the intent queued, and it is only read for its extras.
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        // selGalleryItems is the item list handed to the next screen. Item 0 is the one checked as
        // sent first.
        List<QuarorixGalleryItem> items = (List<QuarorixGalleryItem>) shadowOf(crop).peekNextStartedActivity()
                .getSerializableExtra("selGalleryItems");
        // Only the end of the file path is checked, so the snapshot's directory does not affect
        // the test.
        assertTrue(items.get(0).getFilePath().endsWith("pillowsnapshot.pillow"));
    }
}
