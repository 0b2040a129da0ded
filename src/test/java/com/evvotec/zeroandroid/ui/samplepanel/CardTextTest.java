/*
 * Robolectric tests of the card editor's text dialog. The dialog either leads through the category
 * and text-list screens or opens the quick editor for a result. Each screen is built from the
 * intent the previous one started. The answer is handed back by hand, with newIntent on the list
 * path and receiveResult for the quick editor. List contents arrive from the local server that
 * CardEditor starts, so they are polled with CardEditor.await.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.ui.text.QuickEditTextActivity;
import com.evvotec.zeroandroid.ui.text.TextCategoryActivity;
import com.evvotec.zeroandroid.ui.text.TextListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 4: the card's text, from the server's corpus and text list, or typed in the quick editor. */
@RunWith(RobolectricTestRunner.class)
public class CardTextTest {

    /**
     * Taps the text area and idles so the dialog fragment is committed before it is looked up by
     * its text_sample tag. The lookup gives null if no dialog was shown.
     */
    private static DialogFragment textDialog(FixedPanelActivity editor) {
        editor.findViewById(R.id.rl_text).performClick();
        CardEditor.idle();
        return (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("text_sample");
    }

    /**
     * getEditContent holds the card's text at index 0 and its author at index 1, as the assertions
     * read them.
     */
    private static String[] texts(FixedPanelActivity editor) {
        return editor.getEditContent();
    }

    @Test
    public void aTextFromTheCorpusComesBackToTheCard() throws Exception {
        ActivityController<FixedPanelActivity> controller = CardEditor.open(CardEditor.SQUARE);
        FixedPanelActivity editor = controller.get();
        CardEditor.tapInDialog(textDialog(editor), R.id.tv_action_selector_text);
        Intent categories = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextCategoryActivity.class.getName(), categories.getComponent().getClassName());

        TextCategoryActivity categoryScreen = Robolectric.buildActivity(TextCategoryActivity.class, categories).setup().get();
        final ListView categoryList = (ListView) categoryScreen.findViewById(android.R.id.list);
        // The list fills from a server reply, so the count of one plus three plus one rows is
        // awaited. Then child 2 is clicked, and its intent must ask for category fid 2.
        CardEditor.await(() -> categoryList.getAdapter().getCount() == 1 + 3 + 1);
        categoryList.getChildAt(1 + 1).performClick();
        Intent textsIntent = shadowOf(categoryScreen).getNextStartedActivity();
        assertEquals("2", textsIntent.getStringExtra("fid"));

        TextListActivity textScreen = Robolectric.buildActivity(TextListActivity.class, textsIntent).setup().get();
        assertEquals("论语", ((TextView) textScreen.findViewById(R.id.tv_title)).getText().toString());
        final ListView textList = (ListView) textScreen.findViewById(android.R.id.list);
        CardEditor.await(() -> textList.getAdapter().getCount() == 3 + 1);
        textList.getChildAt(1).performClick();
        // OK is awaited until enabled after the row tap. Its click then starts FixedPanelActivity
        // with the choice.
        CardEditor.await(() -> textScreen.findViewById(R.id.iv_selector_ok).isEnabled());
        textScreen.findViewById(R.id.iv_selector_ok).performClick();
        Intent back = shadowOf(textScreen).getNextStartedActivity();
        assertEquals(FixedPanelActivity.class.getName(), back.getComponent().getClassName());

        // newIntent delivers that intent to the open editor, which then holds the chosen text and
        // author.
        controller.newIntent(back);
        assertEquals("温故而知新，可以为师矣。", texts(editor)[0]);
        assertEquals("孔子", texts(editor)[1]);
    }

    @Test
    public void quickEditChangesTheCardsText() {
        // Known text and author are set first so the quick editor can be seen to start from them.
        FixedPanelActivity editor = CardEditor.open(CardEditor.CIRCLE).get();
        ((LayerPanelFragment) editor.getSupportFragmentManager().findFragmentByTag("layerPanelFragment")).setTextLayoutTexts("旧的", "某人");
        CardEditor.tapInDialog(textDialog(editor), R.id.tv_action_fast_edit_text);
        ShadowActivity.IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(QuickEditTextActivity.class.getName(), edit.intent.getComponent().getClassName());

        QuickEditTextActivity editScreen = Robolectric.buildActivity(QuickEditTextActivity.class, edit.intent).setup().get();
        EditText text = (EditText) editScreen.findViewById(R.id.tv_text);
        assertEquals("旧的", text.getText().toString());
        // With the author emptied, OK finishes the screen, and the card's author view ends up not
        // shown.
        text.setText("新的一句");
        ((EditText) editScreen.findViewById(R.id.tv_author)).setText("");
        editScreen.findViewById(R.id.edit_ok).performClick();
        assertTrue(editScreen.isFinishing());

        // The result is passed back by hand with the request intent and the code and data the
        // quick editor set.
        shadowOf(editor).receiveResult(edit.intent, shadowOf(editScreen).getResultCode(), shadowOf(editScreen).getResultIntent());
        assertEquals("新的一句", texts(editor)[0]);
        assertFalse(editor.findViewById(R.id.tv_author).isShown());
    }
}
