package com.talberen.layerpanel.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Placeholder that covers an image layer until an image is chosen: a FrameLayout holding one
 * centred ImageView. It is not clickable, so taps reach the layer below it.
 */
public class ImageDefaultlayer extends FrameLayout {
    private ImageView imageView;

    public ImageDefaultlayer(Context context) {
        super(context);
        imageView = new ImageView(context);
        // FIT_XY stretches the placeholder picture to the layer's size, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
