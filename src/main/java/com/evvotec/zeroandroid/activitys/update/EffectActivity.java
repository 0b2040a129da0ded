/*
 * Shows an image file given by the "image" extra in a GPU-rendered view, offers a horizontal strip
 * of filter tiles, and returns the filtered picture as a JPEG file path. init builds the filter
 * lookup first, then inflates one tile per icon id, each with a FilterClickListener holding its
 * index. That listener turns the index into a filter, hands it to setFilter and moves the
 * selection marker. The confirm button captures the rendered view, writes it to the temp directory
 * and returns the path under "image" with RESULT_OK; the back button just finishes.
 */
package com.evvotec.zeroandroid.activitys.update;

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
import com.talberen.gpuimage.FilterTools.FilterAdjuster;
import com.talberen.gpuimage.FilterTools.FilterList;
import com.talberen.gpuimage.FilterTools.FilterType;
import com.talberen.layerpanel.views.TiImageView;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EffectActivity extends BaseActivity {

    private LinearLayout imagesLayout;

    /**
     * Rebuilt by setFilter around each filter it actually applies.
     */
    private FilterAdjuster filterGroup;
    /**
     * The filter now on gpuImageView; setFilter compares its class with a new one to skip
     * redundant swaps.
     */
    private GPUImageFilter filter;
    private GPUImageView gpuImageView;
    private HorizontalScrollView filterScrollView;

    /**
     * Tile labels, read at the same index as filterIconIds, so both arrays need the same order and
     * at least as many entries as filterIconIds, whose length (18) sets the tile count.
     */
    private int[] filterNameIds = {R.string.text_filter_normal, R.string.text_filter_in1977,
            R.string.text_filter_amaro, R.string.text_filter_brannan,
            R.string.text_filter_early_bird, R.string.text_filter_hefe,
            R.string.text_filter_hudson, R.string.text_filter_inkwell,
            R.string.text_filter_lomofi, R.string.text_filter_lord_kelvin,
            R.string.text_filter_nashville, R.string.text_filter_rise,
            R.string.text_filter_sierra, R.string.text_filter_sutro,
            R.string.text_filter_toaster, R.string.text_filter_valencia,
            R.string.text_filter_walden, R.string.text_filter_xproii};

    private int[] filterIconIds = {R.drawable.filter_normal, R.drawable.filter_i_1977,
            R.drawable.filter_i_amaro, R.drawable.filter_i_brannan,
            R.drawable.filter_i_earlybird, R.drawable.filter_i_hefe,
            R.drawable.filter_i_hudson, R.drawable.filter_i_inkwell,
            R.drawable.filter_i_lomo, R.drawable.filter_i_lordkelvin,
            R.drawable.filter_i_nashville, R.drawable.filter_i_rise,
            R.drawable.filter_i_sierra, R.drawable.filter_i_sutro,
            R.drawable.filter_i_toaster, R.drawable.filter_i_valencia,
            R.drawable.filter_i_walden, R.drawable.filter_i_xproii};

    /**
     * Filter types in tile order: a click at position i reads filters.get(i), so entry 1 ("1977")
     * serves tile 1 and entry 17 serves the last tile, while position 0 never reads it.
     */
    private FilterList filterLookup = new FilterList();

    /**
     * Selection markers, one per tile in tile order, so a tile's position is also its marker's
     * index.
     */
    private List<ImageView> filterSelectIcons = new ArrayList<>();

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_effect;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
    }

    @Override
    protected void init() {

        // Must run before any tile can be clicked, since every tile listener indexes filterLookup.
        initFilterLookup();

        filterScrollView = (HorizontalScrollView) findViewById(R.id.slv_horizontal);
        filterScrollView.setVerticalScrollBarEnabled(false);
        filterScrollView.setHorizontalScrollBarEnabled(false);

        gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
        imagesLayout = (LinearLayout) findViewById(R.id.images_layout);


        //获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Drops any children from the layout file so child order in the strip equals filter
        // position.
        imagesLayout.removeAllViews();


        // set images

        for (int i = 0; i < filterIconIds.length; i++) {
            // Inflated with a null parent, so the root's layout_* attributes from the XML are not
            // applied; addView gives it default layout params instead.
            View localView = LayoutInflater.from(EffectActivity.this).
                    inflate(R.layout.item_filter_image, null);

            TiImageView localTiImageView = (TiImageView) localView.findViewById(R.id.image_iv);
            TextView localTextView = (TextView) localView.findViewById(R.id.image_tv);
            ImageView filterSelect = (ImageView) localView.findViewById(R.id.filter_select);
            filterSelectIcons.add(filterSelect);

            localTiImageView.setImageDrawable(getResources().getDrawable(filterIconIds[i]));
            localTextView.setText(getResources().getString(filterNameIds[i]));
            // The listener captures i, tying this tile to filterLookup entry i and marker i.
            localView.setOnClickListener(new FilterClickListener(i));

            imagesLayout.addView(localView);
        }

        //填充ImageView
        String image = getIntent().getStringExtra("image");
        // Without the extra no image is loaded and no marker shows until a tile is clicked.
        if (image != null) {
            // Marks tile 0, the plain pass-through filter, as selected to match the view's
            // starting state with no effect chosen.
            filterSelectIcons.get(0).setVisibility(View.VISIBLE);
            gpuImageView.setImage(new File(getIntent().getStringExtra("image")));
        }

        //绑定事件

        findViewById(R.id.btn_after).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = getIntent();
                try {
                    // capture() renders the current filter into a new bitmap and may throw
                    // InterruptedException while waiting; a null path means the file could not be
                    // opened and a toast is already shown, so the screen stays open.
                    String filePath = saveBitmapToTemp(gpuImageView.capture());
                    if (filePath == null) {
                        return;
                    }
                    // Reuses the launching intent, so the caller gets back its own extras with
                    // "image" set to this file; ZeroCropperActivity writes the same temp name in
                    // the same directory, so this overwrites the cropped input.
                    resultIntent.putExtra("image",filePath);
                    setResult(RESULT_OK,resultIntent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(mActivity,getString(R.string.s_pic_created_failed));
                }
            }
        });
    }

    /**
     * Always writes to the same temp file name, so each save overwrites the previous one. Returns
     * null when the stream could not be opened.
     */
    private String saveBitmapToTemp(Bitmap bitmap){
        //结果写入文件
        File file = new File(FileUtils.getFilePath(Constants.TEMP_DIR_NAME), "temp_cropper.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast(mActivity, getString(R.string.s_crop_failed));
            return null;
        }
        // Quality 100 is the JPEG maximum, applied to the bitmap capture() produced.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        return  file.getAbsolutePath();
    }


    //初始化filterLookup
    private void initFilterLookup(){
        // Index 0 only holds a slot so later entries line up with tile positions, because tile 0
        // gets a plain GPUImageFilter instead; entries after index 17 lie beyond the 18 tiles.
        filterLookup.addFilter("default", FilterType.I_1977);
        filterLookup.addFilter("1977", FilterType.I_1977);
        filterLookup.addFilter("Amaro", FilterType.I_AMARO);
        filterLookup.addFilter("Brannan", FilterType.I_BRANNAN);
        filterLookup.addFilter("Earlybird", FilterType.I_EARLYBIRD);
        filterLookup.addFilter("Hefe", FilterType.I_HEFE);
        filterLookup.addFilter("Hudson", FilterType.I_HUDSON);
        filterLookup.addFilter("Inkwell", FilterType.I_INKWELL);
        filterLookup.addFilter("Lomo", FilterType.I_LOMO);
        filterLookup.addFilter("LordKelvin", FilterType.I_LORDKELVIN);
        filterLookup.addFilter("Nashville", FilterType.I_NASHVILLE);
        filterLookup.addFilter("Rise", FilterType.I_RISE);
        filterLookup.addFilter("Sierra", FilterType.I_SIERRA);
        filterLookup.addFilter("sutro", FilterType.I_SUTRO);
        filterLookup.addFilter("Toaster", FilterType.I_TOASTER);
        filterLookup.addFilter("Valencia", FilterType.I_VALENCIA);
        filterLookup.addFilter("Walden", FilterType.I_WALDEN);
        filterLookup.addFilter("Xproll", FilterType.I_XPROII);
        filterLookup.addFilter("Contrast", FilterType.CONTRAST);
        filterLookup.addFilter("Brightness", FilterType.BRIGHTNESS);
        filterLookup.addFilter("Sepia", FilterType.SEPIA);
        filterLookup.addFilter("Vignette", FilterType.VIGNETTE);
        filterLookup.addFilter("ToneCurve", FilterType.TONE_CURVE);
        filterLookup.addFilter("Lookup (Amatorka)", FilterType.LOOKUP_AMATORKA);
    }

    private void setFilter(GPUImageFilter filter) {
        // Swaps only when nothing is set yet or the new filter is non-null and of another class:
        // clicking Amaro twice keeps the first Amaro instance, Amaro then Hudson installs Hudson,
        // and a null argument with a filter already set is ignored.
        if (this.filter == null || (filter != null && !this.filter.getClass().equals(filter.getClass()))) {
            this.filter = filter;
            gpuImageView.setFilter(this.filter);
            // The adjuster is rebuilt to wrap whichever filter is now current.
            filterGroup = new FilterAdjuster(this.filter);
        }
    }

    public class FilterClickListener implements View.OnClickListener {
        int position;

        public FilterClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Position 0 is the normal tile, a base GPUImageFilter that draws the image unchanged.
            if (position == 0) {
                setFilter(new GPUImageFilter());
            } else {
                // A fresh filter is built on each click; setFilter discards it if the current
                // filter has the same class.
                GPUImageFilter filter = FilterTools
                        .createFilterForType(EffectActivity.this, filterLookup.filters.get(position));
                setFilter(filter);
            }

            // Only the clicked tile's marker shows; INVISIBLE rather than GONE keeps each marker's
            // space so tiles do not shift.
            for (int i = 0; i < filterSelectIcons.size(); i++) {
                if (i == position) {
                    filterSelectIcons.get(i).setVisibility(View.VISIBLE);
                } else {
                    filterSelectIcons.get(i).setVisibility(View.INVISIBLE);
                }
            }
            // Redraws so the chosen filter shows at once.
            gpuImageView.requestRender();
        }
    }

}
