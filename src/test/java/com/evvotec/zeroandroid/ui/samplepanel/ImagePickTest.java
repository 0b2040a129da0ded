/*
 * Follows three ways an image reaches a card layer in the panel editor: the camera, the device
 * gallery picker and the server album picker. Each way ends in the filter screen, given either an
 * absolutepath or a url with album and image ids. Pictures is registered under MediaStore's
 * authority, so it answers the app's queries with its static paths and records the file named by a
 * scan call. The helpers tap the editor's first background layer to open the image dialog and look
 * up the layer panel by tag. The last test follows an album picture into the drawn card and
 * compares pixels with the served file.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.image.AddZeroImageActivity;
import com.evvotec.zeroandroid.datas.model.ImageInfo;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectImageActivity;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectPictureActivity;
import com.evvotec.zeroandroid.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

/** Job 2: an image for the card's layer from the camera, the gallery or the web picker, then the filter screen. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickTest {

    /** The device's pictures, as MediaStore lists them; a scanned file gets its content Uri. */
    public static class Pictures extends ContentProvider {
        /**
         * Static, so a test can set the rows before registering the provider; while it is empty,
         * every query yields an empty cursor.
         */
        static String[] paths = new String[0];
        /**
         * The arg of the last call, which the camera test uses as the file the photo must land in;
         * it stays null until a call arrives.
         */
        static String scanned;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is offered, whatever projection is asked for, and each path
            // becomes one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        /** The scan that Android asks for a file Uri handed to the camera by an app of target below 30. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call, whatever its method, records arg and answers with the same fixed content
            // Uri.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Taps the first child of the background frame and lets the main looper run so the dialog gets
     * shown, then fetches the dialog by its tag; the result is null if no fragment carries that
     * tag.
     */
    private static DialogFragment imageDialog(FixedPanelActivity editor) {
        ((android.view.ViewGroup) editor.findViewById(R.id.backgroundframelayout)).getChildAt(0).performClick();
        CardEditor.idle();
        return (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("image_sample");
    }

    private static LayerPanelFragment layers(FixedPanelActivity editor) {
        return (LayerPanelFragment) editor.getSupportFragmentManager().findFragmentByTag("layerPanelFragment");
    }

    @Test
    public void cameraAndGalleryPicturesFillTheLayerAndGoOnToTheFilters() throws Exception {
        FixedPanelActivity editor = CardEditor.open(CardEditor.SQUARE).get();
        ShadowActivity shadow = shadowOf(editor);
        // Registering the provider before the camera tap lets the scan call reach Pictures and set
        // scanned.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);

        CardEditor.tapInDialog(imageDialog(editor), R.id.tv_action_photo);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The photo is a generated red picture renamed to the scanned path, so the result points
        // at a real file; the rename must succeed.
        File photo = new File(Pictures.scanned);
        File taken = CardEditor.picture("taken.png", Color.RED);
        assertTrue(taken.renameTo(photo));
        // RESULT_OK arrives with no data intent, so the editor has to find the photo through the
        // output it asked for.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertFalse(layers(editor).checkContext());
        Intent filters = shadow.getNextStartedActivity();
        assertEquals(FixedEffectActivity.class.getName(), filters.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), filters.getStringExtra("absolutepath"));

        // The paths are set first and the provider is registered again, so the gallery picker's
        // query sees exactly these two pictures.
        Pictures.paths = new String[]{CardEditor.picture("a.png", Color.BLUE).getPath(), CardEditor.picture("b.png", Color.GREEN).getPath()};
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        CardEditor.tapInDialog(imageDialog(editor), R.id.tv_action_gallery);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(SelectPictureActivity.class.getName(), gallery.intent.getComponent().getClassName());
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, gallery.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gv_pictures);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second path, b.png, which is why paths[1] is the expected pick.
        grid.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(Pictures.paths[1], ((ArrayList<?>) picked.getSerializableExtra("intent_selected_picture")).get(0));
        // The picker's own result code and intent are fed back to the editor, which must then
        // start the filter screen with the picked path.
        shadow.receiveResult(gallery.intent, shadowOf(picker).getResultCode(), picked);
        assertEquals(Pictures.paths[1], shadow.getNextStartedActivity().getStringExtra("absolutepath"));
    }

    /** A category's picture swiped to in the preview goes to the filters with its own address and id. */
    @Test
    public void aSwipedToCategoryPictureGoesToTheFiltersAsItself() throws Exception {
        // Builds two images with ids 101 and 102 whose urls end in 1.png and 2.png. The preview
        // starts at position 0 but is swiped to 1, so the filter intent must carry 2.png and 102
        // rather than the image_id extra given at start.
        ArrayList<ImageInfo> images = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            ImageInfo image = new ImageInfo();
            image.image_id = 100 + i;
            image.image_url = "http://images.example/album/1/" + i + ".png";
            images.add(image);
        }
        PreferenceUtils.putString("selcetImage", "Fixed");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddZeroImageActivity.class).putExtra("imagelist", images)
                .putExtra("position", 0).putExtra("album_id", "1").putExtra("image_id", "101");
        AddZeroImageActivity preview = Robolectric.buildActivity(AddZeroImageActivity.class, start).setup().get();
        ((ViewPager) preview.findViewById(R.id.pager_panel)).setCurrentItem(1);
        preview.findViewById(R.id.ll_add_image).performClick();
        Intent filters = shadowOf(preview).getNextStartedActivity();
        assertEquals(FixedEffectActivity.class.getName(), filters.getComponent().getClassName());
        assertEquals("http://images.example/album/1/2.png", filters.getStringExtra("url"));
        assertEquals("102", filters.getStringExtra("image_id"));
    }

    /**
     * The two-minute timeout bounds the polling waits below, and NATIVE graphics mode makes
     * drawing produce real pixels for the final comparison.
     */
    @Test(timeout = 120000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureOfTheServersAlbumsGoesThroughTheFiltersIntoTheCard() throws Exception {
        ActivityController<FixedPanelActivity> controller = CardEditor.open(CardEditor.CIRCLE);
        FixedPanelActivity editor = controller.get();
        CardEditor.tapInDialog(imageDialog(editor), R.id.tv_action_jinxuan);
        Intent web = shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), web.getComponent().getClassName());
        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, web).setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.gv_pictures);
        // The album grid fills asynchronously, and 3 is the item count expected on the first load.
        CardEditor.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 1, 1);
        // Tapping position 1 is expected to switch albums; the switch shows when item 0 becomes a
        // path under /album/2/ while the count stays 3.
        CardEditor.await(() -> grid.getAdapter().getCount() == 3 && ((String) grid.getAdapter().getItem(0)).endsWith("/album/2/1.png"));
        grid.performItemClick(null, 0, 0);
        Intent filters = shadowOf(picker).getNextStartedActivity();
        assertEquals(FixedEffectActivity.class.getName(), filters.getComponent().getClassName());
        assertTrue(filters.getStringExtra("url").endsWith("/album/2/1.png"));
        assertEquals("2", filters.getStringExtra("album_id"));
        assertNotNull(filters.getStringExtra("image_id"));
        assertTrue(picker.isFinishing());

        FixedEffectActivity screen = Robolectric.buildActivity(FixedEffectActivity.class, filters).setup().get();
        View shown = ((LinearLayout) screen.findViewById(R.id.images_layout)).getChildAt(0).findViewById(R.id.filter_select);
        // The mark on row 0 is awaited before confirming, since it is expected to appear
        // asynchronously.
        CardEditor.await(() -> shown.getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_crop_ok).performClick();
        assertTrue(screen.isFinishing());
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(FixedPanelActivity.class.getName(), back.getComponent().getClassName());
        // The returned intent is handed to the already running editor through newIntent, because
        // the filter screen starts the editor rather than setting a result.
        controller.newIntent(back);
        CardEditor.idle();
        assertFalse(layers(editor).checkContext());
        View layer = ((android.view.ViewGroup) editor.findViewById(R.id.backgroundframelayout)).getChildAt(0);
        // The layer is drawn into an ARGB bitmap of its own size, which needs the layer laid out
        // with a nonzero width and height.
        Bitmap card = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(card));
        Bitmap served = BitmapFactory.decodeStream(new URL(filters.getStringExtra("url")).openStream());
        // Pixel (60, 60) of the served picture is compared with the card's centre pixel.
        int want = served.getPixel(60, 60);
        int got = card.getPixel(card.getWidth() / 2, card.getHeight() / 2);
        // The channel differences must sum to under 12. For example, red off by 5, green by 4 and
        // blue by 2 gives 11, which passes.
        assertTrue(Math.abs(Color.red(want) - Color.red(got)) + Math.abs(Color.green(want) - Color.green(got))
                + Math.abs(Color.blue(want) - Color.blue(got)) < 12); // the card keeps it as a JPEG
    }
}
