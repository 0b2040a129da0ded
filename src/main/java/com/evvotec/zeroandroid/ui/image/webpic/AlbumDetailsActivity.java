/*
 * Shows one album's contents in an AlbumFragment and adds pictures to it from the gallery or the
 * camera. Instead of onCreate it fills in BaseActivity's hooks: provideViewLayoutId supplies the
 * layout, and init reads the AlbumBox extra, installs the fragment and picks the temp capture
 * file. A gallery pick opens the editor directly, while a camera shot goes through the cropper
 * first. The editor is started for a result, and a successful edit refreshes the fragment.
 */
package com.evvotec.zeroandroid.ui.image.webpic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.update.ZeroCropperActivity;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.datas.model.AlbumBox;
import com.evvotec.zeroandroid.fragments.AlbumFragment;
import com.evvotec.zeroandroid.ui.image.EditImageActivity;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectPictureActivity;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;

public class AlbumDetailsActivity extends BaseActivity {
    private AlbumBox album;
    private AlbumFragment fragment;
    /**
     * 选择已有照片请求码
     */
    private final int selectRequestCode = 0x10;

    /**
     * 拍照请求码
     */
    private final int captureRequestCode = 0x11;

    /**
     * 临时图片存储名称
     */
    public static final String TEMP_FILE_NAME = "zero_temp.png";

    /**
     * Request code for the cropper; the crop result carries the path in the "image" extra.
     */
    public static final int CROP_REQUEST_CODE = 0x12;
    ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * 拍照用的临时文件
     */
    private File tempFile;

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_album_details;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
    }

    @Override
    protected void init() {
        album = (AlbumBox) getIntent().getSerializableExtra("PicCategoryInfo");
        fragment = AlbumFragment.newInstance(0, album);
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        // replace removes whatever fragment the container already holds before adding this one.
        manager.beginTransaction()
                .replace(R.id.container, fragment, "activity_album_details")
                .commit();

        // The capture file lives on external storage when it is mounted, otherwise in the app
        // cache. openCamera checks the same storage state, so the file here matches the one the
        // camera writes.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            tempFile = new File(FileUtils.getFilePath(Constants.TEMP_DIR_NAME), TEMP_FILE_NAME);
        else
            tempFile = new File(getCacheDir(), TEMP_FILE_NAME);


    }

    //选择图库中的照片
    public void openPhotos() {
        Intent intent = new Intent(this, SelectPictureActivity.class);

        startActivityForResult(intent, selectRequestCode);
    }

    //拍照
    public void openCamera() {
        Build build = new Build();
        // A device whose model name ends with this suffix gets a toast, and the camera is not
        // started.
        if (build.MODEL.endsWith("SCH-N719")) {
            ToastUtils.showLongToast((Context) mActivity, getString(R.string.s_drive_error));
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                Uri mUri;
                // 如果有SD卡，则使用SD卡，否则使用内部储存空间
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    mUri = Uri.fromFile(tempFile);
                } else {
                    mUri = Uri.fromFile(tempFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, captureRequestCode);
            } catch (ActivityNotFoundException e) {
                KLog.e("cannot take picture" + e);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The numeric cases match the fields: 16, 17 and 18 are 0x10, 0x11 and 0x12, the
                // select, capture and crop codes.
                case 16:

                    selectedPaths = (ArrayList) data.getSerializableExtra("intent_selected_picture");
                    KLog.i(selectedPaths.toString());
                    // Gallery picks skip cropping; only the first selected path is used, so the
                    // list is expected to hold at least one entry.
                    openEditor(selectedPaths.get(0).toString());
                    break;
                case 17:
                    // The captured picture is read from tempFile, not from the result intent.
                    openCropper();
                    break;

                case 18:
                    if (data.getStringExtra("image") != null) {
                        openEditor(data.getStringExtra("image"));
                    } else {
                        ToastUtils.showToast((Context) mActivity, getString(R.string.s_reload));
                    }

                    break;
                // Codes 22 and 33 both reload the fragment; 33 is the request code that openEditor
                // uses.
                case 22:
                    fragment.refresh();
                    break;
                case 33:
                    fragment.refresh();
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    //打开编辑器
    private void openEditor(String path) {
        Intent intent = new Intent(mActivity, EditImageActivity.class);
        // The album ids are passed as strings by appending an empty string.
        intent.putExtra("ext_zero_id", album.album.zero_id + "");
        intent.putExtra("ext_album_id", album.album.album_id + "");
        intent.putExtra("imagePath", path);
        intent.putExtra("position", 1);
        intent.putExtra("locationX", 200);
        intent.putExtra("locationY", 200);
        intent.putExtra("width", 400);
        intent.putExtra("height", 400);
        // Started for a result, so a successful edit returns with code 33 and refreshes the album.
        startActivityForResult(intent, 33);
        overridePendingTransition(0, 0);
    }

    private void openCropper() {
        Intent intent = new Intent(this, ZeroCropperActivity.class);
        intent.putExtra("path", tempFile.getPath());
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }
}
