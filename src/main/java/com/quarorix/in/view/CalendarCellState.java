package com.quarorix.in.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.net.QuarorixInImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the card lists (BaseCardAdapter: lomo cards, wash prints): a list adapter that loads each
 * cell's picture as ImageLoadAdapter does, and the cell holder that the shop's adapters share.
 */
public abstract class CalendarCellState extends BaseAdapter {

    /** Turns a loaded bitmap into the one shown (a rotation, a crop). */
    public interface BitmapTransform {
        Bitmap transform(Bitmap bitmap);
    }

    /** Told when a cell is picked. */
    public interface OnSelectionListener {
        void onSelected(CalendarCellStateItem cellState);
    }

    /**
     * A cell and the picture that it loads: url and request size, transforms, how it is shown, and
     * the views of the rows that use it.
     */
    public static class CalendarCellStateItem extends RecyclerView.ViewHolder {
        public String url;
        public String boundUrl;
        public String loadedUrl;
        public ImageView imageView;
        public View loadingView;
        public View progressView;
        public View frameView;
        public View capIndicator;
        public View coverView;
        public View cardView;
        public View numberImage;
        public ProgressBar progressBar;
        public int reqWidth;
        public int reqHeight;
        public int width;
        public int height;
        public int fixedHeight;
        public int maxSize;
        public int rotation;
        public int orientation;
        public int position;
        public int adapterPosition;
        public int mode;
        public int backgroundColor;
        public int borderWidth;
        public int borderColor;
        public int cornerRadius;
        public boolean circular;
        /**
         * showFailure and animate start on. The other flags start off.
         */
        public boolean showFailure = true;
        public boolean skipCache;
        public boolean fitImage;
        public boolean animate = true;
        public String coverText;
        public String frameImage;
        public Drawable placeholderDrawable;
        public ImageView.ScaleType scaleType;
        public BitmapTransform preTransform;
        public BitmapTransform postTransform;
        /**
         * These lists start empty rather than null, so they can be added to without a check.
         */
        public List<CalendarCellStateItem> subItems = new ArrayList<>();
        public List<CalendarCellStateItem> cardHolders = new ArrayList<>();
        public List<CalendarCellStateItem> linkedCells = new ArrayList<>();
        public String imagePath;
        public int imageWidth;
        public int imageHeight;
        public int imageType;
        public boolean imageReady;
        public Bitmap coverBitmap;
        public int targetHeight;
        public int index;
        public int priority;
        public boolean circle;
        public boolean clearOnError;
        public boolean useDiskCache;
        public Drawable placeholder;
        public View placeholderView;
        public View fallbackView;
        public View overflowView;
        public BitmapTransform preTransformer;
        public BitmapTransform postTransformer;

        /** A cell of a list row (the row's view is its own). */
        public CalendarCellStateItem() {
            // A holder needs a view, so a plain view on the application's context is made for it.
            this(new View(QuarorixInApplication.getInstance().getApplication()));
        }

        public CalendarCellStateItem(View itemView) {
            super(itemView);
        }

        /** Cells with no picture of their own show the default picture. */
        public boolean usesDefaultImage() {
            // This is always false here, so the default picture applies only where a subclass
            // overrides it.
            return false;
        }

        /** Requests with no placeholder of their own fall back to the default picture. */
        public boolean usesDefaultDrawable() {
            // This is true exactly when placeholder is unset. placeholderDrawable plays no part in
            // it.
            return placeholder == null;
        }
    }

    /** A thumbnail cell with a mark that shows when it is picked. */
    public static class CellViewHolder extends CalendarCellStateItem {
        public View selectedView;

        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One loader for all adapters, built on the application context rather than a screen's.
     */
    protected QuarorixInImageLoader imageLoader = QuarorixInImageLoader.getInstance(QuarorixInApplication.getInstance().getApplication());
    protected OnSelectionListener selectionListener;
    /**
     * Picking is on until setSelectable(false) is called.
     */
    protected boolean selectable = true;

    /**
     * Only its bindImage is used. Its own list methods make no cells and report no items.
     */
    private final ImageLoadAdapter binder = new ImageLoadAdapter() {
        @Override
        public CalendarCellStateItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindViewHolder(CalendarCellStateItem holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 0;
        }
    };

    public void setOnSelectionListener(OnSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Shows the cell's picture again. */
    public void updateCell(CalendarCellStateItem cell) {
        // Clearing boundUrl first marks the cell as not yet bound, so bindImage shows the picture
        // again instead of keeping the current one.
        cell.boundUrl = "";
        bindImage(cell);
    }

    protected void bindImage(CalendarCellStateItem holder) {
        binder.bindImage(holder);
    }
}
