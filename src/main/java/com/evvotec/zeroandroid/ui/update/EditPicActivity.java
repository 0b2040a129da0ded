/*
 * Lets the user crop or filter one image whose file path arrives in the "image" intent extra, then
 * returns a result to the caller. `editMode` selects one of three states: 0 shows the preview, 1
 * shows the crop view with ratio chips, and 2 shows the GPU filter view with a row of filters. The
 * crop and effect panels switch into a mode. The cancel and finish buttons either return from a
 * mode to the preview or, from the preview, close the activity. A confirmed crop or filter is kept
 * in `editedBitmap`, which feeds the next mode, so a crop and a filter can be stacked before a
 * final save through `SaveImageTask`.
 */
package com.evvotec.zeroandroid.ui.update;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talberen.gpuimage.FilterTools;
import com.talberen.layerpanel.views.TiImageView;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.edmodo.cropper.CropImageView;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.imp.OnSaveListener;
import com.evvotec.zeroandroid.utils.SaveImageTask;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.wefika.flowlayout.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditPicActivity extends BaseActivity implements View.OnClickListener {
    private GPUImageView gpuImageView;
    private LinearLayout imagesLayout;
    private ImageView imageView;
    private LinearLayout controlLayout;
    private HorizontalScrollView filterScrollView;
    private RelativeLayout cropPanel;
    private RelativeLayout effectPanel;

    private CropImageView cropImageView;
    /**
     * 0 is the preview, 1 is crop and 2 is filter. As an int field it starts at 0, and both the
     * cancel and finish handlers branch on it.
     */
    private int editMode;
    private FrameLayout gpuImageContainer;
    /**
     * Stays null until a crop or filter is confirmed. Once set, it replaces the original file as
     * the source for both modes and decides whether PICISCHANGE is true on exit.
     */
    private Bitmap editedBitmap;
    /**
     * Set only when the "image" extra is present. It is used for the preview load, the first crop
     * decode, the filter source and the save call.
     */
    private String imagePath;
    /**
     * Kept as a field so the asynchronous save listener can still reach the same intent when the
     * save completes.
     */
    private Intent resultIntent;
    private View cropDivider;
    private View effectDivider;
    /**
     * Size given to the crop view the first time the original file is decoded into it: full screen
     * width by 320dp.
     */
    int cropWidth;
    int cropHeight;
    FlowLayout flowLayout;

    /**
     * Runs parallel to `filterIconIds` (18 entries each): index i gives the label and icon of
     * filter item i. That same index becomes the listener position used to look up
     * `filterLookup.filters`.
     */
    private int[] filterNameIds = {R.string.text_filter_normal, R.string.text_filter_in1977
            , R.string.text_filter_amaro, R.string.text_filter_brannan, R.string.text_filter_early_bird
            , R.string.text_filter_hefe, R.string.text_filter_hudson, R.string.text_filter_inkwell
            , R.string.text_filter_lomofi, R.string.text_filter_lord_kelvin
            , R.string.text_filter_nashville, R.string.text_filter_rise, R.string.text_filter_sierra
            , R.string.text_filter_sutro, R.string.text_filter_toaster
            , R.string.text_filter_valencia, R.string.text_filter_walden, R.string.text_filter_xproii,};
    private int[] filterIconIds = {R.drawable.filter_normal, R.drawable.filter_i_1977, R.drawable.filter_i_amaro
            , R.drawable.filter_i_brannan, R.drawable.filter_i_earlybird, R.drawable.filter_i_hefe
            , R.drawable.filter_i_hudson, R.drawable.filter_i_inkwell, R.drawable.filter_i_lomo, R.drawable.filter_i_lordkelvin
            , R.drawable.filter_i_nashville, R.drawable.filter_i_rise, R.drawable.filter_i_sierra
            , R.drawable.filter_i_sutro, R.drawable.filter_i_toaster, R.drawable.filter_i_valencia
            , R.drawable.filter_i_walden, R.drawable.filter_i_xproii};

    private GPUImageFilter currentFilter;
    /**
     * Filled in order by `registerFilters`. Entry 0 ("default") is never read, because position 0
     * uses a plain `GPUImageFilter`, so positions 1 to 17 map to "1977" through "Xproll", matching
     * the icons.
     */
    private FilterTools.FilterList filterLookup = new FilterTools.FilterList();
    /**
     * Rebuilt around the new filter each time `applyFilter` actually switches filters.
     */
    private FilterTools.FilterAdjuster filterPipeline;
    /**
     * One check mark per filter item, in row order; only the selected item's mark is shown.
     */
    private List<ImageView> filterCheckIcons = new ArrayList<ImageView>();

    /**
     * Ensures the original file is decoded into the crop view, and its size set, only once while
     * no edited bitmap exists.
     */
    private boolean cropImageLoaded = false;

    private boolean modeChanged = false;

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_edit_pic;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
    }

    @Override
    protected void init() {
        // Must run before any filter item can be clicked, since the listeners index into the list
        // it builds.
        registerFilters();
        controlLayout = (LinearLayout) findViewById(R.id.ll_ctrl);
        filterScrollView = (HorizontalScrollView) findViewById(R.id.sv_horizontal);
        filterScrollView.setVerticalScrollBarEnabled(false);
        filterScrollView.setHorizontalScrollBarEnabled(false);
        gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
        imagesLayout = (LinearLayout) findViewById(R.id.images_layout);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Clears the row so it holds exactly one child per filter, keeping child order,
        // `filterCheckIcons` order and listener positions aligned.
        imagesLayout.removeAllViews();
        for (int i = 0; i < filterIconIds.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_filter_image_t, null);
            TiImageView imageView = (TiImageView) view.findViewById(R.id.image_iv);
            TextView textView = (TextView) view.findViewById(R.id.image_tv);
            ImageView filterSelectIv = (ImageView) view.findViewById(R.id.filter_select);
            filterCheckIcons.add(filterSelectIv);
            imageView.setImageDrawable(getResources().getDrawable(filterIconIds[i]));
            textView.setText(getResources().getString(filterNameIds[i]));
            view.setOnClickListener(new FilterItemClickListener(i));
            imagesLayout.addView(view);
        }

        // When a path is given, the first item ("normal") starts as checked, because no filter has
        // been applied yet.
        if (this.getIntent().getStringExtra("image") != null) {
            filterCheckIcons.get(0).setVisibility(View.VISIBLE);
            imagePath = this.getIntent().getStringExtra("image");
        }

        gpuImageContainer = (FrameLayout) findViewById(R.id.fl_gpuimage);
        imageView = (ImageView) findViewById(R.id.iv_image);

        // "mActivity" comes from BaseActivity and is used as the context for the loads and tasks
        // below.
        ImageLoadHelper.getInstance().LoadImageFile(mActivity, imagePath, R.drawable.ic_image_loading, imageView);

        // In mode 1 or 2 this discards the pending crop or filter and shows the last confirmed
        // bitmap, or else the original file. In mode 0 it closes with PICISCHANGE false, even if
        // edits were confirmed earlier.
        findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode == 1) {
                    if (editedBitmap != null) {
                        imageView.setImageBitmap(editedBitmap);
                    } else {
                        ImageLoadHelper.getInstance().LoadImageFile(mActivity, imagePath,
                                R.drawable.ic_image_loading, imageView);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    cropPanel.setVisibility(View.VISIBLE);
                    effectPanel.setVisibility(View.VISIBLE);
                    cropDivider.setVisibility(View.INVISIBLE);
                    effectDivider.setVisibility(View.INVISIBLE);
                    cropImageView.setVisibility(View.INVISIBLE);
                    controlLayout.setVisibility(View.GONE);
                    editMode = 0;
                } else if (editMode == 2) {
                    // Only the filter branch hides the GPU container, because entering crop mode
                    // had already set it to GONE.
                    gpuImageContainer.setVisibility(View.INVISIBLE);
                    if (editedBitmap != null) {
                        imageView.setImageBitmap(editedBitmap);
                    } else {
                        ImageLoadHelper.getInstance().LoadImageFile(mActivity, imagePath,
                                R.drawable.ic_image_loading, imageView);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    cropPanel.setVisibility(View.VISIBLE);
                    effectPanel.setVisibility(View.VISIBLE);
                    cropDivider.setVisibility(View.INVISIBLE);
                    effectDivider.setVisibility(View.INVISIBLE);
                    cropImageView.setVisibility(View.INVISIBLE);
                    controlLayout.setVisibility(View.GONE);
                    editMode = 0;
                } else {
                    Intent intent = EditPicActivity.this.getIntent();
                    intent.putExtra("PICISCHANGE", false);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Mirrors cancel, but in mode 1 or 2 it first commits the pending result into
        // `editedBitmap`, so the next mode or the final save starts from it.
        findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editMode == 1) {
                    // Replaces any earlier edit, so cropping a filtered image keeps the filter
                    // inside the new bitmap.
                    editedBitmap = cropImageView.getCroppedImage();
                    imageView.setImageBitmap(editedBitmap);
                    imageView.setVisibility(View.VISIBLE);
                    cropPanel.setVisibility(View.VISIBLE);
                    effectPanel.setVisibility(View.VISIBLE);
                    cropDivider.setVisibility(View.INVISIBLE);
                    effectDivider.setVisibility(View.INVISIBLE);
                    cropImageView.setVisibility(View.INVISIBLE);
                    controlLayout.setVisibility(View.GONE);
                    editMode = 0;
                } else if (editMode == 2) {
                    // Renders the image currently loaded in the GPU view through the active filter
                    // into a new bitmap. This is the original file or the previous edit, as chosen
                    // when mode 2 was entered.
                    editedBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                    imageView.setImageBitmap(editedBitmap);
                    imageView.setVisibility(View.VISIBLE);
                    cropPanel.setVisibility(View.VISIBLE);
                    effectPanel.setVisibility(View.VISIBLE);
                    cropDivider.setVisibility(View.INVISIBLE);
                    effectDivider.setVisibility(View.INVISIBLE);
                    cropImageView.setVisibility(View.INVISIBLE);
                    gpuImageContainer.setVisibility(View.INVISIBLE);
                    controlLayout.setVisibility(View.GONE);
                    editMode = 0;
                } else {
                    resultIntent = EditPicActivity.this.getIntent();
                    // With nothing confirmed there is nothing to save, so it returns right away
                    // with PICISCHANGE false.
                    if (editedBitmap == null) {
                        resultIntent.putExtra("PICISCHANGE", false);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else {
                        resultIntent.putExtra("PICISCHANGE", true);
                        // Given the edited bitmap and the original path. The activity finishes
                        // only inside `onFinish`, so the result is delivered after the task
                        // reports back. PICCACHE carries `imagePath`, not the `filePath` argument.
                        SaveImageTask task = new SaveImageTask(mActivity, editedBitmap, imagePath, true);
                        task.setSaveListener(new OnSaveListener() {
                            @Override
                            public void onFinish(String filePath) {
                                resultIntent.putExtra("PICCACHE", imagePath);
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                        });
                        task.execute();
                    }
                }
            }
        });

        //edit view
        cropWidth = UiUtils.getScreenWidth(mActivity);
        // 320dp converted to pixels for this screen's density.
        cropHeight = UiUtils.dip2px(mActivity, 320.0F);
        cropImageView = (CropImageView) findViewById(R.id.crop_imageview);
        cropPanel = (RelativeLayout) findViewById(R.id.rl_pic_crop);
        effectPanel = (RelativeLayout) findViewById(R.id.rl_pic_effect);
        cropDivider = findViewById(R.id.bottom_line_0);
        effectDivider = findViewById(R.id.bottom_line_1);
        // Starts in preview mode, with the cancel/finish controls and the mode tools hidden.
        controlLayout.setVisibility(View.GONE);

        // Enters crop mode: it shows the ratio chips and crop view and hides the filter row,
        // preview, GPU view and effect panel.
        cropPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeChanged = true;
                editMode = 1;
                controlLayout.setVisibility(View.VISIBLE);
                cropDivider.setVisibility(View.VISIBLE);
                effectDivider.setVisibility(View.GONE);
                filterScrollView.setVisibility(View.GONE);
                // `flowLayout` is assigned further down in `init`, which completes before any
                // click can run, so it is set by the time this listener fires.
                flowLayout.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                gpuImageContainer.setVisibility(View.GONE);
                cropPanel.setVisibility(View.VISIBLE);
                effectPanel.setVisibility(View.GONE);
                // An edited bitmap is reloaded on every entry so the crop starts from the latest
                // edit. Without one, the file is decoded only on the first entry, and later
                // entries keep whatever the crop view already holds.
                if (editedBitmap != null) {
                    cropImageView.setImageBitmap(editedBitmap);
                } else {
                    if (!cropImageLoaded) {
                        cropImageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                        cropImageView.setLayoutParams(new FrameLayout.LayoutParams(cropWidth, cropHeight));
                        cropImageLoaded = true;
                    }
                }
            }
        });

        // Enters filter mode. It reloads the GPU view from the latest edit or the original file,
        // so filters always apply to the current confirmed image.
        effectPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeChanged = true;
                editMode = 2;
                controlLayout.setVisibility(View.VISIBLE);
                cropDivider.setVisibility(View.GONE);
                effectDivider.setVisibility(View.VISIBLE);
                filterScrollView.setVisibility(View.VISIBLE);
                flowLayout.setVisibility(View.GONE);
                gpuImageContainer.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                cropPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.VISIBLE);
                // Drops the previously loaded image before the new one is set. `CENTER_INSIDE`
                // fits the whole image inside the view.
                gpuImageView.getGPUImage().deleteImage();
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                if (editedBitmap != null) {
                    gpuImageView.setImage(editedBitmap);
                } else {
                    gpuImageView.setImage(new File(imagePath));
                }
                cropImageView.setVisibility(View.GONE);
            }
        });

        //FlowLayout
        String[] nums = new String[]{"任意", "1:1", "3:4", "2:3", "9:16", "4:3", "3:2", "16:9"};
        flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        int width = UiUtils.dip2px(mActivity, 60.0F);
        int height = UiUtils.dip2px(mActivity, 38.0F);


        for (int i = 0; i < nums.length; i++) {
            final TextView view = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.text_view, null);
            view.setText(nums[i]);
            // The tag is what gets parsed into a ratio and what identifies the selected chip.
            view.setTag(nums[i]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For "3:4", the split gives ["3","4"], so the ratio is {3,4}. The first label
                    // splits into a single element and becomes {100,100}.
                    int[] ratio = new int[2];
                    String[] texts = String.valueOf(v.getTag()).split(":");
                    if (texts.length != 2) {
                        ratio[0] = 100;
                        ratio[1] = 100;
                    } else {
                        ratio[0] = Integer.valueOf(texts[0]);
                        ratio[1] = Integer.valueOf(texts[1]);
                    }
                    applyAspectRatio(ratio);
                    // Single-selection highlight: only the chip whose tag equals the clicked one
                    // stays selected.
                    for (int j = 0; j < flowLayout.getChildCount(); j++) {
                        if (flowLayout.getChildAt(j).getTag().equals(v.getTag())) {
                            flowLayout.getChildAt(j).setSelected(true);
                        } else {
                            flowLayout.getChildAt(j).setSelected(false);
                        }
                    }
                }
            });
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(width, height);
            // Gaps are a quarter of the 38dp chip height, so 9.5dp to the right of and below each
            // chip.
            params.rightMargin = height / 4;
            params.bottomMargin = height / 4;

            view.setLayoutParams(params);
            flowLayout.addView(view);
        }
    }

    /**
     * Switches the crop view between free and fixed ratio. In the fixed case the new ratio is set
     * first and fixing is turned on afterwards, so a 16:9 click yields a 16:9 frame.
     */
    private void applyAspectRatio(int[] ratio) {
        // 100 marks the free (unfixed) ratio
        if (ratio[0] == 100) {
            cropImageView.setFixedAspectRatio(false);
        } else {
            cropImageView.setAspectRatio(ratio[0], ratio[1]);
            cropImageView.setFixedAspectRatio(true);
        }
    }

    /**
     * Order is significant: the list index must match the filter row position, as described at
     * `filterLookup`.
     */
    private void registerFilters() {
        filterLookup.addFilter("default", FilterTools.FilterType.I_1977);
        filterLookup.addFilter("1977", FilterTools.FilterType.I_1977);
        filterLookup.addFilter("Amaro", FilterTools.FilterType.I_AMARO);
        filterLookup.addFilter("Brannan", FilterTools.FilterType.I_BRANNAN);
        filterLookup.addFilter("Earlybird", FilterTools.FilterType.I_EARLYBIRD);
        filterLookup.addFilter("Hefe", FilterTools.FilterType.I_HEFE);
        filterLookup.addFilter("Hudson", FilterTools.FilterType.I_HUDSON);
        filterLookup.addFilter("Inkwell", FilterTools.FilterType.I_INKWELL);
        filterLookup.addFilter("Lomo", FilterTools.FilterType.I_LOMO);
        filterLookup.addFilter("LordKelvin", FilterTools.FilterType.I_LORDKELVIN);
        filterLookup.addFilter("Nashville", FilterTools.FilterType.I_NASHVILLE);
        filterLookup.addFilter("Rise", FilterTools.FilterType.I_RISE);
        filterLookup.addFilter("Sierra", FilterTools.FilterType.I_SIERRA);
        filterLookup.addFilter("sutro", FilterTools.FilterType.I_SUTRO);
        filterLookup.addFilter("Toaster", FilterTools.FilterType.I_TOASTER);
        filterLookup.addFilter("Valencia", FilterTools.FilterType.I_VALENCIA);
        filterLookup.addFilter("Walden", FilterTools.FilterType.I_WALDEN);
        filterLookup.addFilter("Xproll", FilterTools.FilterType.I_XPROII);
        // Entries from here on sit at indexes 18 to 23, which the 18-item row (positions 0 to 17)
        // never reaches.
        filterLookup.addFilter("Contrast", FilterTools.FilterType.CONTRAST);
        filterLookup.addFilter("Brightness", FilterTools.FilterType.BRIGHTNESS);
        filterLookup.addFilter("Sepia", FilterTools.FilterType.SEPIA);
        filterLookup.addFilter("Vignette", FilterTools.FilterType.VIGNETTE);
        filterLookup.addFilter("ToneCurve", FilterTools.FilterType.TONE_CURVE);
        filterLookup.addFilter("Lookup (Amatorka)", FilterTools.FilterType.LOOKUP_AMATORKA);
    }

    /**
     * A filter is installed only when none exists yet or when the new one has a different class.
     * Clicking the same item twice keeps the current instance, and a null filter is ignored once
     * any filter exists.
     */
    private void applyFilter(GPUImageFilter filter) {
        if (currentFilter == null || (filter != null && !currentFilter.getClass().equals(filter.getClass()))) {
            currentFilter = filter;
            gpuImageView.setFilter(currentFilter);
            filterPipeline = new FilterTools.FilterAdjuster(currentFilter);
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Bound to one filter item by its row index. It applies that filter and moves the check mark
     * to this item.
     */
    public class FilterItemClickListener implements View.OnClickListener {
        int position;

        public FilterItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Position 0 is the "normal" item, which uses the base pass-through `GPUImageFilter`
            // instead of a lookup entry.
            if (position == 0) {
                applyFilter(new GPUImageFilter());
            } else {
                // Builds a fresh filter for the type registered at this position, for example
                // position 2 giving Amaro.
                GPUImageFilter filter1 = FilterTools.createFilterForType(
                        EditPicActivity.this, filterLookup.filters.get(position));
                applyFilter(filter1);
            }

            // Walks every check mark so exactly one, at this position, is visible.
            for (int i = 0; i < filterCheckIcons.size(); i++) {
                if (i == position) {
                    filterCheckIcons.get(i).setVisibility(View.VISIBLE);
                } else {
                    filterCheckIcons.get(i).setVisibility(View.INVISIBLE);
                }
            }

            // Redraws the GPU view so the chosen filter shows at once. `editedBitmap` is not
            // touched until finish is pressed.
            gpuImageView.requestRender();
        }
    }
}
