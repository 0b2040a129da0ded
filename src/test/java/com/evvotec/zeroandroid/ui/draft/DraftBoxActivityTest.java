/*
 * Exercises the draft box against drafts written straight into the database. The draft helper
 * saves a DDraft row under the current draft md5 with an empty image file. open builds the screen,
 * runs 100 ms of main-looper time and returns the grid, storing the activity in a one-slot array
 * so later steps can click its other views. The tests then read the grid's adapter and the
 * database to check listing, reopening, selection and deletion.
 */
package com.evvotec.zeroandroid.ui.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.DbManager;
import com.evvotec.zeroandroid.datas.model.DDraft;
import com.evvotec.zeroandroid.ui.samplepanel.FixedPanelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DraftBoxActivityTest {

    /**
     * The image file is created first, and the assert fails if it already exists, so each name
     * must be new within a test. It is returned so a test can check the delete removed it. The md5
     * is the one finAllDraft is later queried with.
     */
    private static File draft(int dataType, String weiyi, long time) throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), weiyi + ".png");
        assertTrue(image.createNewFile());
        DDraft draft = new DDraft();
        draft.setDataType(dataType);
        draft.setWeiyiStr(weiyi);
        draft.setMd5(DbManager.getDraftMd5());
        draft.setTemplateImagePath(image.getAbsolutePath());
        draft.setTemplateText0("text " + weiyi);
        draft.setCreateTime(time);
        draft.save();
        return image;
    }

    /**
     * Each call builds a new activity and overwrites box[0]; callers then use the grid it returns.
     */
    private static GridView open(DraftBoxActivity[] box) {
        box[0] = Robolectric.buildActivity(DraftBoxActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (GridView) box[0].findViewById(R.id.jazzygridviewwithheaderandfooter);
    }

    /**
     * A circle-card draft and a long-text draft are listed with their own row kinds; a tap reopens
     * the circle card in its editor; in delete mode both are selected and deleted, files and rows.
     */
    @Test
    public void listsReopensAndDeletesDraftsOfTwoKinds() throws Exception {
        // The long text is saved older (time 1000) than the circle card (2000). The asserts below
        // expect the newer circle card in row 0 with view type 1, and the long text in row 1 with
        // type 0.
        File longText = draft(1, "long", 1000);
        File circle = draft(2, "circle", 2000);
        DraftBoxActivity[] box = new DraftBoxActivity[1];
        GridView grid = open(box);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(1, grid.getAdapter().getItemViewType(0));
        assertEquals(0, grid.getAdapter().getItemViewType(1));

        grid.getChildAt(0).performClick();
        Intent reopen = shadowOf(box[0]).getNextStartedActivity();
        assertEquals(FixedPanelActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals("circle", ((DDraft) reopen.getSerializableExtra("DDraft")).getWeiyiStr());

        // Opens a new box screen for the delete steps; box[0] and grid now refer to it.
        grid = open(box);
        box[0].findViewById(R.id.tv_action_edit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Two selections should show the s_del_num text formatted with 2.
        assertEquals(box[0].getString(R.string.s_del_num, 2),
                ((TextView) box[0].findViewById(R.id.tv_del_num)).getText().toString());

        box[0].findViewById(R.id.ll_del_item).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(longText.exists());
        assertFalse(circle.exists());
        // Both rows must be gone from the database, not just from the grid.
        assertTrue(DbManager.getInstance().finAllDraft(DbManager.getDraftMd5()).isEmpty());
        assertEquals(0, grid.getAdapter().getCount());
    }

    /** A pull to refresh leaves delete mode: the delete then takes no draft that is no longer shown selected. */
    @Test
    public void refreshInDeleteModeDropsTheSelection() throws Exception {
        File circle = draft(2, "circle", 2000);
        DraftBoxActivity[] box = new DraftBoxActivity[1];
        GridView grid = open(box);
        box[0].findViewById(R.id.tv_action_edit).performClick();
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The refresh listener is read from the layout's private mListener field and called
        // directly, so no pull gesture has to be simulated.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) box[0].findViewById(R.id.fb_reply_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The edit button's label back at s_edit_1 shows that delete mode has ended.
        assertEquals(box[0].getString(R.string.s_edit_1),
                ((TextView) box[0].findViewById(R.id.tv_action_edit)).getText().toString());
        box[0].findViewById(R.id.ll_del_item).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The delete after the refresh removes nothing: the file and the single row both remain.
        assertTrue(circle.exists());
        assertEquals(1, DbManager.getInstance().finAllDraft(DbManager.getDraftMd5()).size());
    }
}
