/*
 * Stacks a touch-driven image editor sized to a square page and, above it, an optional border
 * overlay that starts hidden. Callers hand it a bitmap and may restore an earlier matrix. Later
 * they read back either the cropped bitmap or the current view matrix as nine floats.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quarorix.in.R;
import com.quarorix.in.slideview.LomoTouchView;

/**
 * Crop box of a photo book page: the photo is moved and zoomed under a square frame, and the part
 * inside the frame is cut out at the page size (1360 x 1360).
 */
public class PhBookEditView extends FrameLayout {
    public static final int PAGE_SIZE = 1360;
    private final LomoTouchView touchView;
    private final View border;

    public PhBookEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchView = new LomoTouchView(context);
        // Both edit dimensions are PAGE_SIZE, so the editable area is square at 1360 x 1360.
        touchView.setEditWidth(PAGE_SIZE);
        touchView.setEditHeight(PAGE_SIZE);
        addView(touchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        border = new View(context);
        border.setBackgroundResource(R.drawable.lofterin_phbook_edit_border);
        border.setVisibility(View.GONE);
        // Added after the editor, so the frame layout draws it on top of the photo.
        addView(border, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEditBitmap(Bitmap bitmap) {
        touchView.setDrawable(new BitmapDrawable(getResources(), bitmap), true, true);
    }

    public void setBorderenable(boolean enable) {
        border.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setLastCropMatrix(float[] matrix) {
        touchView.setLastCropMatrix(matrix);
    }

    public Bitmap getCropBitmap() {
        return touchView.getCropBitmap(false);
    }

    public float[] getImageViewMatrixValues() {
        // Matrix.getValues fills the 3 x 3 matrix in row-major order, so index 0 is the x scale
        // and index 2 the x translation.
        float[] values = new float[9];
        Matrix matrix = touchView.getImageViewMatrix();
        matrix.getValues(values);
        return values;
    }

    public void release() {
        touchView.clearImage();
    }
}
