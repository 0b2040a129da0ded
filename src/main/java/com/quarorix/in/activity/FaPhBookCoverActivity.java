/*
 * Edits the cover of a fabric photo book: a preview of the current template with the chosen photo,
 * a horizontal picker of cover colors, and buttons to replace the photo, add a title and confirm.
 * The activity is the view for two controllers: FabricBookCoverController for the list of covers,
 * and PhbookCoverController, taken from the application, for template, photo and titles. Both are
 * attached in onResume and detached in onPause. Confirming runs SaveCoverTask, which snapshots the
 * preview on the UI thread and writes it as a JPEG in the background. It then renders the upload
 * image, saves it with its MD5, and returns the cover and the updated gallery item as the OK
 * result. A "com.quarorix.in.pay" broadcast closes the screen.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.controller.FabricBookCoverController;
import com.quarorix.in.controller.PhbookCoverController;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.PhBookCover;
import com.quarorix.in.entity.PhbcTemplate;
import com.quarorix.in.slideview.ImageViewTouch;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.LomoFileUtil;
import com.quarorix.in.util2.Md5Utils;
import com.quarorix.in.util2.TaskRunner;
import com.quarorix.in.view.ColorPickerAdapter;
import com.quarorix.in.view.PhBookCoverView;

import java.io.File;
import java.util.List;

/**
 * Implements both controllers' view interfaces, so most public methods are callbacks that update
 * coverView, the color picker, the toast or the loading dialog.
 */
public class FaPhBookCoverActivity extends QuarorixInBaseActivity implements FabricBookCoverController.FabricBookCoverView, PhbookCoverController.CoverEditorView {
    private long productId;
    private TextView navBarTitle;
    private PhBookCoverView coverView;
    private RecyclerView coversPicker;

    private TextView backIcon;
    private TextView nextText;

    private TextView replacePhoto;

    private View toastContent;
    private ProgressDialog loadingDialog;
    /**
     * Reported by isActive; set to true in onResume.
     */
    private boolean resumed;
    private FabricBookCoverController phBookController;
    private PhbookCoverController.CoverCallback pageView;
    private View coverViewLayout;

    private TextView toastTips;

    /**
     * Runs hideToastRunnable on the main thread, so showError can cancel and restart the same
     * delayed hide.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * When the "com.quarorix.in.pay" broadcast arrives, this editor closes without an animation and
     * clears the thumbnail cache. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FaPhBookCoverActivity.this.finish();
            FaPhBookCoverActivity.this.overridePendingTransition(0, 0);
            LomoFileUtil.clearThumbCacheAsync(context);
        }
    };
    private int productType;


    /**
     * An OK result from onActivityResult waits here until takePendingResult hands it out.
     */
    private Intent pendingResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults are product type 6 and product id 0 when the launching intent lacks them.
        productType = getIntent().getIntExtra("productType", 6);
        productId = getIntent().getLongExtra("productId", 0);

        phBookController = new FabricBookCoverController();
        // The fabric controller is resumed and given the intent before the page controller sees
        // it.
        phBookController.resume();
        phBookController.onNewIntent(getIntent());
        // Writing the value back means the page controller reads the resolved type, for example 6,
        // even when the caller sent no productType.
        getIntent().putExtra("productType", productType);
        getPresenter().onNewIntent(getIntent());
        // The layout has to be set before initViews, whose findViewById calls would otherwise find
        // nothing.
        setContentView(R.layout.lofterin_fabric_photobook_cover);
        initViews();
        bindListeners();

        IntentFilter f = new IntentFilter("com.quarorix.in.pay");
        registerReceiver(payReceiver, f);
    }

    public PhbookCoverController getPresenter() {
        // Looked up again from the application on each call rather than kept in a field.
        PhbookCoverController controller = QuarorixInApplication.getInstance().getController().getPageController();
        return controller;
    }


    private void initViews() {
        // Null tips leave the dialog's text view hidden, because LoadingDialog.onCreate only shows
        // it for non-empty tips.
        loadingDialog = new LoadingDialog(this, null);
        toastContent = findViewById(R.id.toast_content);
        toastTips = (TextView) findViewById(R.id.custom_toast_tips);
        coverViewLayout = findViewById(R.id.cover_view_layout);
        navBarTitle = (TextView) findViewById(R.id.nav_bar_title);
        coverView = (PhBookCoverView) findViewById(R.id.cover_view);
        coversPicker = (RecyclerView) findViewById(R.id.covers_picker);

        backIcon = (TextView) findViewById(R.id.back_icon);
        nextText = (TextView) findViewById(R.id.next_txt);
        replacePhoto = (TextView) findViewById(R.id.replace_photo);

        // Needs coverViewLayout and coversPicker, so it runs only after both are looked up.
        adjustLayoutSizes();

        navBarTitle.setText("编辑封面");
        nextText.setText("确认");
        nextText.setVisibility(View.VISIBLE);
        // Without the replacePhbookCover extra the back button loses its icon and both nav buttons
        // get different labels than in replace mode.
        if (!getIntent().hasExtra("replacePhbookCover")) {
            backIcon.setText("放弃");
            backIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            nextText.setText("完成");
        }
        LinearLayoutManager l = new LinearLayoutManager(this);
        l.setOrientation(LinearLayoutManager.HORIZONTAL);
        coversPicker.setLayoutManager(l);
        // Shows the page controller's current template as soon as the views exist.
        coverView.applyTemplate(getPresenter().getCurrentTemplate());
    }

    /**
     * 适配不同尺寸的屏幕
     */
    private void adjustLayoutSizes() {
        //690:683
        int coverViewHeight = (int) (1f * (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30)) * 683 / 690);
        // Example: if the screen is 1080 px wide and dpToPx(30) is 90 px, the height is (1080 -
        // 90) * 683 / 690 = 979.96, cut to 979 px by the int cast.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) coverViewLayout.getLayoutParams();
        params.height = coverViewHeight;
        coverViewLayout.setLayoutParams(params);

        // 71:683
        params = (ViewGroup.MarginLayoutParams) coversPicker.getLayoutParams();
        // Continuing the example, 979 * 71 / 683 = 101.77 gives a bottom margin of 101 px, so the
        // gap scales with the cover.
        params.bottomMargin = (int) (1f * coverViewHeight * 71 / 683);
        coversPicker.setLayoutParams(params);
    }


    private void bindListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Photo replacement and title editing use listeners supplied by the page controller, not
        // code in this activity.
        replacePhoto.setOnClickListener(getPresenter().getChooseImageListener());
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is made per tap, since an AsyncTask instance can run only once.
                SaveCoverTask saveCoverTask = new SaveCoverTask();
                TaskRunner.execute(saveCoverTask);
            }
        });
        coverView.setTitleClickListener(getPresenter().getAddTitleListener());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean isActive() {
        return resumed;
    }

    @Override
    public void setState(PhbookCoverController.CoverCallback view) {
        pageView = view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both controllers are attached on every resume and detached on every pause, matching the
        // foreground period of the screen.
        getPresenter().attachView(this);
        phBookController.attachView(this);
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPresenter().detachView(this);
        phBookController.detachView(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null keeps unregisterReceiver from being called twice for the same
        // receiver.
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public int getRequestType() {
        return productType;
    }

    @Override
    public String getButtonLabel() {
        // Returns the product id as text, for example "0" when the intent had none.
        return String.valueOf(productId);
    }

    @Override
    public void showTemplate(PhbcTemplate pt) {
        coverView.applyTemplate(pt);
    }

    @Override
    public void refreshPreview(PhbcTemplate template) {
        coverView.applyTitles(template);
        coverView.requestTitlesLayout();
    }

    @Override
    public void setButtonText(String buttonText) {
    }


    @Override
    public Intent takePendingResult() {
        // Returns a copy and clears the field, so each result is handed out at most once; with no
        // pending result the caller gets null.
        if (pendingResult != null) {
            Intent intent = new Intent(pendingResult);
            pendingResult = null;
            return intent;
        }
        return null;
    }


    @Override
    public void notifyTitleTruncated() {

    }

    @Override
    public void showCovers(List<ColorPickerAdapter.ColorItem> colors) {
        ColorPickerAdapter mAdapter = new ColorPickerAdapter(colors);
        mAdapter.setOnColorSelectListener(new ColorPickerAdapter.OnColorSelectListener() {
            @Override
            public boolean onColorSelect(int index, ColorPickerAdapter.ColorItem colorHolder) {
                PhbcTemplate template = getPresenter().getCurrentTemplate();
                // Stores the current photo position on the template before switching, so choosing
                // another color keeps the crop; the controller's answer is passed back to the
                // adapter.
                template.setLastCropMatrix(coverView.getImageViewMatrixValues());
                return phBookController.selectCover(index);
            }
        });
        coversPicker.setAdapter(mAdapter);
    }

    @Override
    public void setSelected(int index) {
        List<PhBookCover> covers = phBookController.getCovers();
        // Indexes beyond the list are ignored; otherwise a toast names the cover's color together
        // with a failure message.
        if (covers != null && covers.size() > index) {
            PhBookCover cover = covers.get(index);
            ActivityUtils.showToastWithIcon(this, cover.getColorName() + "颜色选择失败", false, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are kept. The request and result codes are added to the intent so that
        // whoever later calls takePendingResult can tell where it came from.
        if (resultCode == RESULT_OK) {
            pendingResult = data;
            pendingResult.putExtra("requestCode", requestCode);
            pendingResult.putExtra("resultCode", resultCode);
        }
    }


    @Override
    public void showCover(Bitmap bitmap, int color) {
        coverView.setHollowBitmap(bitmap);
        // The color goes onto the template and the template is applied again, so the preview
        // redraws with the new hollow bitmap and color.
        getPresenter().getCurrentTemplate().setHollowLayerColor(color);
        coverView.applyTemplate(getPresenter().getCurrentTemplate());
    }

    @Override
    public void showError(String errorMsg) {
        // Removing the pending hide first gives each error a full 1500 ms, even when errors come
        // in quick succession.
        mainHandler.removeCallbacks(hideToastRunnable);
        toastTips.setText(errorMsg);
        toastContent.setVisibility(View.VISIBLE);
        mainHandler.postDelayed(hideToastRunnable, 1500);
    }

    @Override
    public void showLoading() {
        // The isShowing checks keep repeated calls from showing or dismissing the dialog twice.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showProgress(final int progress) {
        // The value is used as the index of the picker item to select; nothing happens before
        // showCovers has set an adapter.
        if (coversPicker != null && coversPicker.getAdapter() != null) {
            ((ColorPickerAdapter) coversPicker.getAdapter()).selectItem(progress);
        }
    }

    private Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips hiding once the activity is finishing.
            if (toastContent != null && !isFinishing()) {
                toastContent.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void setCoverBitmap(Bitmap bitmap, QuarorixGalleryItem item) {
        // Source size and orientation come from the gallery item, the fixed 2007 x 2058 size from
        // here and the minimum size from the page controller, together with the item's last crop
        // matrix, all before setImage.
        coverView.setOriWidth(item.getWidth());
        coverView.setOriHeight(item.getHeight());
        coverView.setOrientation(item.getOrientation());
        coverView.setEnableScale(true);
        coverView.setLomoWidth(2007);
        coverView.setLomoHeight(2058);
        coverView.setMinLomoWidth(getPresenter().getMinCoverWidth());
        coverView.setMinLomoHeight(getPresenter().getMinCoverHeight());
        coverView.setLastCropMatrix(item.getLastCropMatrix());
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        coverView.setImage(drawable, false, true);
    }

    @Override
    public ImageViewTouch getImageView() {
        return coverView.getTouchImage();
    }

    @Override
    public void updatePreview() {
        // Redraws every item in the color picker.
        coversPicker.getAdapter().notifyDataSetChanged();
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return loadingDialog;
    }

    /**
     * Loading dialog whose content is placed so that a 100 dp child is vertically centred in a
     * cover-height band starting 55 dp from the top.
     */
    private static class LoadingDialog extends ProgressDialog {
        public LoadingDialog(Context context) {
            super(context);
        }

        public LoadingDialog(Context context, String tips) {
            super(context, tips);
        }

        public LoadingDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        public LoadingDialog(Context context, int themeResId, String tips) {
            super(context, themeResId, tips);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setContentView(R.layout.lofterin_custom_loading_layout);
            tipsView = (TextView) findViewById(R.id.custom_progress_tips);
            if (!TextUtils.isEmpty(tips) && tipsView != null) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(tips);
            }

            //适配
            //计算封面的高度
            int coverViewHeight = (int) (1f * (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30)) * 683 / 690);
            //Child的高度是100
            int topMargin = DisplayUtils.dpToPx(55) + (coverViewHeight - DisplayUtils.dpToPx(100)) / 2;
            View mContentView = findViewById(R.id.inner_content);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
            // Example: with a cover height of 979 px and 3 px per dp, the margin is 165 + (979 -
            // 300) / 2 = 165 + 339 = 504 px.
            params.topMargin = topMargin;
            mContentView.setLayoutParams(params);
        }
    }

    @Override
    public float[] getCropMatrix() {
        return coverView.getImageViewMatrixValues();
    }

    @Override
    public int[] getViewSize() {
        return coverView.getViewSize();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return coversPicker;
    }

    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the UI thread and touch views, while
     * doInBackground writes the display JPEG.
     */
    private class SaveCoverTask extends AsyncTask {
        private String coverPath;
        private PhBookCover cover;
        private Bitmap coverBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                LomoFileUtil.ensureBaseDir();
                // The name is fixed, so each save overwrites the previous display image in the
                // base directory.
                coverPath = LomoFileUtil.getBaseDir() + File.separator + "photobookcover.fabric.display";
                cover = phBookController.getCurrentCover();
                // The preview is captured from the drawing cache on the UI thread, and caching is
                // switched off again right after.
                coverView.setDrawingCacheEnabled(true);
                coverView.buildDrawingCache();
                coverBitmap = Bitmap.createBitmap(coverView.getDrawingCache());
                coverView.setDrawingCacheEnabled(false);
            } catch (Exception | Error e) {
            }
            showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveCover(params);
        }

        protected Boolean saveCover(Object... params) {
            Boolean saved = false;
            // All three values from onPreExecute are required; otherwise nothing is written and
            // false is returned.
            if (coverBitmap != null && cover != null && !TextUtils.isEmpty(coverPath)) {
                BitmapUtils.saveJpeg(coverBitmap, coverPath);
                // The bitmap is recycled right after writing, since only the file is used from
                // here on.
                coverBitmap.recycle();
                coverBitmap = null;
                cover.setCropCover(coverPath);
                // Putting the cover into this activity's intent is how it reaches the result,
                // because onSaveResult copies the intent's extras into the returned data.
                getIntent().putExtra("phBookCover", cover);
                saved = true;
            }
            return saved;
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaveResult((Boolean) o);
        }

        protected void onSaveResult(Boolean saved) {
            super.onPostExecute(saved);
            // No result is built once the activity is finishing.
            if (!isFinishing()) {
                hideLoading();
                if (saved) {
                    QuarorixGalleryItem coverItem = getPresenter().getTemplateManager().getSelectedItem();
                    Bitmap bitmap = null;
                    boolean saveSuc = true;
                    try {
                        // An exception here leaves saveSuc false, so no result is set and the
                        // editor stays open.
                        bitmap = getPresenter().getCurrentTemplate().makeCover(getPresenter().getMinCoverWidth(), getPresenter().getMinCoverHeight(), getImageView());
                    } catch (Exception e) {
                        Log.e(TAG, "make cover error!");
                        saveSuc = false;
                    }
                    Intent data = new Intent();
                    if (bitmap != null && !bitmap.isRecycled() && saveSuc) {
                        // The upload image is written next to the gallery item's path, and the
                        // result is set only if the file exists afterwards.
                        String filePath = coverItem.getLomoPath() + "photobookcover.fabric.upload";
                        BitmapUtils.saveJpeg(bitmap, filePath);
                        File f = new File(filePath);
                        if (f.exists()) {
                            // The gallery item gets extraNum 0, the cover color, the upload file
                            // path, the current crop matrix and the MD5 of the written file.
                            coverItem.setExtraNum(0);
                            coverItem.setExtraColor(cover.getColor());
                            coverItem.setCropFilePath(filePath);
                            getPresenter().getCurrentTemplate().setLastCropMatrix(coverView.getImageViewMatrixValues());
                            coverItem.setLastCropMatrix(getPresenter().getCurrentTemplate().getLastCropMatrix());
                            coverItem.setMd5(Md5Utils.fileMd5(f));
                            // The result holds the original extras, including phBookCover from
                            // saveCover, plus the updated gallery item.
                            data.putExtras(getIntent());
                            data.putExtra("coverGalleryItem", coverItem);
                            setResult(RESULT_OK, data);
                            // Going back finishes the activity and delivers the OK result to its
                            // caller.
                            onBackPressed();
                        }
                    }
                }
            }
        }
    }

}
