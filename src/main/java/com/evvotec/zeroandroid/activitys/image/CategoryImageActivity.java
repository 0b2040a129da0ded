/*
 * Shows a picture category in swipeable pages and lets the user bring in an image, picked from the
 * gallery or taken with the camera, crop it and open it in the image editor. onCreate binds a
 * PicCategoryPagerAdapter to a ScrollerViewPager with a SpringIndicator and picks the temp capture
 * file. openSelector and takePhoto each start the first step for a result. onActivityResult sends
 * each of those results to the cropper, and a returned crop to the editor, so the steps always run
 * in that order.
 */
package com.evvotec.zeroandroid.activitys.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapters.PicCategoryPagerAdapter;
import com.evvotec.zeroandroid.activitys.update.ZeroCropperActivity;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.AppConstants;
import com.evvotec.zeroandroid.datas.model.PicCategoryInfo;
import com.evvotec.zeroandroid.ui.image.EditImageActivity;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectPictureActivity;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.Logger;
import com.evvotec.zeroandroid.utils.ToastUtils;

import github.chenupt.springindicator.SpringIndicator;
import github.chenupt.springindicator.viewpager.ScrollerViewPager;

import java.io.File;
import java.util.ArrayList;

public class CategoryImageActivity extends BaseActivity {
    ScrollerViewPager pager;
    /**
     * 拍照请求码
     */
    private final int captureRequestCode = 0x11;
    /**
     * 选择已有照片请求码
     */
    private final int selectRequestCode = 0x10;
    /**
     * 拍照用的临时文件
     */
    private File tempFile;

    /**
     * 临时图片存储名称
     */
    public static final String TEMP_FILE_NAME = "zero_temp.png";

    /**
     * Request code for the crop step; its result is expected to carry the cropped path in the
     * "image" extra.
     */
    public static final int CROP_REQUEST_CODE = 0x12;
    ArrayList<String> selectedPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categoryimage);
        PicCategoryInfo categoryInfo = (PicCategoryInfo) getIntent().getSerializableExtra("PicCategoryInfo");
        findView(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PicCategoryPagerAdapter adapter = new PicCategoryPagerAdapter(currentActivity, getSupportFragmentManager(), categoryInfo);
        pager = (ScrollerViewPager) findView(R.id.view_pager);
        SpringIndicator indicator = (SpringIndicator) findView(R.id.indicator);
        pager.setAdapter(adapter);
        pager.fixScrollSpeed();
        indicator.setViewPager(pager);
        // External storage when it is mounted, otherwise the app cache; after a capture the
        // cropper is given this same file's path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempFile = new File(FileUtils.getDirectory(AppConstants.TEMP_IMAGE_DIR), TEMP_FILE_NAME);
        } else {
            tempFile = new File(getCacheDir(), TEMP_FILE_NAME);
        }
    }

    //选择图库中的照片
    public void openSelector() {
        Intent intent = new Intent(this, SelectPictureActivity.class);
        startActivityForResult(intent, selectRequestCode);
    }

    //拍照
    public void takePhoto() {
        Build build = new Build();
        // A device whose model name ends with this suffix gets a toast, and the camera is not
        // started.
        if (build.MODEL.endsWith("SCH-N719")) {
            ToastUtils.showLongToast(currentActivity, getString(R.string.s_device_error));
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                Uri mUri;
                // 如果有SD卡，则使用SD卡，否则使用内部储存空间
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    mUri = Uri.fromFile(tempFile);
                } else {
                    mUri = AppConstants.TEMP_IMAGE_URI;
                }
                // The camera app writes its picture to this Uri instead of returning it in the
                // result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, captureRequestCode);
            } catch (ActivityNotFoundException e) {
                Logger.log("cannot take picture" + e);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case selectRequestCode:
                    // Expects at least one path; only the first one is cropped.
                    selectedPaths = (ArrayList) data.getSerializableExtra("intent_selected_picture");
                    Logger.log(selectedPaths.toString());
                    openCropper(selectedPaths.get(0).toString());
                    break;
                case captureRequestCode:
                    // The picture is in tempFile, so the cropper is pointed at that path rather
                    // than at the result intent.
                    openTempCropper();
                    break;

                case CROP_REQUEST_CODE:
                    // A crop that returns no "image" path shows a failure toast instead of opening
                    // the editor.
                    if (data.getStringExtra("image") != null) {
                        openEditor(data.getStringExtra("image"));
                    } else {
                        ToastUtils.showToast(currentActivity, getString(R.string.s_selctor_failed));
                    }

                    break;

                default:
                    break;

            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //打开编辑器
    private void openEditor(String path) {
        Intent intent = new Intent(currentActivity, EditImageActivity.class);
        intent.putExtra("imagePath", path);
        startActivity(intent);
        // Passing zero for both transitions makes the editor appear without the switch animation.
        overridePendingTransition(0, 0);
    }

    private void openCropper(String path) {
        Intent intent = new Intent(this, ZeroCropperActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    private void openTempCropper() {
        Intent intent = new Intent(this, ZeroCropperActivity.class);
        intent.putExtra("path", tempFile.getPath());
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }
}
