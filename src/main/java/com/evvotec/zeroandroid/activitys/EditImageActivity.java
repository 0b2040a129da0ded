/*
 * Shows a local image in a zoomable view and, on confirm, uploads it and attaches the result to an
 * album. The image path and two ids come in as intent extras. The confirm button posts MSG_SAVE to
 * the activity's handler, and uploadImage then decodes the file, writes it as JPEG to tempFile and
 * starts the upload with that same handler. The handler acts on the replies by code: it updates
 * progress, sends a follow-up request with zeroId, albumId and the returned URL, and finally
 * returns RESULT_OK and finishes, or shows a failure toast. decodeSampledBitmap with
 * compressBitmap, and the two capture helpers, sit apart from that upload path.
 */
package com.evvotec.zeroandroid.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import com.evvotec.zeroandroid.datas.AppConstants;
import com.evvotec.zeroandroid.datas.RequestManager;
import com.evvotec.zeroandroid.utils.BitmapUtils;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.Logger;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.views.HorizontalProgressBarWithNumber;
import com.evvotec.zeroandroid.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class EditImageActivity extends BaseActivity {

    /**
     * Every upload writes to this same file name, so each upload overwrites the previous temp
     * image.
     */
    public static final String TEMP_IMAGE_NAME = "zero_temp.png";

    private String imagePath; //正在编辑的图片地址
    TouchImageView imageView;
    RelativeLayout moveParentView; //操作整体view

    HorizontalProgressBarWithNumber progressBar;

    /**
     * Kilobyte threshold. In uploadImage it decides whether the file is decoded scaled, and in
     * compressBitmap it is the target encoded size.
     */
    private static final int MAX_IMAGE_SIZE_KB = 1500;

    private String zeroId;
    private String albumId;

    /**
     * Only the confirm button posts this code, and the handler answers it by running uploadImage
     * on the main thread.
     */
    private final int MSG_SAVE = 9;

    /**
     * Chosen once in onCreate: the app's temp dir when external storage is mounted, otherwise the
     * app's cache dir.
     */
    private File tempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePath = getIntent().getStringExtra("imagePath");
        zeroId = getIntent().getStringExtra("ext_zero_id");
        albumId = getIntent().getStringExtra("ext_album_id");
        setContentView(R.layout.activity_edit_image);
        findView(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findView(R.id.iv_determine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting the message instead of calling uploadImage defers the decode and upload
                // until after the click handler returns.
                handler.sendMessage(handler.obtainMessage(MSG_SAVE, null));
            }
        });
        imageView = (TouchImageView) findViewById(R.id.smoothtouchimageview);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        //显示图片
        try {
            Logger.log(imagePath);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .b(R.drawable.ic_image_loading)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory().imageScaleType(ImageScaleType.NONE).build();
            // With the disk and memory caches cleared and caching off in the options, the loader
            // reads the file from disk instead of reusing an earlier bitmap for the same path.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().displayImage("file://" + imagePath, imageView, options);
        } catch (Exception e) {
            EditImageActivity.super.onBackPressed();
            ToastUtils.showShort((Context) currentActivity, getString(R.string.s_image_fail));
            e.printStackTrace();
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        moveParentView = (RelativeLayout) findView(R.id.move_parent_view);
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            tempFile = new File(FileUtils.getDirPath(AppConstants.TEMP_DIR), TEMP_IMAGE_NAME);} else {
            tempFile = new File(getCacheDir(), TEMP_IMAGE_NAME);}
        progressBar = (HorizontalProgressBarWithNumber) findViewById(R.id.progress_bar_num);
        progressBar.setProgress(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Uses the view's current size, so it only works after layout. A view with zero width or
     * height makes createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        return captureViewSized(view, view.getWidth(), view.getHeight());
    }

    public static Bitmap captureViewSized(View view, int width, int height) {

        // RGB_565 uses two bytes per pixel and has no alpha, so areas the view leaves undrawn stay
        // black.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Canvas c = new Canvas(b);
        view.draw(c);
        return b;

    }

    @Override
    public void onPause() {
        super.onPause();

        // override transition in finish to disabled the transition animation
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }


    private void uploadImage() {
        File imageFile = new File(imagePath);
        if (imageFile == null) {
            ToastUtils.showShort((Context) currentActivity, "图片未找到");
            return;
        }
        Bitmap bitmap;
        // The size check uses integer division in KB. A 1,600,000-byte file gives 1562 KB, above
        // 1500, so it is decoded with 1024 by 1024 bounds; a 1,000,000-byte file (976 KB) is
        // decoded at full size.
        if ((imageFile.length() / 1024L) > MAX_IMAGE_SIZE_KB) {
            bitmap = BitmapUtils.decodeScaledBitmap(imageFile.getAbsolutePath(), 1024, 1024);
        } else {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        // Progress is shown before the temp file is opened, so each early return below must hide
        // it again.
        showProgress("图片上传中");
        FileOutputStream out;
        try {
            out = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            hideProgress();
            ToastUtils.showShort((Context) currentActivity, "文件地址未找到");
            return;
        }
        if (bitmap != null) {
            // Writes the bitmap at JPEG quality 100 into tempFile, then uploads that file path;
            // the outcome arrives later as handler messages.
            bitmap.compress(CompressFormat.JPEG, 100, out);
            RequestManager.getInstance().uploadFile(currentActivity, handler, tempFile.getPath());
        } else {
            hideProgress();
            ToastUtils.showLong((Context) currentActivity, "图片数据错误,建议重试");
        }
    }

    private Bitmap decodeSampledBitmap(String pathName) {

        BitmapFactory.Options opts = new BitmapFactory.Options();

        // This first decode only fills outWidth and outHeight, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        opts.inJustDecodeBounds = false;
        float w = opts.outWidth;
        float h = opts.outHeight;

        // Example: a landscape 2000x1500 image gives 2000/480 = 4.16, truncated to 4; a portrait
        // 1200x1600 image gives 1600/800 = 2; a square image matches neither branch and keeps 1.
        int size = 1;
        if (w > h && w > 480) {
            size = (int) (opts.outWidth / 480f);
        } else if (w < h && h > 800) {
            size = (int) (opts.outHeight / 800f);
        }
        if (size <= 0) {
            size = 1;
        }
        opts.inSampleSize = size;

        Bitmap bmp = BitmapFactory.decodeFile(pathName, opts);
        return compressBitmap(bmp);
    }

    private Bitmap compressBitmap(Bitmap bm) {
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(CompressFormat.JPEG, 100, baos);
        // The first loop pass encodes again at quality 100 before stepping down to 90, 80 and so
        // on. For example, a 2000 KB result at 100 is re-encoded at 100, then at 90, and the loop
        // stops at the first quality whose output is at or under 1500 KB.
        while (baos.toByteArray().length / 1024 > MAX_IMAGE_SIZE_KB) {
            baos.reset();
            bm.compress(CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Returns a new bitmap decoded from the compressed bytes, so it carries the JPEG loss
        // rather than being the input bitmap.
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * All upload and request replies come back through this handler, because RequestManager
     * receives it both in uploadImage and in the follow-up request.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SAVE: {
                    uploadImage();
                    break;
                }
                case 10012: {
                    // msg.obj is read as a string and used as the uploaded image's URL; an empty
                    // string counts as a failed upload.
                    String url = String.valueOf(msg.obj);
                    if (TextUtils.isEmpty(url)) {
                        hideProgress();
                        ToastUtils.showLong((Context) currentActivity, "图片上传失败");
                    } else {
                        // The follow-up request gets zeroId, albumId and the URL in that order,
                        // and uses the same handler, so its reply is also handled here.
                        RequestManager.getInstance().sendRequest(currentActivity, handler, 207, 1, new String[]{zeroId, albumId, url}, null);
                    }
                    break;
                }
                case 501: {
                    completeProgress();
                    ToastUtils.showLong((Context) currentActivity, "图片上传成功");
                    // The launching intent goes back unchanged as the result data.
                    final Intent intent = getIntent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                }
                case 502:
                case 10014: {
                    hideProgress();
                    ToastUtils.showLong((Context) currentActivity, "图片上传失败");
                    break;
                }
                case 10013: {
                    // msg.obj must parse as an integer, or Integer.valueOf throws
                    // NumberFormatException here.
                    int progress = Integer.valueOf(String.valueOf(msg.obj));
                    progressBar.setProgress(progress);
                    Logger.log("progress-->" + msg.obj);
                }
            }
        }
    };
}
