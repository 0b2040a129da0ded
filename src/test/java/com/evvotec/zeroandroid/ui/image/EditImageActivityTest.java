/*
 * Writes a real PNG and opens EditImageActivity with the picture's path, a zero id and an album id
 * as extras, then presses confirm. It waits for the screen to finish and checks two things. The
 * result must be RESULT_OK, and the shared server must have kept one new Album/postAddImage record
 * carrying those ids and an http image URL.
 */
package com.evvotec.zeroandroid.ui.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.evvotec.zeroandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.ZeroBackend;

@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {
    static {
        // A server start failure is rethrown unchecked, so the class fails to initialise.
        try {
            LocalServer.startShared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The picture is uploaded, then added to the album given by the extras; the screen closes with RESULT_OK. */
    @Test
    public void uploadsThePictureIntoTheAlbum() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 bitmap is compressed into the file so the upload has real image bytes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int before = ZeroBackend.kept("Album/postAddImage").size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra("imagePath", picture.getAbsolutePath())
                .putExtra("ext_zero_id", "7")
                .putExtra("ext_album_id", "42");
        EditImageActivity screen = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();

        screen.findViewById(R.id.iv_determine).performClick();
        // The upload and add run off the main thread. This polls for about five seconds, idling
        // the main looper between tries.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<Map<String, String>> kept = ZeroBackend.kept("Album/postAddImage");
        assertEquals(before + 1, kept.size());
        assertEquals("42", kept.get(before).get("album_id"));
        assertEquals("7", kept.get(before).get("zero_id"));
        // An image_url starting with http shows the record holds the uploaded picture's address,
        // not the local file path.
        assertTrue(kept.get(before).get("image_url").startsWith("http"));
    }
}
