/*
 * Shows a local image whose path arrives in the launching intent and, on confirm, re-encodes it
 * into a temporary JPEG and hands that file to the upload helper. Control runs through mHandler.
 * The confirm button posts IMAGEDATA, which runs userUpDataPic. The same handler also switches on
 * code 10012 (an image URL in obj), 10013 (a progress value) and 10014 (a failure). On a non-empty
 * URL it posts the zero and album ids with that URL to the album endpoint. On code 200 it returns
 * RESULT_OK with the launching intent and finishes. Each failure path dismisses the loading dialog
 * shown before the upload.
 */
package com.evvotec.zeroandroid.ui.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.datas.bean.AddPicInfo;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.ImageTumbUtils;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.views.HorizontalProgressBarWithNumber;
import com.evvotec.zeroandroid.views.TouchImageView;
import com.lzy.okgo.OkGo;
import com.socks.library.KLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import okhttp3.Call;
import okhttp3.Response;

public class EditImageActivity extends BaseActivity {

    RelativeLayout parentView;
    TouchImageView imageView;
    private String imagePath;
    private String zeroId;
    private String albumId;

    /**
     * Message code for the confirm step. It only has to differ from the other codes the handler
     * switches on.
     */
    private final int IMAGEDATA = 9;

    private File mFileTemp;
    /**
     * Limit in kilobytes. Files larger than this are downscaled before upload, and compressImage
     * keeps lowering JPEG quality until its output fits under it.
     */
    private static final int MAXSIZE = 1500;

    /**
     * Single fixed temp file name, so each upload overwrites the file written by the previous one.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "zero_temp.png";
    HorizontalProgressBarWithNumber horizontalProgressBarWithNumber;


    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_edit_image;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {

        // All three values come from intent extras. If imagePath is missing, new File(null) inside
        // the try below throws NullPointerException, and the catch leaves the screen with an error
        // toast.
        imagePath = getIntent().getStringExtra("imagePath");
        zeroId = getIntent().getStringExtra("ext_zero_id");
        albumId = getIntent().getStringExtra("ext_album_id");
        getViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getViewById(R.id.iv_determine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm work goes through the handler instead of being called directly, so
                // it runs in a later main-thread message after this click returns.
                mHandler.sendMessage(mHandler.obtainMessage(IMAGEDATA, null));
            }
        });

        imageView = (TouchImageView) findViewById(R.id.smoothtouchimageview);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        try {
            KLog.e(imagePath);
            ImageLoadHelper.getInstance().loadImage(mActivity, imageView, new File(imagePath), R.drawable.ic_image_loading);
        } catch (Exception e) {
            // The base class's back handling closes the screen when the image cannot be loaded,
            // and the toast then explains why.
            super.onBackPressed();
            ToastUtils.showToast(mActivity, getString(R.string.s_image_fail));

            e.printStackTrace();
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        parentView = (RelativeLayout) getViewById(R.id.move_parent_view);


        // The temp file goes into the app's temp directory on external storage when that storage
        // is mounted. Otherwise it goes into the internal cache directory.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(FileUtils.getFilePath(Constants.TEMP_DIR_NAME), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getCacheDir(), TEMP_PHOTO_FILE_NAME);
        }
        horizontalProgressBarWithNumber = (HorizontalProgressBarWithNumber) findViewById(R.id.progress_bar_num);
        // The progress bar starts at zero, and handler messages with code 10013 advance it.
        horizontalProgressBarWithNumber.setProgress(0);
    }

    /**
     * 把视图绘制成指定尺寸的位图
     */
    public static Bitmap convertViewToBitmap(View view, int bitmapWidth, int bitmapHeight) {

        // RGB_565 stores two bytes per pixel and has no alpha channel, so transparent areas of the
        // view come out opaque. The view draws from the bitmap's top-left corner at its current
        // layout size, so anything beyond bitmapWidth by bitmapHeight is clipped.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));

        return bitmap;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The exit animation is suppressed only when the activity is really finishing, not when it
        // is merely paused.
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    private void userUpDataPic() {

        File file = new File(imagePath);
        if (file == null) {
            ToastUtils.showToast(mActivity, "图片未找到");
        } else {
            Bitmap bitmap;
            // The size check uses integer kilobytes. A 2,000,000-byte file gives 1953, which is
            // over 1500, so it goes through compressBySize with 1024 by 1024. A 1,536,000-byte
            // file gives exactly 1500 and is decoded at full size.
            if (file.length() / 1024 > MAXSIZE) {
                bitmap = ImageTumbUtils.compressBySize(file.getAbsolutePath(), 1024, 1024);

            } else {
                bitmap = BitmapFactory.decodeFile(imagePath);
            }
            // The dialog is shown before the temp file is opened, which is why every early exit
            // below dismisses it again.
            showDialogLoading("图片上传中");
            FileOutputStream out;
            try {
                // Opening the stream truncates any earlier temp file, so leftovers from a previous
                // upload never mix with the new data.
                out = new FileOutputStream(mFileTemp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                dismissDialogLoading();
                ToastUtils.showToast(mActivity, "文件地址未找到");
                return;
            }
            if (bitmap != null) {
                // A bitmap that failed to decode stops the flow with a toast. Otherwise the image
                // is encoded as JPEG at quality 100 into the temp file. The file path and mHandler
                // are then passed to the upload helper.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                ApiHelper.getInstance().doUpdataPic(mActivity, mHandler, mFileTemp.getPath());
            } else {
                dismissDialogLoading();
                ToastUtils.showLongToast(mActivity, "图片数据错误,建议重试");
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so every case below may touch views directly.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IMAGEDATA:
                    userUpDataPic();

                    break;
                case 10012:
                    String imageUrl = String.valueOf(msg.obj);
                    // An empty URL is treated as an upload failure. Only a non-empty URL is
                    // registered with the album.
                    if (TextUtils.isEmpty(imageUrl)) {
                        dismissDialogLoading();
                        ToastUtils.showLongToast(mActivity, "图片上传失败");

                    } else {

                        OkGo.<SuperModel<AddPicInfo>>post(ApiHelper.getInstance().getUrl("Album/postAddImage"))
                                .tag(this)
                                .params("zero_id", zeroId)
                                .params("album_id", albumId)
                                .params("image_url", imageUrl)
                                .execute(new JsonCallback<SuperModel<AddPicInfo>>() {

                                    @Override
                                    public void onSuccess(SuperModel<AddPicInfo> feedBackSuperModel, Call call, Response response) {
                                        // On a non-200 code the loading dialog is dismissed and a
                                        // toast is shown.
                                        if (feedBackSuperModel.code == 200) {
                                            // Success closes the dialog with fastDismissDialog and
                                            // returns the launching intent unchanged as the
                                            // RESULT_OK data.
                                            fastDismissDialog();
                                            ToastUtils.showLongToast(mActivity, "图片上传成功");
                                            Intent intent = getIntent();
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else {
                                            dismissDialogLoading();
                                            ToastUtils.showToast(mActivity, "图片上传失败");
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        super.onError(call, response, e);
                                        dismissDialogLoading();
                                        ToastUtils.showToast(mActivity, "图片上传失败");
                                    }
                                });
                    }
                    break;
                case 10013:
                    // The progress value is parsed from obj's string form, so obj must print as a
                    // plain integer or Integer.valueOf throws NumberFormatException.
                    int progress = Integer.valueOf(String.valueOf(msg.obj));
                    horizontalProgressBarWithNumber.setProgress(progress);
                    KLog.e("progress-->" + msg.obj);
                    break;
                case 10014:
                    dismissDialogLoading();
                    ToastUtils.showLongToast(mActivity, "图片上传失败");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds set, reads only the width and
     * height. The second pass decodes with a sample size chosen so the long side fits 480 wide or
     * 800 high. For example, 3000 by 2000 is wider than tall and over 480, so be is 3000 / 480
     * truncated to 6. BitmapFactory rounds the sample size down to a power of two and decodes at
     * 4. A square image matches neither branch and keeps be at 1.
     */
    private Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // 压缩好比例大小后再进行质量压缩
        return compressImage(bitmap);
    }

    /**
     * Encodes to JPEG in memory and, while the result exceeds MAXSIZE kilobytes, re-encodes with a
     * quality that drops by 10 each pass. The first pass inside the loop still uses 100, so the
     * sequence is 100, 100, 90, 80 and so on. The final bytes are decoded back into a new Bitmap.
     */
    private Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > MAXSIZE) { // 循环判断压缩后图片是否大于1500kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }
}
