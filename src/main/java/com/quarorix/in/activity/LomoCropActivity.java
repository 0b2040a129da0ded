/*
 * Lets the user frame one gallery image inside a crop card, optionally swap it for another image
 * from the picker, and return the saved crop to the caller. onCreate takes the item from the
 * intent or the restored bundle. initViews sets the output and minimum crop sizes from the product
 * type and the image orientation. LoadBitmapTask then decodes and rotates the image off the main
 * thread, and showBitmap hands it to the LomoCardView. Confirming runs SaveCropTask, which writes
 * a JPEG beside the item's lomo file, hashes it and returns the updated item plus a state code
 * through setResult. galleryItem, previousGalleryItem, hasChanged and cropState carry the replace
 * history across the picker result, the back handling and the confirm path.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.quarorix.in.R;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.net.HttpUtils;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.util.BlogPreferences;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.LomoFileUtil;
import com.quarorix.in.util2.Md5Utils;
import com.quarorix.in.util2.ProductTypeUtils;
import com.quarorix.in.util2.TaskRunner;
import com.quarorix.in.view.GestureTipPopup;
import com.quarorix.in.view.LomoCardView;
import com.netease.mobidroid.DATracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 图片裁剪Activity
 */
public class LomoCropActivity extends QuarorixInBaseActivity{
    private static final String TAG="LomoCropActivity";

    private View middleLayout;

    /**加载弹窗*/
    private ProgressDialog loadingDialog;

    /**取消*/
    private View cancelCropView;

    /**完成*/
    private View completeCropView;

    /**替换图片*/
    private View replaceCropView;

    /**图片编辑卡片*/
    private LomoCardView lomoCardView;

    /**当前图片Item数据*/
    private QuarorixGalleryItem galleryItem;

    /**上一个图片Item数据*/
    private QuarorixGalleryItem previousGalleryItem;

    /**当前存放的位置*/
    private int curIndex;

    /**输出裁剪图片*/
    private String cropFilePath;

    /**裁剪后图片的md5*/
    private String cropMd5;

    private View bottomLayout;

    /**裁剪的尺寸*/
    public int cropWidth=862;
    public int cropHeight=862;

    /**
     * Smallest decoded bitmap that isBitmapLargeEnough accepts; also passed to the card as its
     * minimum crop size. Print products use half the target size on each side, so a 1800x1200
     * target has a 900x600 minimum.
     */
    public int minCropWidth=500;
    public int minCropHeight=500;

    /**图片裁剪选项*/
    public static final int STATE_NONE = 0;
    /**
     * Codes returned as the "state" extra. A replacement sets STATE_REPLACED, and a confirmed save
     * then moves NONE to CROPPED or REPLACED to REPLACED_CROPPED before the activity finishes.
     */
    public static final int STATE_CROPPED = 1;
    public static final int STATE_REPLACED = 2;
    public static final int STATE_REPLACED_CROPPED = 3;
    private int cropState=STATE_NONE;

    /**图片是否已被替换*/
    private boolean hasChanged = false;


    /**订单类型*/
    private int productType;

    /**初始化view*/
    private void initViews(){
        // Requires galleryItem to be set, because its width, height and orientation are read below
        // to size the card.
        cancelCropView = findViewById(R.id.cancel_crop);
        completeCropView = findViewById(R.id.complete_crop);
        replaceCropView = findViewById(R.id.replace_crop);
        bottomLayout = findViewById(R.id.bottom_layout);
        middleLayout=findViewById(R.id.middle_layout);
        lomoCardView = (LomoCardView) findViewById(R.id.lomo_card);
        lomoCardView.setIsEdit(true);
        //设置底部布局的下边距
        lomoCardView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this run on the first draw pass only.
                // Returning false skips that one frame, so it is redrawn with the new margin.
                lomoCardView.getViewTreeObserver().removeOnPreDrawListener(this);
                float with=70.0F;
                // The bottom margin is 70dp less 15dp, with each value converted to pixels on its
                // own.
                int height = DisplayUtils.dpToPx(with)-DisplayUtils.dpToPx(15.0F);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                layoutParams.bottomMargin=height;
                bottomLayout.setLayoutParams(layoutParams);
                return false;
            }
        });

        lomoCardView.setOriWidth(galleryItem.getWidth());
        lomoCardView.setOriHeight(galleryItem.getHeight());
        lomoCardView.setOrientation(galleryItem.getOrientation());

        // Print products get a fixed, unframed crop whose size follows orientation. For example, a
        // landscape 4000x3000 photo gets an 1800x1200 target and a 900x600 minimum. Scaling is
        // turned off, the bottom bar is hidden and the middle layout loses its bottom margin.
        if(ProductTypeUtils.isPrintProduct(productType)){
            if(QuarorixGalleryItem.isLandscape(galleryItem.getWidth(),galleryItem.getHeight(),galleryItem.getOrientation())){
                //宽图
                this.cropWidth=1800;
                this.cropHeight=1200;
                this.minCropWidth=900;
                this.minCropHeight=600;
            } else {
                //长图
                this.cropWidth=1200;
                this.cropHeight=1800;
                this.minCropWidth=600;
                this.minCropHeight=900;
            }

            lomoCardView.setEnableScale(false);
            //直印去除边框
            lomoCardView.setIsNoFrame(true);
            bottomLayout.setVisibility(View.GONE);

            //中间布局去掉下边距
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
            layoutParams.bottomMargin=0;
            middleLayout.setLayoutParams(layoutParams);
            ActivityUtils.trackEvent("EditPrintImgPress");
        } else {
            this.cropWidth = 862;
            this.cropHeight = 862;
            this.minCropWidth = 500;
            this.minCropHeight = 500;

            lomoCardView.setEnableScale(true);
            lomoCardView.setIsNoFrame(false);
            bottomLayout.setVisibility(View.VISIBLE);
            ActivityUtils.trackEvent("EditedLomoImgPress");
        }

    }

    /**绑定监听器*/
    private void bindListeners(){
        cancelCropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onBackPressed, so a replaced item is swapped back into the
                // selection there as well.
                onBackPressed();
            }
        });

        completeCropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card cuts the current framing into a bitmap on the main thread. SaveCropTask
                // receives it as its only param and writes it in the background.
                Bitmap curRect = lomoCardView.getCropBitmap(false);
                TaskRunner.execute(new SaveCropTask(), curRect);
                ActivityUtils.trackEvent("inpin_imgreview_imgedit_confirmclick", null, ProductTypeUtils.getTrackParams(productType));
            }
        });

        replaceCropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace lomo edit item
                Intent intent = new Intent(LomoCropActivity.this, PickerActivity.class);
                // The picker opens in mode 1 with the current selection banned and this item named
                // for removal. Its result comes back to onActivityResult under request code 0.
                intent.putExtra("mode", 1);
                intent.putExtra("banGalleryItems", (ArrayList<QuarorixGalleryItem>)QuarorixInApplication.getInstance().getController().getAlbumController().getSelection().getSelItems());
                intent.putExtra("removeGalleryItem", galleryItem);
                startActivityForResult(intent, 0);
                ActivityUtils.trackEvent("inpin_imgreview_imgedit_replaceimgclick");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY", HttpUtils.platformTag, QuarorixInApplication.getInstance().getAppKey());
        setContentView(R.layout.lofterin_crop_lomo_layout);

        // A restored bundle takes precedence over the intent for the index, the item and the
        // replace history. productType is read from the intent in both cases, since it is not
        // saved.
        if (savedInstanceState == null) {
            curIndex=getIntent().getIntExtra("curIndex",0);
            galleryItem = (QuarorixGalleryItem) getIntent().getSerializableExtra("galleryItem");
        } else {
            curIndex=savedInstanceState.getInt("curIndex");
            galleryItem = (QuarorixGalleryItem) savedInstanceState.getSerializable("galleryItem");
            previousGalleryItem = (QuarorixGalleryItem) savedInstanceState.getSerializable("previousGalleryItem");
            hasChanged = savedInstanceState.getBoolean("hasChanged");
        }
        productType = getIntent().getIntExtra("productType", 0);
        ActivityUtils.trackEvent("inpin_imgreview_imgedit_uv", null, ProductTypeUtils.getTrackParams(productType), false);

        initViews();
        bindListeners();

        loadingDialog = new ProgressDialog(LomoCropActivity.this, null);
        // The image loads only when the item has an image id. Otherwise a toast is shown and the
        // card stays empty.
        if( galleryItem != null && !TextUtils.isEmpty(galleryItem.getImgId())) {
            TaskRunner.execute(new LoadBitmapTask(), galleryItem);
            final boolean landscape = QuarorixGalleryItem.isLandscape(galleryItem.getWidth(), galleryItem.getHeight(), galleryItem.getOrientation());
            // The gesture tip appears only for print products, and only while both the landscape
            // and portrait flags are still pending. Both flags are marked together, so later
            // launches skip it. Posting waits until the card is attached before anchoring the
            // popup. In this branch the loading dialog is not shown, although onBitmapLoaded still
            // cancels it.
            if(ProductTypeUtils.isPrintProduct(productType) && isLandscapeTipPending() && isPortraitTipPending()) {
                lomoCardView.post(new Runnable() {
                    @Override
                    public void run() {
                        new GestureTipPopup(LomoCropActivity.this,true, landscape).showAtLocation(lomoCardView, Gravity.CENTER,0  ,0);
                    }
                });
                markLandscapeTipShown();
                markPortraitTipShown();
            } else {
                loadingDialog.show();
            }

        } else {
            ActivityUtils.showToastWithIcon(LomoCropActivity.this,"图片读取失败",false);
        }

    }

    /**
     * 检查图片尺寸是否符合裁剪的要求
     * @param bitmap
     * @return
     */
    public boolean isBitmapLargeEnough(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // Both sides must reach the minimum. For a landscape print item that is at least 900x600,
        // so a 1000x500 bitmap fails on its height.
        if (bitmap.getWidth() >= minCropWidth && bitmap.getHeight() >= minCropHeight) {
            return true;
        } else {
            return false;
        }
    }

    private void showBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            ActivityUtils.showToastWithIcon(LomoCropActivity.this, "图片加载失败", false);
        } else if(isBitmapLargeEnough(bitmap)){
            lomoCardView.setIsEnableShowGrid(false);
            // Restores the framing from an earlier confirmed crop of this item, which
            // onCropFinished stored with setLastCropMatrix.
            if (galleryItem.getLastCropMatrix() != null) {
                lomoCardView.setLastCropMatrix(galleryItem.getLastCropMatrix());
            }
            lomoCardView.setLomoWidth(cropWidth);
            lomoCardView.setLomoHeight(cropHeight);
            lomoCardView.setMinLomoWidth(minCropWidth);
            lomoCardView.setMinLomoHeight(minCropHeight);

            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            lomoCardView.setLomoDrawable(bitmapDrawable, false, true);
        } else {
            if(bitmap!=null){
                // The rejected bitmap is recycled because it will never be displayed. The message
                // quotes 900 x 600 for print products and 500 x 500 px otherwise.
                bitmap.recycle();
            }
            ActivityUtils.showToastWithIcon(LomoCropActivity.this, "图片尺寸不能小于"+( ProductTypeUtils.isPrintProduct(productType)?"900 x 600":"500 x 500 px"), false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the fields that onCreate restores. cropState is not among them.
        outState.putInt("curIndex",curIndex);
        outState.putSerializable("galleryItem", galleryItem);
        outState.putSerializable("previousGalleryItem", previousGalleryItem);
        outState.putBoolean("hasChanged", hasChanged);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //mobiDROID SDK
        DATracker.getInstance().close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the item, state and files unchanged. On success, the old
        // item is swapped out, and its crop and lomo files are deleted once the crop is confirmed.
        if (resultCode == Activity.RESULT_OK) {
            // Clears the old image's framing so the new image starts unpositioned.
            lomoCardView.setLastCropMatrix(null);

            // The first item is kept so onBackPressed can still swap it in the product's item
            // manager; a replaced item in between is dropped with its files.
            if (previousGalleryItem == null) {
                previousGalleryItem = galleryItem;
            } else {
                LomoFileUtil.removeTree(galleryItem.getCropFilePath());
                LomoFileUtil.removeTree(galleryItem.getLomoPath());
            }

            // The picker returns the new item in "changeGalleryItem". Only print products
            // recompute the orientation-based sizes; the default product keeps 862x862 with a
            // 500x500 minimum.
            galleryItem = (QuarorixGalleryItem) data.getSerializableExtra("changeGalleryItem");
            lomoCardView.setOriWidth(galleryItem.getWidth());
            lomoCardView.setOriHeight(galleryItem.getHeight());
            lomoCardView.setOrientation(galleryItem.getOrientation());
            if (ProductTypeUtils.isPrintProduct(productType)) {
                boolean landscape = QuarorixGalleryItem.isLandscape(galleryItem.getWidth(), galleryItem.getHeight(), galleryItem.getOrientation());
                this.cropWidth = landscape ? 1800 : 1200;
                this.cropHeight = landscape ? 1200 : 1800;
                this.minCropWidth = landscape ? 900 : 600;
                this.minCropHeight = landscape ? 600 : 900;
            }
            hasChanged = true;
            cropState = STATE_REPLACED;
            // Reloads the card with the new image. cropState stays STATE_REPLACED until a crop is
            // confirmed.
            new LoadBitmapTask().execute(galleryItem);
        }
    }



    @Override
    public void onBackPressed() {
        // Backing out after a replace puts the old item back in place of the new one in the
        // product's selection, as the crop is not kept.
        if (hasChanged) {
            QuarorixInApplication.getInstance().getController().getAlbumController().getSelection().replaceItem(galleryItem, previousGalleryItem);
        }
        super.onBackPressed();
    }

    /**
     * 加载图片任务
     */
    private class LoadBitmapTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // Decoding and rotating run on the worker thread; the bitmap goes to the UI on the
            // main thread through onPostExecute.
            return loadRotatedBitmap(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onBitmapLoaded((Bitmap) o);
        }

       /**
        * params[0] must be a QuarorixGalleryItem. Remote items ("http" paths) are read from their
        * local lomo copy instead.
        */
       protected Bitmap loadRotatedBitmap(Object... params){
            QuarorixGalleryItem item=(QuarorixGalleryItem)params[0];
            Bitmap bitmap = null;
            String path = item.getFilePath();
            Bitmap res=null;
            // For remote paths the local lomo copy is decoded instead of the URL.
            if(path.startsWith("http")) {
                path = item.getLomoPath();
            }
           if(ProductTypeUtils.isPrintProduct(productType)){
           }
            try {
                bitmap= BitmapUtils.decodeFile(path);
            } catch (OutOfMemoryError o ){
                Log.e(TAG, "OOM: " + o);
                ActivityUtils.showToastWithIcon(LomoCropActivity.this,"图片尺寸过大，请重新选图",false);
                System.gc();
            }
            if (bitmap == null || bitmap.isRecycled()) {
                return res;
            }
            // Orientation is in degrees. A rotated, filtered copy replaces the decoded bitmap, and
            // the source is recycled. For example, 90 degrees turns 4000x3000 into 3000x4000.
            if (item.getOrientation() != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(item.getOrientation());
                res = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
            } else {
                res = bitmap;
            }
            return res;
        }

        protected void onBitmapLoaded(final Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Cancelled whether or not onCreate showed the dialog.
            loadingDialog.cancel();
            if (bitmap == null || bitmap.isRecycled()) {
                ActivityUtils.showToastWithIcon(LomoCropActivity.this, "图片加载失败", false);
            } else {
                showBitmap(bitmap);
                Log.d(TAG, "origin lomo: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        }
    }

    /**
     * 保存裁剪图任务
     */
    private class SaveCropTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return cropAndSave(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onCropFinished((Boolean) o);
        }

        protected Boolean cropAndSave(Object... params) {
            Bitmap bitmap = (Bitmap) params[0];
            boolean res = false;
            if (bitmap == null || bitmap.isRecycled() ) {
                return res;
            }

            // The crop sits next to the lomo file with a ".crop" suffix, for example "x.jpg"
            // becomes "x.jpg.crop". The field is set here on the worker thread and read in
            // onCropFinished on the main thread.
            cropFilePath = galleryItem.getLomoPath() + ".crop";

            BitmapUtils.saveJpeg(bitmap, cropFilePath);

            File file = new File(cropFilePath);
            if (file.exists()) {
                // The hash covers the file as written to disk, not the in-memory bitmap.
                cropMd5 = Md5Utils.fileMd5(file);
            }
            Log.d(TAG, "lomo files after crop: " + Arrays.toString(LomoFileUtil.listFiles(LomoFileUtil.getBaseDir())));

            res = true;
            return res;
        }

        protected void onCropFinished(final Boolean flag) {
            loadingDialog.cancel();
            if (flag) {
                // Only NONE and REPLACED can be seen here, because the activity finishes right
                // after a successful save. For example, replace then confirm yields
                // STATE_REPLACED_CROPPED.
                if (cropState == STATE_NONE) {
                    cropState = STATE_CROPPED;
                } else if (cropState == STATE_REPLACED) {
                    cropState = STATE_REPLACED_CROPPED;
                }
                // The original item's crop and lomo files are deleted only now that the
                // replacement is confirmed. A back press keeps them, so the old item can be
                // restored.
                if (hasChanged && previousGalleryItem != null) {
                    LomoFileUtil.removeTree(previousGalleryItem.getCropFilePath());
                    LomoFileUtil.removeTree(previousGalleryItem.getLomoPath());
                }
                Intent intent = new Intent();
                intent.putExtra("state", cropState);
                // The framing is stored on the item so that showBitmap can restore it the next
                // time this item is edited.
                galleryItem.setLastCropMatrix(lomoCardView.getImageViewMatrixValues());
                galleryItem.setCropFilePath(cropFilePath);
                galleryItem.setMd5(cropMd5);
                intent.putExtra("galleryItem", galleryItem);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            super.onPostExecute(flag);
        }
    }

    /**
     * 写入悬浮框显示标志到sp中
     */
    private static final String PREF_KEY_PREFIX = "lomo_crop_";
    /**
     * The preference key is the prefix, then the tip name, then the user id, so each user gets
     * separate flags. "0", which is also the default, means the tip is still pending; "1" means it
     * has been shown.
     */
    private static final String PREF_KEY_LANDSCAPE_TIP = PREF_KEY_PREFIX + "landscape_tip_key";
    private boolean isLandscapeTipPending(){
        //若是未读就返回true
        String s = new BlogPreferences(QuarorixInApplication.getInstance().getApplication()).getString(PREF_KEY_LANDSCAPE_TIP + VisitorInfo.getUserId(),"0");
        return "0".equals(s);
    }
    private void markLandscapeTipShown(){
        new BlogPreferences(QuarorixInApplication.getInstance().getApplication()).setString(PREF_KEY_LANDSCAPE_TIP + VisitorInfo.getUserId(),"1");
    }
    private static final String PREF_KEY_PORTRAIT_TIP = PREF_KEY_PREFIX + "portrait_tip_key";
    private boolean isPortraitTipPending(){
        String s = new BlogPreferences(QuarorixInApplication.getInstance().getApplication()).getString(PREF_KEY_PORTRAIT_TIP + VisitorInfo.getUserId(),"0");
        return "0".equals(s);
    }
    private void markPortraitTipShown(){
        new BlogPreferences(QuarorixInApplication.getInstance().getApplication()).setString(PREF_KEY_PORTRAIT_TIP + VisitorInfo.getUserId(),"1");
    }
}
