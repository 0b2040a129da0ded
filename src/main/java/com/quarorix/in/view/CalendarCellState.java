package com.quarorix.in.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

/**
 * The shop's list cells that show one loaded image: what ImageLoadAdapter.bindImage reads from a
 * cell (url, sizes, shape, placeholder) and the views that it fills.
 */
public class CalendarCellState {

    /** Changes a loaded bitmap before it is shown. */
    public interface BitmapTransform {
        Bitmap transform(Bitmap bitmap);
    }

    public static class CalendarCellStateItem extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View loadingView;
        public View progressView;
        public View frameView;
        public View capIndicator;
        public String url;
        public String boundUrl;
        public int reqWidth;
        public int reqHeight;
        public int fixedHeight;
        public int maxSize;
        public int rotation;
        public int backgroundColor;
        public int borderWidth;
        public int borderColor;
        public int cornerRadius;
        public boolean circular;
        public boolean showFailure;
        public boolean skipCache;
        public boolean defaultImage;
        public Drawable placeholderDrawable;
        public ImageView.ScaleType scaleType;
        public BitmapTransform preTransform;
        public BitmapTransform postTransform;

        public CalendarCellStateItem(View itemView) {
            super(itemView);
        }

        /** A cell that shows the default avatar when it has no image. */
        public boolean usesDefaultImage() {
            return defaultImage;
        }
    }
}
