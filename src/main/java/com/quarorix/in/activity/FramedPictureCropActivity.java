/*
 * Crop screen for framed pictures: builds a SingleEditView for the gallery item with a framed
 * picture edit configuration and the background URL from the intent. The loading dialog shows when
 * the view reports it is ready. It is cancelled when the view reports a selection, at which point
 * the background bitmap is made visible.
 */
package com.quarorix.in.activity;

import com.quarorix.in.view.singleeditview.BaseEditor;
import com.quarorix.in.view.singleeditview.EditConfig;
import com.quarorix.in.view.singleeditview.FramedPictureConfig;
import com.quarorix.in.view.singleeditview.SingleEditView;

public class FramedPictureCropActivity extends EditActivity {
    @Override
    protected SingleEditView createEditView() {
        EditConfig config = new FramedPictureConfig(BaseEditor.EditType.FramedPicture);
        // getStringExtra gives null when the caller sent no backgroundUrl.
        String backgroundUrl = getIntent().getStringExtra("backgroundUrl");
        config.setBackgroundUrl(backgroundUrl);
        SingleEditView editView = new SingleEditView(this, galleryItem, config) {
            @Override
            protected void onReady() {
                loadingDialog.show();
            }

            @Override
            protected void onSelected() {
                setBackgroundBmpVisible(true);
                loadingDialog.cancel();
            }
        };
        return editView;
    }
}
