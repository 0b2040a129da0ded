/*
 * Robolectric test of the user's album list, driven through its ListView. The list starts with two
 * rows, the create-album dialog adds a third, and each row opens its own screen. Rows are clicked
 * by index, so their order matters: row 0 opens DraftBoxActivity, row 1 is the first album from
 * DataManager, and row 2 is the album just made.
 */
package com.evvotec.zeroandroid.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.model.DImageInfo;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.ui.draft.DraftBoxActivity;
import com.evvotec.zeroandroid.ui.image.localalbum.NewLocalImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserAlbumActivityTest {

    /**
     * The draft album and the default album are listed; a new album is made from the dialog; the
     * draft album opens the draft box, the new one its pictures and 我的作品 the card saved there.
     */
    @Test
    public void listsCreatesAndOpensAlbums() {
        UserAlbumActivity screen = Robolectric.buildActivity(UserAlbumActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The list fills after setup; 100 ms of looper time lets it load before the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, list.getCount());

        screen.findViewById(R.id.ll_create_album).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("旅行");
        dialog.findViewById(R.id.btn_finish).performClick();
        // The dialog's finish button adds the album; the list is counted again after the looper
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, list.getCount());

        list.getChildAt(0).performClick();
        assertEquals(DraftBoxActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The new album sits last at index 2 and reaches NewLocalImageActivity as the serializable
        // localAlbum extra.
        list.getChildAt(2).performClick();
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewLocalImageActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("旅行", ((DLocalAlbumInfo) album.getSerializableExtra("localAlbum")).getTitle());

        // A DImageInfo tagged with the first album's MD5 is added, so that album's image screen
        // must show exactly one item.
        DImageInfo card = new DImageInfo();
        card.setLocalImagePath("/sdcard/zero/card.jpg");
        card.setLocalAlbumMd5(DataManager.getInstance().getAlbumList().get(0).getLocalAlbumMD5());
        DataManager.getInstance().addImage(card);
        // Row 1 is the first album of getAlbumList, the same one the image was tagged with.
        list.getChildAt(1).performClick();
        album = shadowOf(screen).getNextStartedActivity();
        assertEquals("我的作品", ((DLocalAlbumInfo) album.getSerializableExtra("localAlbum")).getTitle());
        NewLocalImageActivity cards = Robolectric.buildActivity(NewLocalImageActivity.class, album).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) cards.findViewById(R.id.rcv_image)).getAdapter().getItemCount());
    }
}
