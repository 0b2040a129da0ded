/*
 * Shows one image in a GPUImageView above a horizontal row of filter thumbnails and lets the user
 * apply a filter before passing the result on. init registers the filters, then inflates one
 * thumbnail per entry of the parallel icon and name arrays, each with a FilterClickListener
 * holding its index. It loads the image from the "absolutepath" extra, or failing that from the
 * "url" extra through Glide. A tap builds the filter for its index, swaps it in through
 * applyFilter and moves the selection mark. The confirm button captures the filtered view, saves
 * it with saveBitmapToFile, and starts the editor named by the "selcetImage" setting with the path
 * as its "image" extra.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talberen.gpuimage.FilterTools;
import com.talberen.layerpanel.views.TiImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.custompanel.CustomPanelActivity;
import com.evvotec.zeroandroid.utils.Remember;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import okhttp3.Call;
import okhttp3.Response;

public class FixedEffectActivity extends BaseActivity {


    private GPUImageView gpuImageView;

    private LinearLayout imagesLayout;

    private FilterTools.FilterAdjuster filterWrapper;

    /**
     * Filter currently on the view; applyFilter compares a new filter's class with it to decide
     * whether to replace it.
     */
    private GPUImageFilter gpuFilter;

    /**
     * Thumbnail labels, index-matched to filterIconIds; init indexes this array up to the icon
     * array's length, so the two must stay the same length (18 entries each).
     */
    private int[] filterNameIds = {R.string.text_filter_normal,
            R.string.text_filter_in1977, R.string.text_filter_amaro,
            R.string.text_filter_brannan, R.string.text_filter_early_bird,
            R.string.text_filter_hefe, R.string.text_filter_hudson,
            R.string.text_filter_inkwell, R.string.text_filter_lomofi,
            R.string.text_filter_lord_kelvin, R.string.text_filter_nashville,
            R.string.text_filter_rise, R.string.text_filter_sierra,
            R.string.text_filter_sutro, R.string.text_filter_toaster,
            R.string.text_filter_valencia, R.string.text_filter_walden,
            R.string.text_filter_xproii
    };

    private int[] filterIconIds = {R.drawable.filter_normal,
            R.drawable.filter_i_1977, R.drawable.filter_i_amaro,
            R.drawable.filter_i_brannan, R.drawable.filter_i_earlybird,
            R.drawable.filter_i_hefe, R.drawable.filter_i_hudson,
            R.drawable.filter_i_inkwell, R.drawable.filter_i_lomo,
            R.drawable.filter_i_lordkelvin, R.drawable.filter_i_nashville,
            R.drawable.filter_i_rise, R.drawable.filter_i_sierra,
            R.drawable.filter_i_sutro, R.drawable.filter_i_toaster,
            R.drawable.filter_i_valencia, R.drawable.filter_i_walden,
            R.drawable.filter_i_xproii
    };

    /**
     * Looked up by thumbnail position in FilterClickListener, so the first 18 registrations must
     * follow the thumbnail order.
     */
    private FilterTools.FilterList filterMap = new FilterTools.FilterList();
    private HorizontalScrollView filterScrollView;
    /**
     * One selection mark per thumbnail, in row order, so a list index equals the
     * FilterClickListener position.
     */
    private List<ImageView> filterSelectIcons = new ArrayList<>();

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_fixed_effect;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        // Filters are registered before any thumbnail exists, so the list is filled by the time a
        // tap can look it up.
        registerFilters();
        filterScrollView = (HorizontalScrollView) findViewById(R.id.sv_horizontal);
        filterScrollView.setVerticalScrollBarEnabled(false);
        filterScrollView.setHorizontalScrollBarEnabled(false);
        gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
        // CENTER_CROP fills the view and crops the overflow instead of letterboxing.
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_CROP);
        imagesLayout = (LinearLayout) findViewById(R.id.images_layout);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Clears any children the layout already put in the row so only the inflated thumbnails
        // remain.
        imagesLayout.removeAllViews();
        for (int i = 0; i < filterIconIds.length; i++) {
            View filterItem = LayoutInflater.from(this).inflate(R.layout.item_filter_image, null);
            TiImageView image = (TiImageView) filterItem.findViewById(R.id.image_iv);
            TextView title = (TextView) filterItem.findViewById(R.id.image_tv);
            ImageView selectImage = (ImageView) filterItem.findViewById(R.id.filter_select);
            filterSelectIcons.add(selectImage);
            image.setImageDrawable(getResources().getDrawable(filterIconIds[i]));
            title.setText(getResources().getString(filterNameIds[i]));

            View view = filterItem;
            // Each thumbnail gets its own listener carrying i, e.g. the Early Bird thumbnail at
            // index 4 looks up filterMap entry 4, "Earlybird".
            view.setOnClickListener(new FilterClickListener(i));
            imagesLayout.addView(view);
        }


        // A local path wins over a URL; if neither extra is present the view is left without an
        // image.
        if (getIntent().getStringExtra("absolutepath") != null) {
            // Marks the first, unfiltered thumbnail as selected; no filter is set yet, so
            // gpuFilter stays null until the first tap.
            filterSelectIcons.get(0).setVisibility(View.VISIBLE);
            File file = new File(getIntent().getStringExtra("absolutepath"));
            gpuImageView.setImage(file);
        } else {
            String url = getIntent().getStringExtra("url");
            String albumId = getIntent().getStringExtra("album_id");
            String imageId = getIntent().getStringExtra("image_id");
            // Quality defaults to 2 when the extra is missing and selects the suffix getDifQuality
            // appends to the URL.
            int quality = getIntent().getIntExtra("quality", 2);
            if (url != null) {

                // Reports the album and image ids to the Album/postImageUse endpoint; the success
                // callback does nothing, and the request neither waits for nor affects the image
                // load.
                OkGo.post(ApiHelper.getInstance().getUrl("Album/postImageUse")).tag(this)
                        .params("album_id", albumId).params("image_id", imageId)
                        .execute(new JsonCallback<SuperModel<Object>>() {
                            @Override
                            public void onSuccess(SuperModel<Object> model, Call call, Response response) {
                            }
                        });

                url = url + ImageLoadHelper.getDifQuality(quality);

                KLog.e("获取图片：" + url);
                // Glide loads the bitmap asynchronously, so the selection mark and image are only
                // set once onResourceReady runs.
                Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        KLog.e("bitmap  size :" + bitmap.getByteCount());
                        FixedEffectActivity.this.filterSelectIcons.get(0).setVisibility(View.VISIBLE);
                        FixedEffectActivity.this.gpuImageView.setImage(bitmap);
                    }
                });
            }
        }
        findViewById(R.id.btn_after).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the editor that the "selcetImage" setting names (the custom panel,
                // else the card editor), which takes the image in onNewIntent.
                Intent intent = new Intent(FixedEffectActivity.this,
                        Remember.getString("selcetImage", "Main").equals("Custom") ? CustomPanelActivity.class : FixedPanelActivity.class);
                // capture() can throw InterruptedException, handled below with a failure toast
                // that leaves this screen open.
                try {
                    String path = saveBitmapToFile(gpuImageView.capture());
                    // A null path means the file could not be opened; saveBitmapToFile already
                    // showed the toast, so this screen stays open.
                    if (path == null) {
                        return;
                    }
                    intent.putExtra("image", path);
                    startActivity(intent);

                    // Finishing removes the filter screen, so going back from the editor does not
                    // return here.
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(mActivity, getString(R.string.s_pic_created_failed));
                }


            }
        });
    }


    /**
     * Always writes to the same temp_cropper.jpg, so each save overwrites the previous one; null
     * is returned if opening the file failed.
     */
    private String saveBitmapToFile(Bitmap mSaveBitmap) {
        FileOutputStream fOut = null;
        File file = new File(FileUtils.getFilePath(Constants.TEMP_DIR_NAME), "temp_cropper.jpg");
        String abpath = file.getAbsolutePath();
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast(mActivity, getString(R.string.s_crop_failed));
            return null;
        }
        // Compresses at JPEG quality 100 on the calling thread, here the UI thread from the click
        // listener; a failure to close is only logged and the path is still returned.
        mSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return abpath;
    }


    /**
     * Registration order sets each filter's index. Indices 0 to 17 line up with the thumbnails,
     * and no thumbnail reaches the six adjustment filters after "Xproll".
     */
    private void registerFilters() {
        // Index 0 is never looked up, since position 0 uses a plain GPUImageFilter, so this
        // entry's type has no effect.
        filterMap.addFilter("default", FilterTools.FilterType.I_1977);
        filterMap.addFilter("1977", FilterTools.FilterType.I_1977);
        filterMap.addFilter("Amaro", FilterTools.FilterType.I_AMARO);
        filterMap.addFilter("Brannan", FilterTools.FilterType.I_BRANNAN);
        filterMap.addFilter("Earlybird", FilterTools.FilterType.I_EARLYBIRD);
        filterMap.addFilter("Hefe", FilterTools.FilterType.I_HEFE);
        filterMap.addFilter("Hudson", FilterTools.FilterType.I_HUDSON);
        filterMap.addFilter("Inkwell", FilterTools.FilterType.I_INKWELL);
        filterMap.addFilter("Lomo", FilterTools.FilterType.I_LOMO);
        filterMap.addFilter("LordKelvin", FilterTools.FilterType.I_LORDKELVIN);
        filterMap.addFilter("Nashville", FilterTools.FilterType.I_NASHVILLE);
        filterMap.addFilter("Rise", FilterTools.FilterType.I_RISE);
        filterMap.addFilter("Sierra", FilterTools.FilterType.I_SIERRA);
        filterMap.addFilter("sutro", FilterTools.FilterType.I_SUTRO);
        filterMap.addFilter("Toaster", FilterTools.FilterType.I_TOASTER);
        filterMap.addFilter("Valencia", FilterTools.FilterType.I_VALENCIA);
        filterMap.addFilter("Walden", FilterTools.FilterType.I_WALDEN);
        filterMap.addFilter("Xproll", FilterTools.FilterType.I_XPROII);

        filterMap.addFilter("Contrast", FilterTools.FilterType.CONTRAST);
        filterMap.addFilter("Brightness", FilterTools.FilterType.BRIGHTNESS);
        filterMap.addFilter("Sepia", FilterTools.FilterType.SEPIA);
        filterMap.addFilter("Vignette", FilterTools.FilterType.VIGNETTE);
        filterMap.addFilter("ToneCurve", FilterTools.FilterType.TONE_CURVE);
        filterMap.addFilter("Lookup (Amatorka)", FilterTools.FilterType.LOOKUP_AMATORKA);
    }


    /**
     * Replaces the filter when none is set, or when the new one is non-null and of a different
     * class, and then builds a new FilterAdjuster for it. A tap that yields the same class as the
     * current filter keeps the old instance, e.g. tapping the normal thumbnail twice reuses the
     * first GPUImageFilter.
     */
    private void applyFilter(GPUImageFilter filter) {
        if (gpuFilter == null
                || (filter != null && !gpuFilter.getClass().equals(filter.getClass()))) {
            gpuFilter = filter;
            gpuImageView.setFilter(gpuFilter);
            filterWrapper = new FilterTools.FilterAdjuster(
                    gpuFilter);
        }
    }


    /**
     * Carries a thumbnail's position, which indexes both filterMap.filters and filterSelectIcons.
     */
    public class FilterClickListener implements View.OnClickListener {
        int position;

        public FilterClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {

            // Position 0 is the unfiltered thumbnail and gets a base GPUImageFilter, which draws
            // the image unchanged.
            if (position == 0) {
                applyFilter(new GPUImageFilter());
            } else {

                GPUImageFilter selfilter = FilterTools.createFilterForType(FixedEffectActivity.this, filterMap.filters.get(position));
                applyFilter(selfilter);
            }
            // Shows the mark on the tapped thumbnail only; INVISIBLE keeps the hidden marks' space
            // so the row does not shift.
            for (int i = 0; i < filterSelectIcons.size(); i++) {
                if (i == position) {
                    filterSelectIcons.get(i).setVisibility(View.VISIBLE);
                } else {
                    filterSelectIcons.get(i).setVisibility(View.INVISIBLE);
                }
            }
            // Asks the view to redraw so the newly set filter shows.
            gpuImageView.requestRender();

        }
    }
}
