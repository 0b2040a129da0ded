/*
 * Robolectric test, under native graphics, of one path from the card editor to the home screen.
 * The editor saves the card for sharing and starts PreviewActivity. That screen records the
 * picture in the first album and starts ShareGoActivity, whose buttons are then clicked in turn.
 * Each following screen is built from the Intent that the previous one started, read from its
 * shadow's started-activity queue, so the picture path and share text checked at each step are
 * carried forward by extras.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.model.DImageInfo;
import com.evvotec.zeroandroid.ui.image.PreviewActivity;
import com.evvotec.zeroandroid.ui.main.MainActivity;
import com.evvotec.zeroandroid.ui.share.ShareGoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Job 7: the card's picture previewed, kept in an album, shared to the platforms and the chooser, then home; under native graphics, as the start runs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewAndShareTest {

    @Test
    public void theCardIsPreviewedSavedToAnAlbumAndShared() throws Exception {
        // newIntent hands the image, text and textName extras to the editor that is already open.
        ActivityController<FixedPanelActivity> controller = CardEditor.open(CardEditor.CIRCLE);
        final FixedPanelActivity editor = controller.get();
        controller.newIntent(new Intent().putExtra("image", CardEditor.picture("share.png", Color.MAGENTA).getPath())
                .putExtra("text", "春风又绿江南岸").putExtra("textName", "王安石"));
        // saveAs is the step shared with SaveToDraftTest; here it picks the share choice in the
        // save dialog.
        SaveToDraftTest.saveAs(editor, R.id.save_to_share);
        CardEditor.await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // shareText is text followed directly by textName, with nothing between them.
        assertEquals("春风又绿江南岸王安石", preview.getStringExtra("shareText"));
        String picture = preview.getStringExtra("showFile");
        assertTrue(new File(picture).length() > 0);

        // The preview is built from the editor's own Intent, so showFile and shareText reach it
        // unchanged.
        PreviewActivity previewScreen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        CardEditor.idle();
        RecyclerView albums = (RecyclerView) previewScreen.findViewById(R.id.recyclerView);
        // Two album rows are expected; the label names the first album, and clicking ok stores the
        // picture under that album's MD5, as checked below.
        assertEquals(2, albums.getAdapter().getItemCount());
        assertEquals("保存到:我的作品", ((TextView) previewScreen.findViewById(R.id.save_to_album)).getText().toString());
        previewScreen.findViewById(R.id.iv_selector_ok).performClick();
        List<DImageInfo> kept = DataSupport.findAll(DImageInfo.class);
        assertEquals(picture, kept.get(0).getLocalImagePath());
        assertEquals(DataManager.getInstance().getAlbumList().get(0).getLocalAlbumMD5(), kept.get(0).getLocalAlbumMd5());
        // Saving to the album also starts the share screen, read from the preview's queue.
        Intent share = shadowOf(previewScreen).getNextStartedActivity();
        assertEquals(ShareGoActivity.class.getName(), share.getComponent().getClassName());

        ShareGoActivity shareScreen = Robolectric.buildActivity(ShareGoActivity.class, share).setup().get();
        // Before any resolve info is registered, share2 ends in the failure toast.
        shareScreen.findViewById(R.id.share2).performClick();
        CardEditor.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败啦"));

        ResolveInfo weChat = new ResolveInfo();
        weChat.activityInfo = new ActivityInfo();
        weChat.activityInfo.packageName = "com.tencent.mm";
        weChat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm").setType("image/*"), weChat);
        shareScreen.findViewById(R.id.share1).performClick();
        CardEditor.idle();
        Intent moments = shadowOf(shareScreen).getNextStartedActivity();
        assertEquals("com.tencent.mm", moments.getPackage());
        assertTrue(moments.getStringExtra(Intent.EXTRA_TEXT).startsWith("春风又绿江南岸王安石"));
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());

        // The more-apps button wraps an image/jpeg send Intent in ACTION_CHOOSER.
        shareScreen.findViewById(R.id.sharemoreapp).performClick();
        CardEditor.idle();
        Intent chooser = shadowOf(shareScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/jpeg", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // Home starts MainActivity with shareBack holding the same picture path that the preview
        // received.
        shareScreen.findViewById(R.id.gohome).performClick();
        CardEditor.idle();
        Intent home = shadowOf(shareScreen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(picture, home.getStringExtra("shareBack"));
    }
}
