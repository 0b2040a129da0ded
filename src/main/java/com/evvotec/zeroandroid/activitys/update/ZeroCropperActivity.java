/*
 * Lets the user crop, and optionally rotate and filter, an image file passed as the "path" extra,
 * returning the result path to the caller under "image". The file is decoded with Universal Image
 * Loader and handed to a ClipLayout; the confirm button clips it, writes a JPEG to the temp
 * directory and finishes with RESULT_OK and startSelect false. The filter button writes the same
 * clip and starts EffectActivity with request code 35, and when that returns RESULT_OK its path is
 * forwarded and this screen finishes too. Back, by button or key, finishes with RESULT_OK and
 * startSelect true.
 */
package com.evvotec.zeroandroid.activitys.update;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.views.ClipLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ZeroCropperActivity extends BaseActivity implements View.OnClickListener{

    private ClipLayout clipLayout;
    /**
     * Always set to the launching intent, which is reused to carry results back.
     */
    Intent resultIntent;

    /**
     * image rotate angle
     */
    private final static int rotateAngle = 90;

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_zero_cropper;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
    }

    @Override
    protected void init() {
        loadSourceImage();
    }

    /**
     * Binds the click listeners and loads the source image given by the "path" extra.
     */
    private void loadSourceImage() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_add_fliter).setOnClickListener(this);
        findViewById(R.id.iv_action_rotate).setOnClickListener(this);
        findViewById(R.id.btn_crop_ok).setOnClickListener(this);

        clipLayout = (ClipLayout) findViewById(R.id.clip_loyout);
        // Defaults to false when the caller sets no "pre_clip_style".
        clipLayout.setClipStyle(getIntent().getBooleanExtra("pre_clip_style",false));
        String path = getIntent().getStringExtra("path");
        KLog.i("image  path :" + path);
        if (path != null) {
            try {

                KLog.i("image  path :" + path);
                // EXIF orientation is applied on decode, ARGB_8888 keeps full colour and alpha,
                // and ImageScaleType.NONE keeps the file's own size rather than scaling it down.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false)
                        .cacheOnDisk(false).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .cacheInMemory().imageScaleType(ImageScaleType.NONE).build();
                // Emptying the caches forces a fresh decode from the file, which matters when a
                // path such as the temp JPEG has been rewritten since it was last loaded.
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiscCache();
                // Universal Image Loader takes URIs, hence the file scheme; the load is
                // asynchronous and the bitmap arrives later in onLoadingComplete.
                ImageLoader.getInstance().loadImage("file://" + path, options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                clipLayout.setSourceImage(bitmap, getWindow());
                                clipLayout.invalidate();
                                // Sends a synthetic touch-down at (500, 500) through the activity
                                // right after the image is set.
                                dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                        SystemClock.uptimeMillis(),
                                        MotionEvent.ACTION_DOWN,
                                        500, 500, 0));
                            }
                        });
            } catch (Exception e) {
                // Only errors raised while starting the load reach here, not those from the later
                // callback.
                ToastUtils.showToast(mActivity, "出错了");
                finish();
                e.printStackTrace();
            }
        } else {
            // No path means nothing to crop, so the screen closes at once.
            finish();
            ToastUtils.showToast(this, "没有图片");
        }
    }

    private void onPathSelected(String path) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishWithStartSelect();
                break;
            case R.id.btn_crop_ok:
                resultIntent = getIntent();
                resultIntent.putExtra("startSelect",false);
                // If the temp file cannot be opened saveBitmapToTemp returns null, and "image" is
                // then put as null.
                resultIntent.putExtra("image",saveBitmapToTemp(clipLayout.clip()));
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            case R.id.btn_add_fliter:
                openFilterEditor();
                break;
            case R.id.iv_action_rotate:
                clipLayout.rotate(rotateAngle);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听退出键
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Consumes back so it ends with startSelect true, like the back button, instead of the
            // default finish with no result set.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finishWithStartSelect();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithStartSelect(){
        resultIntent = getIntent();
        resultIntent.putExtra("startSelect",true);
        // RESULT_OK even on back; the caller tells the cases apart by startSelect.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void openFilterEditor(){

        String path = saveBitmapToTemp(clipLayout.clip());
        // With no file written there is nothing to filter, so the cropper stays open.
        if (path == null) {
            return;
        }
        Intent intent = new Intent(mActivity,EffectActivity.class);
        intent.putExtra("image",path);
        // 35 is the request code onActivityResult checks for.
        startActivityForResult(intent,35);

    }


    private String saveBitmapToTemp(Bitmap bitmap){
        //结果写入文件
        File file = new File(FileUtils.getFilePath(Constants.TEMP_DIR_NAME), "temp_cropper.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast(mActivity, "剪切失败");
            return null;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        return  file.getAbsolutePath();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Tag+", "requestCode:" +requestCode+ "resultCode"+resultCode+"data"+data);
        // Leaving EffectActivity by its back button finishes it without setResult, giving
        // RESULT_CANCELED, so the cropper stays open for another try.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 35:
                    Intent resultIntent = getIntent();
                    // Passes on the filtered file's path; startSelect is not set here, so the
                    // caller sees only what the launching intent carried.
                    resultIntent.putExtra("image",data.getStringExtra("image"));
                    setResult(RESULT_OK,resultIntent);
                    finish();
                    break;
            }
        }
    }
}
