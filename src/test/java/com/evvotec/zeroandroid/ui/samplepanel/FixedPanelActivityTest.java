/*
 * Robolectric tests of the card editor opened through CardEditor from the main screen's square and
 * circle cards. They read its layers from the backgroundframelayout frame and from the layer panel
 * fragment.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.talberen.layerpanel.views.LayerTouchImageView;
import com.talberen.layerpanel.views.OverlapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the card with its layers, opened from the main screen's square and circle cards. */
@RunWith(RobolectricTestRunner.class)
public class FixedPanelActivityTest {

    /**
     * Finds the layer panel by its layerPanelFragment tag, giving null if it is absent.
     */
    private static LayerPanelFragment layers(FixedPanelActivity editor) {
        return (LayerPanelFragment) editor.getSupportFragmentManager().findFragmentByTag("layerPanelFragment");
    }

    @Test
    public void squareCardShowsItsLayersAndRefusesToFinishWithoutAnImage() {
        // Child 0 of the frame is the touch image layer and child 2 is the overlap view. A
        // default_image view and the text view sit among them.
        FixedPanelActivity editor = CardEditor.open(CardEditor.SQUARE).get();
        ViewGroup card = (ViewGroup) editor.findViewById(R.id.backgroundframelayout);
        assertTrue(card.getChildAt(0) instanceof LayerTouchImageView);
        assertNotNull(card.findViewWithTag("default_image"));
        assertTrue(card.getChildAt(2) instanceof OverlapView);
        assertNotNull(card.findViewById(R.id.tv_text));
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("toolsFragment"));

        // Finishing with the right button before any picture is chosen only toasts and opens no
        // save selector.
        editor.findViewById(R.id.right).performClick();
        CardEditor.idle();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("SaveSelectorFragment"));

        // getTextLayoutTextString joins text and author with no separator: five characters plus
        // two give the seven-character string.
        layers(editor).setTextLayoutTexts("明月几时有", "苏轼");
        assertEquals("明月几时有苏轼", layers(editor).getTextLayoutTextString());
        assertEquals("苏轼", ((TextView) card.findViewById(R.id.tv_author)).getText().toString());
    }

    @Test
    public void circleCardAsksForAnImageWhenItsLayerIsTapped() {
        FixedPanelActivity editor = CardEditor.open(CardEditor.CIRCLE).get();
        ViewGroup card = (ViewGroup) editor.findViewById(R.id.backgroundframelayout);
        // Tapping the circle card's image layer opens the dialog tagged image_sample.
        LayerTouchImageView layer = (LayerTouchImageView) card.getChildAt(0);
        layer.performClick();
        CardEditor.idle();
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("image_sample"));
    }
}
