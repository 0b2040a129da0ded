/*
 * Drives the filter screen under Robolectric in two ways. Opened with a local picture path, it
 * checks the strip of filter rows, that tapping a row swaps the GPUImageView's filter and moves
 * the selection mark, and that the leave button finishes the screen. Opened with a web image's
 * url, album id and image id, it checks that the local backend keeps one more image-use entry
 * carrying those ids.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import localserver.ZeroBackend;

/** Job 3: the filter screen that a picked image goes through (GPUImage; the device has OpenGL ES 2). */
@RunWith(RobolectricTestRunner.class)
public class FixedEffectActivityTest {

    @Test
    public void eachFilterRowAppliesItsOwnFilter() throws Exception {
        // The picture is a generated solid yellow file, and its path goes under the extra key the
        // screen reads for a local image.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FixedEffectActivity.class)
                .putExtra("absolutepath", CardEditor.picture("photo.png", Color.YELLOW).getPath());
        // setup() runs the activity through create, start and resume, so its views exist before
        // they are looked up.
        FixedEffectActivity screen = Robolectric.buildActivity(FixedEffectActivity.class, intent).setup().get();
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.images_layout);
        GPUImageView image = (GPUImageView) screen.findViewById(R.id.gpuimage);
        // 18 rows are expected, indexed from 0, so index 10 is the eleventh filter.
        assertEquals(18, rows.getChildCount());
        assertEquals("Nashville", ((TextView) rows.getChildAt(10).findViewById(R.id.image_tv)).getText().toString());
        assertEquals(R.drawable.filter_i_rise, icon(rows, 11));
        assertEquals(R.drawable.filter_i_sierra, icon(rows, 12));
        // Before any tap only row 0 carries the mark, so the screen starts on the first filter.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.filter_select).getVisibility());

        rows.getChildAt(7).performClick();
        assertEquals("Inkwell", ((TextView) rows.getChildAt(7).findViewById(R.id.image_tv)).getText().toString());
        assertTrue(image.getFilter() instanceof GPUImageGrayscaleFilter);
        assertEquals(View.VISIBLE, rows.getChildAt(7).findViewById(R.id.filter_select).getVisibility());
        // The mark is exclusive: marking row 7 must hide row 0's mark.
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.filter_select).getVisibility());

        // Row 17 is expected to set a filter group, and a second tap on the selected row must
        // leave that same instance on the view.
        rows.getChildAt(17).performClick();
        assertTrue(image.getFilter() instanceof GPUImageFilterGroup);
        GPUImageFilter xproii = image.getFilter();
        rows.getChildAt(17).performClick();
        assertSame(xproii, image.getFilter());
        rows.getChildAt(0).performClick();
        // The check compares the exact class rather than using instanceof, so row 0 must set the
        // base GPUImageFilter itself and no subclass.
        assertEquals(GPUImageFilter.class, image.getFilter().getClass());

        screen.findViewById(R.id.btn_after).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Returns the resource id that Robolectric's shadow recorded when the row's icon drawable was
     * created, so icons can be compared by resource.
     */
    private static int icon(LinearLayout rows, int row) {
        return shadowOf(((ImageView) rows.getChildAt(row).findViewById(R.id.image_iv)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aWebImageCountsAsUsedOnTheServer() throws Exception {
        // Counting first lets the test ignore entries left on the shared backend by earlier tests,
        // and the new entry is then expected at index before.
        int before = ZeroBackend.kept("Album/postImageUse").size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FixedEffectActivity.class)
                .putExtra("url", "http://images.example/album/1/1.png").putExtra("album_id", "1").putExtra("image_id", "101");
        Robolectric.buildActivity(FixedEffectActivity.class, intent).setup();
        // The report arrives asynchronously, so the test polls until exactly one entry has been
        // added.
        CardEditor.await(() -> ZeroBackend.kept("Album/postImageUse").size() == before + 1);
        List<Map<String, String>> kept = ZeroBackend.kept("Album/postImageUse");
        assertEquals("101", kept.get(before).get("image_id"));
        assertEquals("1", kept.get(before).get("album_id"));
    }
}
