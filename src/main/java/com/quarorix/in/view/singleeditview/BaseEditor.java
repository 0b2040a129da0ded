/*
 * Loads a gallery photo into a SingleEditView so the user can position it, then renders and saves
 * the edited result for a product type. LoadItemTask handles loading: loadBitmap decodes and
 * rotates the photo off the main thread, then applyBitmap hands it to the view on the main thread.
 * EditTask handles editing: a subclass's startEdit supplies the bitmaps, and onPreExecute copies
 * view sizes into the shared size fields. renderResult then draws and saves in the background, and
 * buildItems builds the listener's result afterwards. composeLayers, makeThumbnail and saveBitmap
 * are shared helpers for renderResult.
 */
package com.quarorix.in.view.singleeditview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.quarorix.in.R;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.slideview.ImageViewTouch;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.Md5Utils;
import com.quarorix.in.util2.TaskRunner;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseEditor {

    QuarorixInImageLoader imageLoader;
    protected SingleEditView editView;
    protected EditTask editTask;
    protected EditType type;
    Handler handler;
    protected QuarorixGalleryItem item;
    /**
     * Background and padding sizes are copied from editView by EditTask.onPreExecute, so
     * composeLayers and makeThumbnail see current values only once an edit task has started.
     */
    protected int bgWidth;
    protected int bgHeight;
    protected int imageWidth;
    protected int imageHeight;
    protected int paddingLeft;
    protected int paddingTop;
    protected int editWidth;
    protected int editHeight;
    private static final int thumbWidth = 200;
    private static final int thumbHeight = 200;

    public BaseEditor(SingleEditView editView, QuarorixGalleryItem item,
                      EditType type) {
        this.editView = editView;
        this.type = type;
        this.item = item;
        this.imageLoader = QuarorixInImageLoader.getInstance(editView.getContext());
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void drawLayer(Canvas canvas, Bitmap bitmap, Matrix matrix,
                           int standWidth, int standHeight) {
        drawLayer(canvas, bitmap, matrix, standWidth, standHeight, 0, 0);
    }

    /**
     * With no matrix, the bitmap is stretched on each axis separately to standWidth by standHeight
     * and then shifted by the offset. For example, a 1000 by 500 bitmap drawn into 500 by 500
     * scales by 0.5 and 1.0. A given matrix is used as is, and the size and offset arguments are
     * ignored.
     */
    private void drawLayer(Canvas canvas, Bitmap bitmap, Matrix matrix,
                           int standWidth, int standHeight, float offsetX, float offsetY) {
        if (bitmap == null || bitmap.isRecycled())
            return;

        float ratioWidth, ratioHeight;
        Matrix destMatrix;
        if (matrix == null) {
            ratioWidth = standWidth * 1.0f / bitmap.getWidth();
            ratioHeight = standHeight * 1.0f / bitmap.getHeight();
            destMatrix = new Matrix();
            destMatrix.postScale(ratioWidth, ratioHeight);
            destMatrix.postTranslate(offsetX, offsetY);

        } else {
            destMatrix = matrix;
        }
        canvas.drawBitmap(bitmap, destMatrix, null);
    }


    /**
     * Returns a new w by h bitmap filled with color, which the caller owns. The canvas layer is
     * stretched to bgWidth by bgHeight, and the paste layer to the edit image size at the padding
     * offset. When reverse is false, canvas is drawn under paste; when true, paste is drawn first
     * and canvas over it.
     */
    protected Bitmap composeLayers(int w, int h, boolean reverse, int color,
                                   Bitmap paste, Matrix matrixPaste, Bitmap canvas, Matrix matrixCanvas) {

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas composeCanvas = new Canvas(result);
        composeCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        composeCanvas.drawColor(color);

        if (!reverse) {
            if (canvas != null && !canvas.isRecycled()) {
                drawLayer(composeCanvas, canvas, matrixCanvas, bgWidth, bgHeight);
            }
        }

        drawLayer(composeCanvas, paste, matrixPaste, editView.getEditImageWidth(),
                editView.getEditImageHeight(), paddingLeft, paddingTop);

        if (reverse) {
            if (canvas != null && !canvas.isRecycled()) {
                drawLayer(composeCanvas, canvas, matrixCanvas, bgWidth, bgHeight);
            }
        }
        return result;
    }

    /**
     * Fits the composite into 200 by 200 keeping its aspect ratio and centres it, assuming complex
     * is bgWidth by bgHeight. For example, with 400 by 800, scaleRatio is min(0.5, 0.25) = 0.25,
     * the image covers 100 by 200, offsetX is 50 and offsetY is 0. The thumbnail is also saved as
     * a PNG at the lomo path plus ".thumbman".
     */
    protected Bitmap makeThumbnail(Bitmap complex) {
        Bitmap result = Bitmap.createBitmap(thumbWidth, thumbHeight,
                Bitmap.Config.ARGB_8888);
        Canvas composeCanvas = new Canvas(result);
        composeCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        int bgcolor = editView.getContext().getResources()
                .getColor(R.color.lofterin_post_photo_bg);
        composeCanvas.drawColor(bgcolor);
        float scaleRatio = Math.min(thumbWidth * 1.0f / bgWidth, thumbHeight
                * 1.0f / bgHeight);
        float offsetX = (thumbWidth - scaleRatio * bgWidth) / 2;
        float offsetY = (thumbHeight - scaleRatio * bgHeight) / 2;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);
        matrix.postTranslate(offsetX, offsetY);
        composeCanvas.drawBitmap(complex, matrix, null);
        BitmapUtils.savePng(result, item.getLomoPath() + ".thumbman");
        return result;
    }

    protected void saveBitmap(Bitmap bitmap, String name, boolean isPng) {
        if (isPng) {
            BitmapUtils.savePng(bitmap, name);
        } else {
            BitmapUtils.saveJpeg(bitmap, name);
        }
        // The item's MD5 is taken from the file just written; if no file exists, the previous MD5
        // stays.
        File origin = new File(name);
        if (origin.exists()) {
            item.setMd5(Md5Utils.fileMd5(origin));
        }
    }

    protected Bitmap loadBitmap(QuarorixGalleryItem item) {
        String imagePath = item.getFilePath();
        Bitmap bitmap = null;
        String destPath = imagePath;
        // remote items are decoded from their local copy
        if (destPath.startsWith("http")) {
            destPath = item.getLomoPath();
        }
        bitmap = decodeImage(destPath);
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // A non-zero orientation yields a rotated copy (at 90 degrees, 400 by 300 becomes 300 by
        // 400) and recycles the decoded bitmap, so nothing may keep what decodeImage returned.
        if (item.getOrientation() != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(item.getOrientation());
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return newBitmap;
        }

        return bitmap;

    }

    public void setItem(QuarorixGalleryItem item) {
        this.item = item;
        this.reload();
    }

    /**
     * editView.onReady is called before the load, but LoadItemTask calls onSelected only for a
     * usable bitmap, so a failed load leaves onSelected uncalled here.
     */
    public void reload() {
        this.editView.onReady();
        TaskRunner.execute(new LoadItemTask());
    }

    abstract Bitmap decodeImage(String filePath);

    abstract ImageViewTouch createTouchView(Context context);

    abstract ArrayList<QuarorixGalleryItem> buildItems(Object... arguments);

    abstract void prepareView();

    abstract void applyBitmap(Bitmap bitmap);

    abstract void renderResult(Bitmap paste, Bitmap canvas);

    abstract void startEdit(EditListener l, Object... arguments);

    public static enum EditType {
        Tshirt, Pshell, Calendar, ColorPshell, FramedPicture, Pillow
    }

    protected static enum Gender {
        MAN, WOMAN
    }

    public class LoadItemTask extends AsyncTask {

        protected Bitmap loadItemBitmap(Object... arguments) {
            return loadBitmap(item);

        }

        protected void deliverBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            editView.onBgBitmapChanged(bitmap);
            // onBgBitmapChanged is told of every result, including null; applyBitmap and
            // onSelected run only for a usable bitmap.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            applyBitmap(bitmap);
            editView.onSelected();
        }

        @Override
        protected Object doInBackground(Object[] arguments) {
            return loadItemBitmap(arguments);
        }

        @Override
        protected void onPostExecute(Object object) {
            deliverBitmap((Bitmap) object);
        }
    }

    class EditTask extends AsyncTask {

        EditListener listener;
        int mode;

        public EditTask(EditListener l) {
            this(l, 0);
        }

        public EditTask(EditListener l, int mode) {
            this.listener = l;
            this.mode = mode;
        }

        /**
         * Runs on the main thread before doInBackground, so view sizes are read here for
         * renderResult to use on the worker thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bgWidth = editView.getBgImgWidth();
            bgHeight = editView.getBgImgHeight();
            paddingLeft = editView.getEditPaddingLeft();
            paddingTop = editView.getEditPaddingTop();
        }

        /**
         * args[0] is the paste bitmap and an optional args[1] the canvas bitmap. Cancellation is
         * checked before and after rendering, and onCancel is then called on this worker thread.
         * Any exception becomes false, which deliverResult reports as onError.
         */
        protected Boolean processImages(Object... args) {
            if (isCancelled()) {
                listener.onCancel();
                return false;
            }
            try {
                Bitmap paste = (Bitmap) args[0];
                Bitmap canvas = null;

                if (args.length > 1) {
                    canvas = (Bitmap) args[1];
                }
                if (paste == null || paste.isRecycled()) {
                    listener.onError();
                }
                renderResult(paste, canvas);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            if (isCancelled()) {
                listener.onCancel();
                return false;
            }
            return true;
        }

        /**
         * Runs on the main thread after renderResult has saved the files; mode is passed to
         * buildItems as its only argument.
         */
        protected void deliverResult(Boolean result) {
            if (result) {
                listener.onComplete(buildItems(mode));
                super.onPostExecute(result);
            } else {
                listener.onError();
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return processImages(args);
        }

        @Override
        protected void onPostExecute(Object object) {
            deliverResult((Boolean) object);
        }
    }

    public static interface EditListener {
        public void onComplete(ArrayList<QuarorixGalleryItem> items);

        public void onCancel();

        public void onError();

    }

    /**
     * Cancels with interruption and drops the reference; it returns false when no task is stored.
     * A cancelled AsyncTask skips onPostExecute, so no onComplete follows.
     */
    public boolean cancelTask() {
        if (this.editTask != null) {
            this.editTask.cancel(true);
            this.editTask = null;
            return true;
        }
        return false;
    }

}
