/*
 * Hosts a single-photo editor whose edit view is supplied by a subclass. The edited item comes
 * from the launching Intent, or from saved state after recreation. The edit view is added only on
 * the first pre-draw pass, once the layout exists. Replace opens the picker; a successful pick
 * swaps in the new item, keeps the first original in previousGalleryItem and sets cropChanged.
 * Complete either runs the editor's asynchronous edit action behind a progress dialog or finishes
 * at once, returning the item under "galleryItem". Backing out after a replacement puts the
 * original back into the shared album selection.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.quarorix.in.R;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.view.singleeditview.BaseEditor;
import com.quarorix.in.view.singleeditview.SingleEditView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class EditActivity extends QuarorixInBaseActivity {

    protected ProgressDialog loadingDialog;
    protected SingleEditView editView;
    /**
     * galleryItem is the item being edited and later returned. previousGalleryItem is the item
     * that was in place before the first replacement; it is kept through later replacements so
     * that back can restore it.
     */
    protected QuarorixGalleryItem galleryItem, previousGalleryItem;
    private View cancelButton, completeButton;
    private RelativeLayout middleLayout;
    private View replaceButton, rootLayout;
    /**
     * Set only by a successful picker result and saved across recreation. While true, Complete
     * always runs the edit action, even if the crop matrix is unchanged.
     */
    boolean cropChanged; // 是否更换过图片

    /**
     * Called from addEditView after the first pre-draw, so setContentView and findViews have
     * already run.
     */
    protected abstract SingleEditView createEditView();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only these three values survive recreation. The edit view itself is recreated from
        // scratch by the pre-draw path in setupLayout.
        outState.putSerializable("galleryItem", galleryItem);
        outState.putSerializable("previousGalleryItem", previousGalleryItem);
        outState.putBoolean("cropChanged", cropChanged);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        // A fresh start reads only the Intent extra. A recreation restores all three values, so a
        // replacement made before recreation is not lost.
        if (savedInstanceState == null) {
            galleryItem = (QuarorixGalleryItem) getIntent().getSerializableExtra("galleryItem");
        } else {
            galleryItem = (QuarorixGalleryItem) savedInstanceState.getSerializable("galleryItem");
            previousGalleryItem = (QuarorixGalleryItem) savedInstanceState.getSerializable("previousGalleryItem");
            cropChanged = savedInstanceState.getBoolean("cropChanged");
        }
        setupLayout();
    }

    private void setupLayout() {
        setContentView(R.layout.lofterin_common_edit_layout);
        findViews();
        setupClickListeners();
        // The listener removes itself on its first call, so addEditView runs exactly once.
        // Returning false skips that frame, so the next pass draws the newly added edit view.
        rootLayout.getViewTreeObserver().addOnPreDrawListener(new
                                                                      ViewTreeObserver
                                                                              .OnPreDrawListener() {
                                                                  @Override
                                                                  public boolean onPreDraw() {
                                                                      rootLayout
                                                                              .getViewTreeObserver()
                                                                              .removeOnPreDrawListener
                                                                                      (this);
                                                                      addEditView();
                                                                      return false;
                                                                  }
                                                              }
        );
        loadingDialog = new ProgressDialog(this, "");
    }

    protected void addEditView() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, RelativeLayout.LayoutParams
                .MATCH_PARENT);
        // editView stays null until this runs, which is why onActivityResult checks it before use.
        editView = createEditView();
        middleLayout.addView(editView, lp);
    }

    private void setupClickListeners() {
        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the current product's pick index to 0 and copies this screen's own extras
                // onto the picker Intent. It then adds mode 1, the shared selection as
                // banGalleryItems and the edited item as removeGalleryItem. The request code 0 is
                // not checked in onActivityResult.
                QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(0);
                Intent intent = new Intent(EditActivity.this, PickerActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("mode", 1);
                intent.putExtra("banGalleryItems", (ArrayList<QuarorixGalleryItem>)
                        QuarorixInApplication.getInstance()
                                .getController().getAlbumController().getSelection().getSelItems());
                intent.putExtra("removeGalleryItem", galleryItem);
                EditActivity.this.startActivityForResult(intent, 0);
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit action runs if the photo was replaced, if the editor's matrix differs
                // element-wise from the item's last crop matrix, or if no crop file exists on
                // disk. Example: an untouched crop whose file is present skips straight to
                // finishWithResult.
                if (cropChanged || !Arrays.equals(galleryItem.getLastCropMatrix(), editView
                        .getMatrixValue())
                        || galleryItem.getCropFilePath() == null || !new File(galleryItem.getCropFilePath()).exists()) {
                    loadingDialog.show();
                    // Every callback closes the dialog. Only onComplete finishes, and it returns
                    // galleryItem while ignoring the items list. onError leaves the screen open
                    // with a toast.
                    editView.runEditAction(new BaseEditor.EditListener() {
                        @Override
                        public void onCancel() {
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onComplete(ArrayList<QuarorixGalleryItem> items) {
                            loadingDialog.cancel();
                            finishWithResult();
                        }

                        @Override
                        public void onError() {
                            ActivityUtils.showToast(EditActivity.this, "合成失败,请缩小放大比例或更换图片重试");
                            loadingDialog.cancel();
                        }
                    });
                } else {
                    finishWithResult();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * After a replacement, this returns the new item rather than the one the screen was started
     * with.
     */
    protected void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("galleryItem", galleryItem);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private void findViews() {
        rootLayout = findViewById(R.id.whole_layout);
        middleLayout = (RelativeLayout) findViewById(R.id.middle_layout);
        replaceButton = findViewById(R.id.tv_phbook_replace);
        completeButton = findViewById(R.id.complete_crop);
        cancelButton = findViewById(R.id.cancel_crop);
    }

    /**
     * 重新选择图片结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the item, previousGalleryItem and cropChanged untouched.
        if (resultCode == RESULT_OK) {
            if (editView != null) {
                editView.clearCropMatrix();
            }
            cropChanged = true;
            // Captured only on the first replacement, so after two picks it still holds the item
            // the screen started with.
            if (previousGalleryItem == null) {
                previousGalleryItem = galleryItem;
            }
            galleryItem = (QuarorixGalleryItem) data.getSerializableExtra("changeGalleryItem");
            // The new item takes its extra number from that original item, not from any
            // intermediate pick.
            galleryItem.setExtraNum(previousGalleryItem.getExtraNum());
            if (editView != null) {
                editView.bindItem(galleryItem);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. Then, if a replacement happened, the current item
        // is swapped back for the original in the shared selection. The Cancel button also takes
        // this path.
        super.onBackPressed();
        if (previousGalleryItem != null) {
            QuarorixInApplication.getInstance().getController().getAlbumController().getSelection().replaceItem
                    (galleryItem, previousGalleryItem);
        }
    }
}
