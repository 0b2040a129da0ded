/*
 * Card view that stacks a LomoTouchView and a LomoBorderView at full size inside white padding
 * that forms the frame. onMeasure takes the width given and derives the height from the lomo
 * proportions. Outside edit mode it intercepts touches from its children. In edit mode touches it
 * receives go straight to the image's onTouch, and the border's grid shows while a finger is down.
 * Most setters only forward to the image or the border, and the size setters also request a new
 * layout.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quarorix.in.slideview.LomoTouchView;
import com.quarorix.in.util2.DisplayUtils;

/**
 * A lomo card or photo print: the photo in a white frame, at the print's proportions
 * (setLomoWidth/Height; square until set). In the crop screen (setIsEdit) the photo moves and zooms
 * under the finger with a grid of thirds.
 */
public class LomoCardView extends FrameLayout {
    /** Side margin of a landscape card on the crop screen, in px. */
    public static int landscapeSideMargin;
    /** Side margin of a portrait card on the crop screen, in px. */
    public static int portraitSideMargin;

    private final LomoTouchView image;
    private final LomoBorderView border;
    private int frame;
    private boolean edit;
    private int lomoWidth;
    private int lomoHeight;
    private int oriWidth;
    private int oriHeight;
    private int orientation;

    public LomoCardView(Context context) {
        this(context, null);
    }

    public LomoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These statics are reassigned in px on every construction, so they read 0 until the first
        // card is built.
        landscapeSideMargin = DisplayUtils.dpToPx(15f);
        portraitSideMargin = DisplayUtils.dpToPx(60f);
        // The frame width is also the padding that setIsNoFrame(false) restores.
        frame = DisplayUtils.dpToPx(8f);
        setBackgroundColor(Color.WHITE);
        image = new LomoTouchView(context);
        // The light grey shows wherever the photo does not cover the card.
        image.setBackgroundColor(0xFFEDEDED);
        border = new LomoBorderView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The border is added after the image, so it draws on top.
        addView(border, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPadding(frame, frame, frame, frame);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        // An unset or zero side counts as 1, which keeps the card square and avoids dividing by
        // zero.
        int w = lomoWidth > 0 ? lomoWidth : 1;
        int h = lomoHeight > 0 ? lomoHeight : 1;
        // E.g. width 1000 with 24 px padding on each side gives inner 952. For lomoWidth 3 and
        // lomoHeight 2 that is 952*2/3 = 634 (truncated), plus 48, so the height is 682.
        int height = inner * h / w + getPaddingTop() + getPaddingBottom();
        // Both specs are EXACTLY, so the height the parent offers is ignored.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true outside edit mode takes every gesture from the children and routes it to
        // onTouchEvent. In edit mode children see touches first.
        return !edit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!edit) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // The grid shows for the whole gesture and hides on up or cancel.
        border.setIsShowGrid(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        return image.onTouch(image, event);
    }

    public ImageView getLomoImage() {
        return image;
    }

    public void setIsEdit(boolean edit) {
        this.edit = edit;
    }

    public void setIsEnableShowGrid(boolean enable) {
        border.setIsEnableShowGrid(enable);
    }

    /** Print photos have no frame. */
    public void setIsNoFrame(boolean noFrame) {
        // With zero padding the image and border fill the card.
        int pad = noFrame ? 0 : frame;
        setPadding(pad, pad, pad, pad);
    }

    public void setEnableScale(boolean enable) {
        image.setEnableScale(enable);
    }

    public void setZoomable(boolean zoomable) {
        image.setZoomable(zoomable);
    }

    /** The source photo's size and turn. */
    public void setOriWidth(int oriWidth) {
        this.oriWidth = oriWidth;
    }

    public void setOriHeight(int oriHeight) {
        this.oriHeight = oriHeight;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setLomoWidth(int lomoWidth) {
        this.lomoWidth = lomoWidth;
        // The image gets the same proportion so cropping matches the card, and requestLayout is
        // needed because onMeasure reads this value.
        image.setEditWidth(lomoWidth);
        requestLayout();
    }

    public void setLomoHeight(int lomoHeight) {
        this.lomoHeight = lomoHeight;
        image.setEditHeight(lomoHeight);
        requestLayout();
    }

    public void setMinLomoWidth(int width) {
        image.setMinEditWidth(width);
    }

    public void setMinLomoHeight(int height) {
        image.setMinEditHeight(height);
    }

    public void setLastCropMatrix(float[] matrix) {
        image.setLastCropMatrix(matrix);
    }

    public void setLomoDrawable(Drawable drawable, boolean init, boolean fitToScreen) {
        image.setDrawable(drawable, init, fitToScreen);
    }

    /** The photo as the card shows it, at the print size. */
    public Bitmap getCropBitmap(boolean needBlackField) {
        return image.getCropBitmap(needBlackField);
    }

    public float[] getImageViewMatrixValues() {
        // A new array on each call holding the 3x3 matrix in row-major order, as Matrix.getValues
        // fills it.
        float[] values = new float[9];
        image.getImageViewMatrix().getValues(values);
        return values;
    }
}
