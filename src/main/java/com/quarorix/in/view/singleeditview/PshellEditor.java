/*
 * Decodes the photo through decodeScaled, flattens it onto white and keeps it as a ".scaledOrigin"
 * JPEG. The photo is then shown in a LomoTouchView under a foreground frame from the config. On
 * edit, the displayed crop and the view's background bitmap go to EditTask. renderResult draws the
 * frame over the crop on white and saves an ".edit" JPEG and a ".thumbman" thumbnail. buildItems
 * then returns two linked items, the original photo and the edited result.
 */
package com.quarorix.in.view.singleeditview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.PshellModel;
import com.quarorix.in.slideview.ImageViewTouch;
import com.quarorix.in.slideview.LomoTouchView;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.Md5Utils;
import com.quarorix.in.util2.TaskRunner;

import java.io.File;
import java.util.ArrayList;

class PshellEditor extends BaseEditor {

    public static final int defaultWidth = 500;
    public static final int defaultHeight = 900;

    /**
     * These are the minimum crop size; applyBitmap scales the defaults by its fit ratio to get the
     * starting size.
     */
    public int lomoWidth = defaultWidth;
    public int lomoHeight = defaultHeight;
    EditConfig config;
    Bitmap foreground;

    /**
     * This constructor sets neither config nor foreground.
     */
    public PshellEditor(SingleEditView editView, QuarorixGalleryItem item) {
        super(editView, item, EditType.Pshell);
    }

    public PshellEditor(SingleEditView editView, EditConfig config, QuarorixGalleryItem item) {
        super(editView, item, EditType.Pshell);
        this.config = config;

        // The foreground is loaded synchronously from the model's URL and set as the view's
        // background bitmap.
        foreground = BitmapLoader.load(((PshellModel) config.getValue()).getForegroundUrl(), 0, 0);
        editView.setBgBitmap(foreground);


    }

    @Override
    Bitmap decodeImage(String filePath) {
        Bitmap bitmap = BitmapUtils.decodeScaled(filePath, 1500);

        // Runs on the LoadItemTask worker before loadBitmap applies orientation, so the
        // ".scaledOrigin" file is saved unrotated.
        return prepareOrigin(bitmap);
    }

    @Override
    public ImageViewTouch createTouchView(Context context) {
        return new LomoTouchView(context);
    }

    @Override
    void applyBitmap(Bitmap bitmap) {

        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        // ratio is the larger fit ratio, so the image still covers the edit area; only a ratio
        // below 1 shrinks it. For example, with a 600 by 900 edit area and a 1200 by 1500 image,
        // the ratios are 0.5 and 0.6. The bitmap becomes 720 by 900 and the starting crop 300 by
        // 540. A ratio above 1 keeps the bitmap but enlarges the starting crop.
        float ratioWidth = editView.getEditWidth() * 1.0f / imageWidth;
        float ratioHeight = editView.getEditHeight() * 1.0f / imageHeight;
        float ratio = Math.max(ratioWidth, ratioHeight);
        if (ratio < 1) {
            int bitWidth = Math.round(ratio * imageWidth);
            int bitHeight = Math.round(ratio * imageHeight);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitWidth,
                    bitHeight, false);
            bitmap.recycle();
            bitmap = scaled;
        }

        editView.setMinLomoWidth(lomoWidth);
        editView.setMinLomoHeight(lomoHeight);
        editView.setLomoHeight((int) (defaultHeight * ratio));
        editView.setLomoWidth((int) (defaultWidth * ratio));
        editView.setEditDrawable(new BitmapDrawable(editView.getResources(),
                bitmap), false, true);
        editView.setBorderEnable(false);
        editView.setLineEnable(false);

    }

    @Override
    public void prepareView() {
        editView.computeTshirtLayout();
        editView.addBgImage();
    }

    public Bitmap getCropBitmap() {
        return editView.getTouchView().getDisplayCropBitmap();
    }

    @Override
    public void startEdit(EditListener l, Object... arguments) {
        editTask = new EditTask(l);
        // The crop becomes EditTask's paste argument and the view's background bitmap its canvas
        // argument.
        TaskRunner.execute(editTask, getCropBitmap(), editView.getBgBitmap());
    }

    /**
     * The original item points at ".scaledOrigin" and gets the source file's MD5, replacing the
     * one saveBitmap set from ".edit". The edited item, with id imgId#extraNum, shares the upload
     * group id and thumbnail and stores the display matrix.
     */
    @Override
    public ArrayList<QuarorixGalleryItem> buildItems(Object... arguments) {
        ArrayList<QuarorixGalleryItem> items = new ArrayList<QuarorixGalleryItem>(
                1);
        item.setWashNum(1);
        item.setCropFilePath(item.getLomoPath() + ".scaledOrigin");
        item.setThumbFilePath(item.getLomoPath() + ".thumbman");
        item.setUploadGroupImgId(item.getImgId());
        File origin = new File(item.getFilePath());
        if (origin.exists()) {
            item.setMd5(Md5Utils.fileMd5(origin));
        }
        items.add(item);
        QuarorixGalleryItem destItem = new QuarorixGalleryItem();
        destItem.setWashNum(1);
        destItem.setImgId(item.getImgId() + "#" + item.getExtraNum());
        destItem.setUploadGroupImgId(item.getUploadGroupImgId());
        String edittedPath = item.getLomoPath() + ".edit";
        destItem.setCropFilePath(edittedPath);
        File file = new File(edittedPath);
        if (file.exists()) {
            destItem.setMd5(Md5Utils.fileMd5(file));
        }
        float[] lastTransformMatrix = new float[9];
        this.editView.getDisplayMatrix().getValues(lastTransformMatrix);
        destItem.setLastCropMatrix(lastTransformMatrix);
        destItem.setThumbFilePath(item.getLomoPath() + ".thumbman");
        items.add(destItem);
        return items;

    }

    @Override
    void renderResult(Bitmap _canvas, Bitmap paste) {
        int w = editView.getBgImgWidth();
        int h = editView.getBgImgHeight();
        Bitmap canvas = composeLayers(w, h, true, Color.WHITE, _canvas, null, paste, null);
        saveBitmap(canvas, item.getLomoPath() + ".edit", false);
        _canvas.recycle();
        Bitmap thumb = makeThumbnail(canvas);
        canvas.recycle();
        thumb.recycle();
    }

    private Bitmap prepareOrigin(Bitmap raw) {
        String destPath = item.getLomoPath() + ".scaledOrigin";
        if (raw == null || raw.isRecycled()) {
            return null;
        }
        // JPEG keeps no alpha, so a bitmap with alpha is first drawn onto a white one of the same
        // size; an opaque bitmap is saved and returned as is.
        if (!raw.hasAlpha()) {
            BitmapUtils.saveJpeg(raw, destPath);
            return raw;
        }
        Bitmap result = Bitmap.createBitmap(raw.getWidth(), raw.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(raw, 0, 0, null);
        BitmapUtils.saveJpeg(result, destPath);
        return result;
    }

}
