/*
 * Robolectric test of the draft round trip. A card is saved to the draft box, and the draft box
 * reopens it in a new editor. A second save then updates the same DDraft row. saveAs is the shared
 * step, also used by PreviewAndShareTest, that opens the save selector from the tool bar and
 * clicks one of its choices.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.widget.GridView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.DbManager;
import com.evvotec.zeroandroid.datas.model.DDraft;
import com.evvotec.zeroandroid.ui.draft.DraftBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

/** Job 6: the card saved to the draft box, reopened from the draft box and saved again. */
@RunWith(RobolectricTestRunner.class)
public class SaveToDraftTest {

    /**
     * Clicking R.id.right shows a DialogFragment tagged SaveSelectorFragment; the first idle lets
     * it commit so findFragmentByTag finds it, and the second lets the chosen save run. choice
     * must be the id of a view inside that dialog.
     */
    static void saveAs(FixedPanelActivity editor, int choice) {
        editor.findViewById(R.id.right).performClick();
        CardEditor.idle();
        DialogFragment save = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("SaveSelectorFragment");
        save.getDialog().findViewById(choice).performClick();
        CardEditor.idle();
    }

    @Test
    public void aCardIsSavedAsADraftAndUpdatedWhenReopened() throws Exception {
        ActivityController<FixedPanelActivity> controller = CardEditor.open(CardEditor.SQUARE);
        FixedPanelActivity editor = controller.get();
        String picture = CardEditor.picture("card.png", Color.CYAN).getPath();
        // newIntent hands the picture, text and name to the editor that is already open.
        controller.newIntent(new Intent().putExtra("image", picture).putExtra("text", "海上生明月").putExtra("textName", "张九龄"));
        saveAs(editor, R.id.save_to_draft);

        // Saving to drafts finishes the editor and starts DraftBoxActivity.
        assertTrue(editor.isFinishing());
        Intent box = shadowOf(editor).getNextStartedActivity();
        assertEquals(DraftBoxActivity.class.getName(), box.getComponent().getClassName());
        List<DDraft> drafts = DbManager.getInstance().finAllDraft(DbManager.getDraftMd5());
        assertEquals(1, drafts.size());
        DDraft draft = drafts.get(0);
        assertEquals(DDraft.IMAGEPANELQ, draft.getDataType());
        assertEquals("海上生明月", draft.getTemplateText0());
        // The draft points at a file different from the source picture, and that file is not
        // empty.
        assertNotEquals(picture, draft.getTemplateImagePath());
        assertTrue(new File(draft.getTemplateImagePath()).length() > 0);

        DraftBoxActivity draftBox = Robolectric.buildActivity(DraftBoxActivity.class, box).setup().get();
        CardEditor.idle();
        GridView grid = (GridView) draftBox.findViewById(R.id.jazzygridviewwithheaderandfooter);
        // The grid fills after loading, so the test waits until an item with root_local_iamge
        // exists before clicking the first one.
        CardEditor.await(() -> grid.findViewById(R.id.root_local_iamge) != null);
        grid.findViewById(R.id.root_local_iamge).performClick();
        Intent reopen = shadowOf(draftBox).getNextStartedActivity();
        assertEquals(FixedPanelActivity.class.getName(), reopen.getComponent().getClassName());
        FixedPanelActivity again = Robolectric.buildActivity(FixedPanelActivity.class, reopen).setup().get();
        CardEditor.idle();
        // Index 1 of getEditContent holds the name, so the reopened editor has restored the
        // draft's textName.
        assertEquals("张九龄", again.getEditContent()[1]);
        ((LayerPanelFragment) again.getSupportFragmentManager().findFragmentByTag("layerPanelFragment")).setTextLayoutTexts("天涯共此时", "张九龄");
        // Saving again with new text keeps the count at one and the image path unchanged, so the
        // draft is updated in place rather than added.
        saveAs(again, R.id.save_to_draft);

        drafts = DbManager.getInstance().finAllDraft(DbManager.getDraftMd5());
        assertEquals(1, drafts.size());
        assertEquals("天涯共此时", drafts.get(0).getTemplateText0());
        assertEquals(draft.getTemplateImagePath(), drafts.get(0).getTemplateImagePath());
        assertTrue(again.isFinishing());
    }
}
