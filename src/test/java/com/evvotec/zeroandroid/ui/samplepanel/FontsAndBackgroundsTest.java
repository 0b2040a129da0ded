/*
 * Robolectric tests of the card editor's tool bar. Two fonts are fetched from the font list and
 * one is applied to the card's text, then row 0 restores the default typeface. A background row is
 * chosen and then reset. The font list still reaches the database when the editor is destroyed
 * before it loads. Each test opens a FixedPanelActivity through CardEditor, waits for the list
 * adapter to fill, clicks item views through tap, and checks DbManager's records and the editor's
 * mFontPath or mBgPath fields.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.DbManager;
import com.evvotec.zeroandroid.datas.model.DFontInfo;
import com.evvotec.zeroandroid.datas.model.DPanelBgInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Job 5: the tool bar's fonts (downloaded, unzipped, recorded, then drawn with) and backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class FontsAndBackgroundsTest {

    /**
     * Sleeps 600 ms of real time, then advances the paused main looper's clock by 100 ms, so that
     * work from other threads and queued layout can settle before the row is looked up;
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and the call on
     * it would then throw.
     */
    private static void tap(RecyclerView list, int position, int id) throws InterruptedException {
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    @Test
    public void twoFontsDownloadAndTheCardDrawsWithTheChosenOne() throws Exception {
        FixedPanelActivity editor = CardEditor.open(CardEditor.SQUARE).get();
        final RecyclerView fonts = (RecyclerView) editor.findViewById(R.id.recyclerView1);
        // 1 + 3 is one extra row at position 0 plus three font rows; row 0 is tapped at the end of
        // the test and brings back Typeface.DEFAULT.
        CardEditor.await(() -> fonts.getAdapter() != null && fonts.getAdapter().getItemCount() == 1 + 3);

        // Rows 1 and 2 are fetched in turn; the toast is reset after each, so the next await
        // cannot pass on the previous toast's text.
        for (final int position : new int[]{1, 2}) {
            tap(fonts, position, R.id.iv_change_typeface);
            CardEditor.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("字体添加成功"));
            ShadowToast.reset();
            CardEditor.idle();
        }
        List<DFontInfo> saved = DbManager.getInstance().findAllDFontInfo();
        // Three records after two downloads means the whole list is recorded, not only the fetched
        // fonts; saved index 1 matches adapter row 2 because row 0 is the extra entry.
        assertEquals(3, saved.size());
        DFontInfo mono = DbManager.getInstance().findAllDFontInfoByUrl(saved.get(1).getFontUrl()).get(0);
        assertEquals(DFontInfo.STATUS_FINISHED, mono.getDownloadType());
        assertTrue(new File(mono.getFontLocalPath()).length() > 1000);

        // Tapping row 2 again, now that it is downloaded, must set the TextView's typeface and
        // point mFontPath at that font's local file.
        tap(fonts, 2, R.id.iv_change_typeface);
        CardEditor.idle();
        TextView text = (TextView) editor.findViewById(R.id.tv_text);
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        assertEquals(mono.getFontLocalPath(), editor.mFontPath);

        tap(fonts, 0, R.id.iv_change_typeface);
        CardEditor.idle();
        assertEquals(Typeface.DEFAULT, text.getTypeface());
    }

    @Test
    public void aChosenBackgroundChangesTheCard() throws Exception {
        FixedPanelActivity editor = CardEditor.open(CardEditor.CIRCLE).get();
        editor.findViewById(R.id.bgPanel).performClick();
        final RecyclerView backgrounds = (RecyclerView) editor.findViewById(R.id.recyclerView);
        // 1 + 8 is the extra row at position 0 plus the eight backgrounds that the next line finds
        // in the database.
        CardEditor.await(() -> backgrounds.getAdapter() != null && backgrounds.getAdapter().getItemCount() == 1 + 8);
        assertEquals(8, DbManager.getInstance().getAllPanelBg().size());

        tap(backgrounds, 2, R.id.iv_bg);
        CardEditor.idle();
        List<DPanelBgInfo> bgs = DbManager.getInstance().getAllPanelBg();
        // As with the fonts, row 2 maps to record index 1, one behind; mBgPath takes that record's
        // iOS image path.
        assertEquals(bgs.get(1).getBg_image_for_ios(), editor.mBgPath);
        assertTrue(editor.mBgPath.endsWith("/bg/sand.png"));
        tap(backgrounds, 3, R.id.iv_bg);
        CardEditor.idle();
        assertTrue(editor.mBgPath.endsWith("/bg/rose.png"));
        // Row 0 sets mBgPath back to a fixed remote address rather than a local file under /bg/.
        tap(backgrounds, 0, R.id.iv_bg);
        CardEditor.idle();
        assertEquals("http://cdn.example/loading.png", editor.mBgPath);
    }

    /** The user leaves the editor before the font list arrives: the list is still recorded, without a crash. */
    @Test
    public void leavingBeforeTheFontsArrive() throws Exception {
        // The activity runs its whole lifecycle at once, so any write of the font list comes after
        // destroy; the await passes only once some DFontInfo row exists.
        Robolectric.buildActivity(FixedPanelActivity.class, CardEditor.cardTap(CardEditor.SQUARE)).create().start().stop().destroy();
        CardEditor.await(() -> !DbManager.getInstance().findAllDFontInfo().isEmpty());
    }
}
