/*
 * Creates a new album or edits an existing one. The user picks a cover, which passes through
 * SelectPictureActivity and ZeroCropperActivity, then enters a title and a description and
 * submits. On submit, a newly cropped cover (coverPath) is uploaded first through createHandler.
 * Message 10012 then stores the uploaded URL in coverUrl and calls submitAlbum, which sends
 * request 216 for a new album, or 220 with the existing album_id for an edit. Both handlers finish
 * with RESULT_OK only on a 200 code, and in edit mode without a new cover, coverUrl keeps the
 * album's URL set in onCreate.
 */
package com.evvotec.zeroandroid.activitys.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.update.ZeroCropperActivity;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.RequestManager;
import com.evvotec.zeroandroid.datas.AppConstants;
import com.evvotec.zeroandroid.datas.model.Album;
import com.evvotec.zeroandroid.datas.model.BaseModel;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectPictureActivity;
import com.evvotec.zeroandroid.ui.image.webpic.AlbumDetailsActivity;
import com.evvotec.zeroandroid.utils.ActionDialogHelper;
import com.evvotec.zeroandroid.utils.Logger;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.ImageLoader;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.utils.DensityUtils;
import com.evvotec.zeroandroid.views.CircularImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Description: 创建画册
 */
public class CreateAlbumActivity extends BaseActivity implements View.OnClickListener {
    User user;
    /**
     * Read from the intent and used only when isEdit is true; submitAlbum then needs its album_id.
     */
    Album album;
    private CircularImageView avatarView;
    private TextView nameView, titleView, descView;
    private ImageView coverView;

    private boolean isEdit = false;

    /**
     * Handles both the image upload messages (10012 URL, 10013 progress, 10014 failure) and the
     * result of the create request (501, 502). A 502 closes the screen without a toast.
     */
    private Handler createHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 501:
                    Logger.d(msg.obj.toString());
                    dismissLoadingDialog();
                    // Only code 200 returns RESULT_OK with the launching intent; any other code
                    // keeps the screen open so the user can retry.
                    if (((BaseModel)msg.obj).code == 200){
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        ToastUtils.showToast(mContext, getString(R.string.s_work_failed));
                    }
                    break;
                case 502:
                    dismissLoadingDialog();
                    finish();
                    break;
                case 10012:
                    // The upload's msg.obj becomes coverUrl and submitAlbum runs right away. The
                    // loading dialog shown before the upload therefore stays up until the later
                    // 501 or 502 dismisses it; in edit mode that is updateHandler.
                    coverUrl = String.valueOf(msg.obj);
                    submitAlbum();
                    break;
                case 10013:
                    Logger.d("progress-->" + msg.obj);
                    break;
                case 10014:
                    dismissLoadingDialog();
                    ToastUtils.showToast(mContext, getString(R.string.s_image_update_failed));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the result of update request 220. On success it returns RESULT_OK with an intent
     * that names AlbumDetailsActivity as the result data.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 501:
                    dismissLoadingDialog();
                    if (((BaseModel)msg.obj).code == 200){
                        ToastUtils.showToast(mContext, getString(R.string.s_update_success));
                        Intent intent = new Intent(CreateAlbumActivity.this, AlbumDetailsActivity.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        ToastUtils.showToast(mContext, getString(R.string.s_update_failed));
                    }
                    break;
                case 502: {
                    dismissLoadingDialog();
                    ToastUtils.showToast(mContext, getString(R.string.s_update_failed));
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Used only by cropTempFile, which passes its path to the cropper.
     */
    private File tempFile;
    private final int REQUEST_SELECT_PICTURE = 16;
    private final int REQUEST_TEMP_CROP = 17;
    /**
     * Both cropPicture and cropTempFile use this code, so every crop result returns to the same
     * branch of onActivityResult.
     */
    public static final int REQUEST_CROP = 18;
    public static final String TEMP_IMAGE_NAME = "zero_temp.png";

    /**
     * Paths returned by the picker; only the first one is cropped.
     */
    ArrayList<String> selectedPictures = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_album);

        user = (User) getIntent().getSerializableExtra("user");

        album = (Album) getIntent().getSerializableExtra("album");

        isEdit = getIntent().getBooleanExtra("isEdit", false);

        titleView = (TextView) findView(R.id.tv_album_title);
        titleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        descView = (TextView) findView(R.id.tv_album_desc);
        descView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        avatarView = (CircularImageView) findView(R.id.civ_user_avatar);
        nameView = (TextView) findView(R.id.tv_user_name);
        coverView = (ImageView) findView(R.id.sdv_image);


        findView(R.id.tv_create_album).setOnClickListener(this);
        findView(R.id.tv_cancel).setOnClickListener(this);
        findView(R.id.tv_album_bg).setOnClickListener(this);

        // The temp image goes into AppConstants.IMAGE_DIR when external storage is mounted, and
        // into the app cache directory otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempFile = new File(FileUtils.getDirectory(AppConstants.IMAGE_DIR), TEMP_IMAGE_NAME);
        } else {
            tempFile = new File(this.getCacheDir(), TEMP_IMAGE_NAME);
        }


        // AlbumManagerActivity passes the user as an extra; when the extra is missing, the
        // app-wide user is used instead.
        if (user == null) {
            user = App.getInstance().getUser_2();
        }
        if (user != null) {
            ImageLoader.getInstance().display(mContext, user.avatar, R.drawable.icon, avatarView);
            nameView.setText(user.name);
        } else {
            ToastUtils.showToast(mContext, getString(R.string.s_user_lost_please_login_again));
            finish();
        }

        // Edit mode fills in the fields and sets coverUrl to the existing album URL, so submitting
        // without choosing a new cover reuses that URL.
        if (isEdit && album != null) {
            titleView.setText(album.album_content);
            descView.setText(album.album_desc);
            coverUrl = album.album_url;
            ImageLoader.getInstance().display(mContext, album.album_url, R.color.transparent, coverView, DensityUtils.dip2px(mContext, 8.0f), null);
        }

        findViewById(R.id.gone_edit).requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_album_bg:
                selectPicture();
                break;
            case R.id.tv_create_album:
                // Fields are checked in the order name, title, description; the first empty one
                // shows its toast and stops the submit.
                String desc = descView.getText().toString().trim();
                String title = titleView.getText().toString().trim();
                String name = nameView.getText().toString().trim();

                if (TextUtils.isEmpty(name)){
                    ToastUtils.showToast(mContext, getString(R.string.s_username_error));
                    return;
                }

                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showToast(mContext, getString(R.string.s_title_not_write));
                    return;
                }

                if (TextUtils.isEmpty(desc)) {
                    ToastUtils.showToast(mContext, getString(R.string.s_desc_not_write));
                    return;
                }


                // Taps that ActionDialogHelper reports as fast clicks within 300 are ignored, so
                // one tap does not start two uploads or requests.
                if (!ActionDialogHelper.getInstance().isFastClick(300)) {
                    // An edit may keep its old cover and go straight to submitAlbum, but a new
                    // album must have a cropped cover before anything is sent.
                    if (isEdit) {
                        if (coverPath != null) {
                            showLoadingDialog(getString(R.string.s_pic_update_loading));
                            RequestManager.getInstance().uploadImage(mContext, createHandler, coverPath);
                        }else {
                            submitAlbum();
                        }
                    } else {
                        if (coverPath != null) {
                            showLoadingDialog(getString(R.string.s_pic_update_loading));
                            RequestManager.getInstance().uploadImage(mContext, createHandler, coverPath);
                        } else {
                            ToastUtils.showToast(mContext, getString(R.string.s_please_selector_cover));
                        }
                    }
                }
                break;
            default:

                break;
        }
    }

    private void selectPicture() {
        Intent intent = new Intent(this, SelectPictureActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }

    /**
     * coverPath is the local path of the cropped image from ZeroCropperActivity; when it is
     * non-null, there is a new cover to upload. coverUrl is the remote URL sent in the Album.
     */
    String coverPath;
    private String coverUrl;

    /**
     * Reads the trimmed field values again at send time. The local album shadows the field, so the
     * edit branch reads the existing id through this.album.
     */
    private void submitAlbum() {
        String desc = descView.getText().toString().trim();
        String title = titleView.getText().toString().trim();
        String name = nameView.getText().toString().trim();
        int userId = user.zero_id;

        if (isEdit) {
            Album album = new Album(coverUrl, desc, title, name, userId, this.album.album_id);
            RequestManager.getInstance().request(mContext, updateHandler,
                    220, 1, null, album);
        } else {
            Album album = new Album(coverUrl, desc, title, name, userId);
            RequestManager.getInstance().request(mContext, createHandler,
                    216, 1, null, album);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_PICTURE:
                    // The picker returns its list under "intent_selected_picture", and the first
                    // path goes straight to the cropper.
                    selectedPictures = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
                    Logger.d(selectedPictures.toString());
                    cropPicture(selectedPictures.get(0).toString());
                    break;
                case REQUEST_TEMP_CROP:
                    cropTempFile();
                    break;
                case REQUEST_CROP:
                    // The cropper can ask for a new pick through "startSelect", which reopens the
                    // picker. Otherwise its "image" extra becomes coverPath, and a missing extra
                    // shows a reload toast.
                    boolean isStartSelect = data.getBooleanExtra("startSelect", false);
                    if (isStartSelect) {
                        Intent intent = new Intent(this, SelectPictureActivity.class);
                        startActivityForResult(intent, REQUEST_SELECT_PICTURE);
                    } else {
                        if (data.getStringExtra("image") != null) {
                            coverPath = data.getStringExtra("image");
                            Logger.d(coverPath);

                            // The Universal Image Loader caches are cleared before the preview is
                            // shown, so the file URI is read from disk rather than served from an
                            // earlier cached copy.
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiscCache();
                            ImageLoader.getInstance().display(mContext, "file://" + coverPath, R.color.transparent, coverView, DensityUtils.dip2px(mContext, 8.0f), null);
                        } else {
                            ToastUtils.showToast(mContext, getString(R.string.s_reload));
                        }
                    }
                    break;
                default:
                    break;
            }
            // The superclass only sees results that came back with RESULT_OK.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void cropPicture(String path) {
        Intent intent = new Intent(CreateAlbumActivity.this, ZeroCropperActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, REQUEST_CROP);
    }


    private void cropTempFile() {
        Intent intent = new Intent(CreateAlbumActivity.this, ZeroCropperActivity.class);
        intent.putExtra("path", tempFile.getPath());
        startActivityForResult(intent, REQUEST_CROP);
    }
}
