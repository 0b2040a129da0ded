/*
 * Prepares the T-shirt layout, shows the photo in a touch view, and on save runs an edit task over
 * the cropped display bitmap. renderResult writes the design file and one thumbnail per shirt.
 * buildItems then describes those same files as gallery items, so it relies on the paths
 * renderResult wrote under the item's lomo path. Both read the shirt choice from arguments[0]: 0
 * means the man's shirt, and any other value means the woman's.
 */
package com.quarorix.in.view.singleeditview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.quarorix.in.R;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.slideview.ImageViewTouch;
import com.quarorix.in.slideview.TshirtTouchView;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.LomoFileUtil;
import com.quarorix.in.util2.TaskRunner;

import java.util.ArrayList;

/**
 * The T-shirt's editor: the photo moves, zooms and turns over the shirt; the result is the printed
 * design (".edit", PNG) and a preview on the man's and on the woman's shirt.
 */
class TshirtEditHelper extends BaseEditor {

    TshirtEditHelper(SingleEditView editView, QuarorixGalleryItem item) {
        super(editView, item, EditType.Tshirt);
    }

    @Override
    Bitmap decodeImage(String filePath) {
        return BitmapUtils.decodeScaled(filePath, 1500);
    }

    @Override
    ImageViewTouch createTouchView(Context context) {
        return new TshirtTouchView(context);
    }

    @Override
    void prepareView() {
        editView.computeTshirtLayout();
        editView.addBgImage();
    }

    @Override
    void applyBitmap(Bitmap bitmap) {
        editView.setLomoWidth(editView.getEditWidth());
        editView.setLomoHeight(editView.getEditHeight());
        // The photo may shrink to a quarter of the edit area on each side; an 800x600 edit area
        // gives a minimum of 200x150.
        editView.setMinLomoWidth(editView.getEditWidth() / 4);
        editView.setMinLomoHeight(editView.getEditHeight() / 4);
        editView.setEditDrawable(new BitmapDrawable(editView.getResources(), bitmap), false, true);
    }

    /** arguments[0]: the shirt shown (0 man, 1 woman), whose preview becomes the thumbnail. */
    @Override
    void startEdit(EditListener l, Object... arguments) {
        editTask = new EditTask(l, (Integer) arguments[0]);
        TaskRunner.execute(editTask, editView.getTouchView().getDisplayCropBitmap());
    }

    @Override
    void renderResult(Bitmap paste, Bitmap canvas) {
        int w = editView.getBgImgWidth();
        int h = editView.getBgImgHeight();
        // The printed design is the photo alone, at the edit image's size, on a transparent
        // background and with no shirt layer.
        Bitmap design = composeLayers(editView.getEditImageWidth(), editView.getEditImageHeight(), false,
                Color.TRANSPARENT, paste, null, null, null);
        saveBitmap(design, item.getLomoPath() + LomoFileUtil.EDIT_SUFFIX, true);
        design.recycle();
        // shirts and suffixes are parallel arrays: index 0 is the man's shirt and its thumbnail
        // suffix, index 1 the woman's.
        int[] shirts = {R.drawable.lofterin_tshirt_background_man, R.drawable.lofterin_tshirt_background_woman};
        String[] suffixes = {LomoFileUtil.THUMB_MAN_SUFFIX, LomoFileUtil.THUMB_WOMAN_SUFFIX};
        for (int i = 0; i < shirts.length; i++) {
            Bitmap shirt = BitmapFactory.decodeResource(editView.getResources(), shirts[i]);
            // Each preview is the photo over that shirt, at the background's size, on white; it
            // and the shirt are recycled once the thumbnail is saved, before the next shirt is
            // decoded.
            Bitmap preview = composeLayers(w, h, false, Color.WHITE, paste, null, shirt, null);
            Bitmap thumb = makeThumbnail(preview);
            BitmapUtils.savePng(thumb, item.getLomoPath() + suffixes[i]);
            thumb.recycle();
            preview.recycle();
            shirt.recycle();
        }
        // paste is recycled only after both previews, since each one draws it again.
        paste.recycle();
    }

    /** The design with the chosen shirt's preview as its thumbnail, then the two previews. */
    @Override
    ArrayList<QuarorixGalleryItem> buildItems(Object... arguments) {
        int shirt = (Integer) arguments[0];
        float[] matrix = new float[9];
        editView.getDisplayMatrix().getValues(matrix);
        item.setWashNum(1);
        item.setUploadGroupImgId(item.getImgId());
        item.setCropFilePath(item.getLomoPath() + LomoFileUtil.EDIT_SUFFIX);
        // The chosen shirt's preview becomes the design's thumbnail.
        item.setThumbFilePath(item.getLomoPath() + (shirt == 0 ? LomoFileUtil.THUMB_MAN_SUFFIX : LomoFileUtil.THUMB_WOMAN_SUFFIX));
        item.setLastCropMatrix(matrix);
        ArrayList<QuarorixGalleryItem> items = new ArrayList<>();
        items.add(item);
        String[] suffixes = {LomoFileUtil.THUMB_MAN_SUFFIX, LomoFileUtil.THUMB_WOMAN_SUFFIX};
        for (String suffix : suffixes) {
            QuarorixGalleryItem preview = new QuarorixGalleryItem();
            // Each preview item's id is the design's id plus its suffix, and the shared upload
            // group id ties all three items together; the list order is design, man, woman.
            preview.setImgId(item.getImgId() + suffix);
            preview.setUploadGroupImgId(item.getImgId());
            preview.setWashNum(1);
            preview.setCropFilePath(item.getLomoPath() + suffix);
            items.add(preview);
        }
        return items;
    }
}
