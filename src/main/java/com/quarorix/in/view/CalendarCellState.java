package com.quarorix.in.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.net.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * List (ListView) adapter base that loads images into cell holders; the holder classes are shared
 * with the RecyclerView adapters (ImageLoadAdapter) and with plain image requests.
 */
public abstract class CalendarCellState extends BaseAdapter {

    public interface BitmapTransform {
        Bitmap transform(Bitmap bitmap);
    }

    public interface OnSelectionListener {
        void onSelected(CalendarCellStateItem cellState);
    }

    /** Holder of one image cell: its views and how its image is requested and shown. */
    public static class CalendarCellStateItem extends RecyclerView.ViewHolder {
        public int position;
        public int adapterPosition;
        public int mode;
        public ImageView imageView;
        public View cardView;
        public View numberImage;
        public View coverView;
        public View loadingView;
        public View capIndicator;
        public View frameView;
        public View progressView;
        public View overflowView;
        public View placeholderView;
        public View fallbackView;
        public ProgressBar progressBar;
        public String url;
        public String boundUrl;
        public String loadedUrl;
        public String imagePath;
        public String filePath;
        public String frameImage;
        public String coverText;
        public int width;
        public int height;
        public int reqWidth;
        public int reqHeight;
        public int imageWidth;
        public int imageHeight;
        public int thumbWidth;
        public int thumbHeight;
        public int fixedHeight;
        public int targetHeight;
        public int maxSize;
        public int rotation;
        public int orientation;
        public int priority;
        public int cornerRadius;
        public int borderWidth;
        public int borderColor;
        public int backgroundColor;
        public boolean circular;
        public boolean circle;
        public boolean animate = true;
        public boolean fitImage;
        public boolean skipCache;
        public boolean useDiskCache;
        public boolean clearOnError;
        public boolean showFailure = true;
        public boolean showImage;
        public boolean showBadge;
        public ImageView.ScaleType scaleType;
        public Drawable placeholder;
        public Drawable placeholderDrawable;
        public BitmapTransform preTransform;
        public BitmapTransform postTransform;
        public BitmapTransform preTransformer;
        public BitmapTransform postTransformer;
        public BitmapTransform bitmapTransform;
        public List<CalendarCellStateItem> cardHolders = new ArrayList<CalendarCellStateItem>();
        public List<CalendarCellStateItem> linkedCells = new ArrayList<CalendarCellStateItem>();
        public List<CalendarCellStateItem> subItems = new ArrayList<CalendarCellStateItem>();

        public CalendarCellStateItem(View itemView) {
            super(itemView);
        }

        /** A holder for an image request that has no item view of its own. */
        public CalendarCellStateItem() {
            this(new View(QuarorixInApplication.getInstance().getApplication()));
        }

        /** Cells with neither placeholder nor failure icon show the shared default image. */
        public boolean usesDefaultImage() {
            return placeholderDrawable == null && !showFailure;
        }

        public boolean usesDefaultDrawable() {
            return placeholder == null && !clearOnError;
        }
    }

    /** Holder of a thumbnail cell with a selection mark. */
    public static class CellViewHolder extends CalendarCellStateItem {
        public View selectedView;

        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected ImageLoader2 imageLoader = ImageLoader2.getInstance(QuarorixInApplication.getInstance().getApplication());
    protected int cardsPerRow = 1;
    protected boolean selectable = true;
    protected OnSelectionListener selectionListener;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnSelectionListener(OnSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void enterWashMode() {
        notifyDataSetChanged();
    }

    public void updateCell(CalendarCellStateItem cell) {
        cell.boundUrl = "";
        bindImage(cell);
    }

    /** Loads the cell's image (url, else imagePath) at its requested size, rotated and transformed. */
    public void bindImage(final CalendarCellStateItem holder) {
        final String url = TextUtils.isEmpty(holder.url) ? holder.imagePath : holder.url;
        if (holder.imageView == null || TextUtils.isEmpty(url) || url.equals(holder.boundUrl)) {
            return;
        }
        holder.boundUrl = url;
        holder.imageView.setImageBitmap(null);
        int w = holder.reqWidth != 0 ? holder.reqWidth : holder.imageWidth;
        int h = holder.reqHeight != 0 ? holder.reqHeight : holder.imageHeight;
        imageLoader.loadImage(url, new ImageLoader2.ImageListener() {
            @Override
            public void onLoaded(Object result, String loaded) {
                if (!url.equals(holder.boundUrl)) {
                    return;
                }
                Bitmap bitmap = (Bitmap) result;
                BitmapTransform t = holder.preTransform != null ? holder.preTransform : holder.bitmapTransform;
                if (t != null) {
                    bitmap = t.transform(bitmap);
                } else if (holder.rotation != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(holder.rotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                }
                if (holder.scaleType != null) {
                    holder.imageView.setScaleType(holder.scaleType);
                } else if (holder.fitImage) {
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                holder.imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onError(int status, String failed) {
                holder.boundUrl = null;
            }

            @Override
            public boolean isStopped() {
                return false;
            }
        }, w, h);
    }
}
