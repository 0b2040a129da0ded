/*
 * Sets up the shared photo editor for calendar covers: it supplies a SingleEditView for a
 * calendar-type edit of the inherited galleryItem, with the calendar cover bitmap, a fixed 702x447
 * size, four margins and three ratios. The editor's hooks show the inherited loading dialog when
 * ready and cancel it once a selection is made.
 */
package com.quarorix.in.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.quarorix.in.R;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.view.singleeditview.BaseEditor;
import com.quarorix.in.view.singleeditview.SingleEditView;

public class CalendarPhotoEditActivity extends EditActivity {


    /**
     * Request code CalendarListActivity matches to read the returned galleryItem.
     */
    public static final int REQUEST_CODE_PICK_PHOTO=101;
    public static final int PHOTO_WIDTH = 702;
    public static final int PHOTO_HEIGHT = 447;
    public static final int CROM_MARGIN_1 = 6;
    public static final int CROM_MARGIN_2 = 7;
    public static final int CROM_MARGIN_3 = 6;
    public static final int CROM_MARGIN_4 = 37;
    public static final float RATIO_1 = 0.204f;
    public static final float RATIO_2 = 0.439f;
    public static final float RATIO_3 = 0.946f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.trackEvent("inpin_imgreview_canlendarpicedit_uv",false);
    }

    @Override
    protected SingleEditView createEditView() {

        Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.lofterin_calendar_image_cover);
        int[] margins={CROM_MARGIN_1,CROM_MARGIN_1,CROM_MARGIN_2,CROM_MARGIN_4};
        return new SingleEditView(CalendarPhotoEditActivity.this,BaseEditor.EditType.Calendar,galleryItem,bitmap, PHOTO_WIDTH, PHOTO_HEIGHT,margins,RATIO_1,RATIO_2,RATIO_3) {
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
    }
}
