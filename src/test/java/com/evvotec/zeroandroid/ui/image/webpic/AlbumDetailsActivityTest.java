/*
 * Opens AlbumDetailsActivity for an album passed as an AlbumBox extra and waits for the shared
 * server's pictures to fill its grid. It then walks both ways of adding a picture through the
 * add_image dialog. The test plays the other screens by feeding their results back with
 * receiveResult. The gallery picker returns a path list, and the camera returns an empty intent
 * followed by the cropper's result. Each path must end at EditImageActivity with the chosen file
 * and the album's id.
 */
package com.evvotec.zeroandroid.ui.image.webpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.GridView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.update.ZeroCropperActivity;
import com.evvotec.zeroandroid.datas.model.Album;
import com.evvotec.zeroandroid.datas.model.AlbumBox;
import com.evvotec.zeroandroid.ui.image.EditImageActivity;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailsActivityTest {
    static {
        try {
            LocalServer.startShared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The album's pictures are shown; a picture from the gallery or the camera (cropped) goes to the editor that adds it to this album. */
    @Test
    public void addsAPictureFromGalleryOrCameraToTheAlbum() throws Exception {
        AlbumBox box = new AlbumBox();
        box.album = new Album("http://images.example/album/1/cover.png", "", "山", "零", 1, 1);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailsActivity.class).putExtra("PicCategoryInfo", box);
        AlbumDetailsActivity activity = Robolectric.buildActivity(AlbumDetailsActivity.class, start).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_album_images);
        // Polls up to 100 times, 50 ms apart, with 500 ms of looper time per pass, until the
        // server's reply fills the grid.
        for (int i = 0; i < 100 && grid.getCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(4, grid.getCount());

        choose(activity, R.id.tv_action_gallery);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add("/sdcard/pick.png");
        // The picker's result carries the chosen paths as a string list under
        // intent_selected_picture. Its single entry is expected as the editor's imagePath.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("intent_selected_picture", picked));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/pick.png", editor.getStringExtra("imagePath"));
        assertEquals("1", editor.getStringExtra("ext_album_id"));

        choose(activity, R.id.tv_action_photo);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera reports success with no data, and the screen is expected to pass its own
        // temporary file to the cropper.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent cropper = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZeroCropperActivity.class.getName(), cropper.getComponent().getClassName());
        assertTrue(cropper.getStringExtra("path").endsWith(AlbumDetailsActivity.TEMP_FILE_NAME));
        // The cropper's image path must reach the editor unchanged.
        shadowOf(activity).receiveResult(cropper, Activity.RESULT_OK, new Intent().putExtra("image", "/sdcard/crop.jpg"));
        assertEquals("/sdcard/crop.jpg", shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
    }

    /**
     * Opens the add_image dialog fragment, then clicks the option with the given id inside its
     * dialog. It idles after each click so the fragment is shown and the click's work runs.
     */
    private static void choose(AlbumDetailsActivity activity, int id) {
        activity.findViewById(R.id.tv_add_image).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add_image");
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
