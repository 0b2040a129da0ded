package com.evvotec.zeroandroid.activitys.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.update.ZeroCropperActivity;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.ZeroBackend;

@RunWith(RobolectricTestRunner.class)
public class CreateAlbumActivityTest {
    static {
        try {
            LocalServer.startShared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A picked and cropped cover is uploaded, then the album is made for the user; the form closes with RESULT_OK. */
    @Test
    public void makesTheAlbumWithTheUploadedCover() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        User user = new User("p", "零", "weixin", "", "1", "0", "0", null, "android");
        user.zero_id = 9;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateAlbumActivity.class).putExtra("user", user);
        CreateAlbumActivity screen = Robolectric.buildActivity(CreateAlbumActivity.class, intent).setup().get();

        screen.findViewById(R.id.tv_album_bg).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(
                SelectPictureActivity.INTENT_SELECTED_PICTURE, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZeroCropperActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picture.getPath(), crop.getStringExtra("path"));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image", picture.getPath()));
        ((TextView) screen.findViewById(R.id.tv_album_title)).setText("湖");
        ((TextView) screen.findViewById(R.id.tv_album_desc)).setText("水与天");

        int before = ZeroBackend.kept("Album/postAddAlbum").size();
        screen.findViewById(R.id.tv_create_album).performClick();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<Map<String, String>> kept = ZeroBackend.kept("Album/postAddAlbum");
        assertEquals(before + 1, kept.size());
        assertEquals("湖", kept.get(before).get("album_content"));
        assertEquals("水与天", kept.get(before).get("album_desc"));
        assertEquals("9", kept.get(before).get("zero_id"));
        assertTrue(kept.get(before).get("album_url").contains("/files/up/"));
    }
}
