/*
 * A Pshell editor whose background is the foreground image drawn over a single colour, clipped to
 * the shape of a mask image. setColor rebuilds that composite and gives it to editView, replacing
 * the plain foreground set by PshellEditor, so the inherited startEdit renders the coloured
 * version. buildItems matches PshellEditor's except that the colour is added to the edited item's
 * id.
 */
package com.quarorix.in.view.singleeditview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.PshellModel;
import com.quarorix.in.util2.Md5Utils;

import java.io.File;
import java.util.ArrayList;

public class ColorPshellEditor extends PshellEditor {

    int color = Color.BLACK;
    Bitmap background;
    /**
     * Field initialisers run after the PshellEditor constructor returns, so config is already set
     * here; the mask is loaded synchronously.
     */
    Bitmap backgroundBitmap = BitmapLoader.load(((PshellModel) config.getValue()).getBackgroundUrl(), 0, 0);

    public ColorPshellEditor(SingleEditView editView,
                             EditConfig config,
                             QuarorixGalleryItem item) {
        super(editView, config, item);
        color = ((ColorPshellConfig) config).getColor();
        setColor(color);
    }

    public void setColor(int newColor){
        color = newColor;
        background = renderBackground(false);
        editView.setBgBitmap(background);
    }

    /**
     * The result has the foreground's size. Inside a saved layer, the colour fill is masked with
     * DST_IN by the mask image stretched to w by h, so colour remains only where the mask is
     * opaque. Restoring composites the layer, and the foreground is then drawn over it. With a 776
     * by 1449 foreground and a 388 by 724 mask, wScale is 2.0 and hScale is about 2.0014.
     */
    private Bitmap renderBackground(boolean flattened) {

        int w = foreground.getWidth();
        int h = foreground.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int saveCount = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(color);
        float hScale = (float) h / backgroundBitmap.getHeight();
        float wScale = (float) w / backgroundBitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(wScale, hScale);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(backgroundBitmap, matrix, paint);
        canvas.restoreToCount(saveCount);
        // The foreground is already w by h, so it is drawn unscaled
        // at the origin.
        canvas.drawBitmap(foreground, 0, 0, null);
        return result;
    }

    @Override
    public ArrayList<QuarorixGalleryItem> buildItems(Object... args) {
        ArrayList<QuarorixGalleryItem> items = new ArrayList<QuarorixGalleryItem>(1);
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
        // The colour is appended as a signed int, so black adds -16777216 and each colour gives a
        // distinct edited id.
        destItem.setImgId(item.getImgId() + "#" + item.getExtraNum() + "#" + color);
        destItem.setUploadGroupImgId(item.getUploadGroupImgId());
        String edittedPath = item.getLomoPath() + ".edit";
        destItem.setCropFilePath(edittedPath);
        File file = new File(edittedPath);
        if (file.exists()) {
            destItem.setMd5(Md5Utils.fileMd5(file));
        }
        float[] lastTransformMatrix = new float[9];
        editView.getDisplayMatrix().getValues(lastTransformMatrix);
        destItem.setLastCropMatrix(lastTransformMatrix);
        destItem.setThumbFilePath(item.getLomoPath() + ".thumbman");
        items.add(destItem);
        return items;

    }

}
