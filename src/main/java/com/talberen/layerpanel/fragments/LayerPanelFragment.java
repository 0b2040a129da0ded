/*
 * Builds and runs an editing panel that stacks image layers, placeholder layers, an overlay and a
 * text frame inside one fixed-size container, all sized from a LayerConfig passed in the fragment
 * arguments. onCreateView reads the arguments and lays out the container. It adds each item's
 * image layer followed by its placeholder, then the overlay, then the text frame, and fills them
 * from a draft if one was passed. The host then calls the FixedToolsListener and public methods to
 * load a picture into the selected image layer, change the background or font, set or read the
 * texts, and render the container to a file. The selected image layer is tracked by its view tag
 * in currentTag, which the click handlers and findImageView share.
 */
package com.talberen.layerpanel.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talberen.layerpanel.model.LayerConfig;
import com.talberen.layerpanel.model.LayerItemConfig;
import com.talberen.layerpanel.views.BackgroundFrameLayout;
import com.talberen.layerpanel.views.ImageDefaultlayer;
import com.talberen.layerpanel.views.LayerTouchImageView;
import com.talberen.layerpanel.views.OverlapView;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.fixedpanel.FixedPanelActivity;
import com.evvotec.zeroandroid.callback.SaveCallback;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.eventbus.EventBusHelper;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.DDraft;
import com.evvotec.zeroandroid.datas.model.DFontInfo;
import com.evvotec.zeroandroid.utils.DensityUtils;
import com.evvotec.zeroandroid.utils.ImageLoader;
import com.evvotec.zeroandroid.utils.ImageSaveTask;
import com.evvotec.zeroandroid.utils.Logger;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.List;

public class LayerPanelFragment extends Fragment implements FixedToolsListener, EventBusHelper.EventBusListener {

    /**
     * Marks every placeholder layer, so the same tag appears once per item config and lookups by
     * it return the first match.
     */
    private static final String DEFAULT_IMAGE_TAG = "default_image";

    @Bind(R.id.backgroundframelayout)
    BackgroundFrameLayout mBackgroundFrameLayout;

    public static LayerPanelFragment newInstance(Bundle bundle) {
        LayerPanelFragment mainFragment = new LayerPanelFragment();
        mainFragment.setArguments(bundle);
        return mainFragment;
    }

    private LayerConfig layerConfig;

    private LayerItemConfig itemConfig;

    /**
     * Tag of the image layer that loadTemplateImage fills: set to the last layer created during
     * setup, then to whichever layer was last clicked.
     */
    private Object currentTag;

    public View rootView;

    private Toast toast;

    Typeface typeface = Typeface.DEFAULT;

    TextView contentText;

    TextView authorText;

    OverlapView overlapView;

    ImageDefaultlayer defaultLayer;

    private LayerActionListener listener;

    /**
     * Stays null unless the arguments carried a "DDraft" entry; fillTemplate checks it before
     * restoring anything.
     */
    DDraft draft;

    /**
     * Vertical toast offset in pixels, 20dp converted for the screen density in onCreateView.
     */
    int margin;

    private FixedToolsListener toolsListener;

    private Drawable placeholderDrawable;

    private boolean isShown;

    /**
     * Incremented on every generateTag call so tags made within the same millisecond still differ.
     */
    private int tagCounter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: views must be bound before setupLayout touches
        // mBackgroundFrameLayout, and the "layer" argument must hold a LayerConfig with at least
        // one item config, since item 0 is read unconditionally.
        registerEventBus();
        rootView = inflater.inflate(getLayoutResId(), container, false);
        ButterKnife.bind(this, rootView);
        margin = DensityUtils.dip2px(getActivity(), 20.0F);
        layerConfig = (LayerConfig) getArguments().getSerializable("layer");
        if (getArguments().getSerializable("DDraft") != null) {
            draft = (DDraft) getArguments().getSerializable("DDraft");
        }
        itemConfig = layerConfig.getLayerConfigModels().get(0);
        // Setup runs before fillTemplate because restoring a draft needs the image layers and text
        // views to exist already.
        setupLayout();
        fillTemplate();
        return rootView;
    }

    private void registerEventBus() {
        EventBusHelper.getInstance().addListener(this);
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.getInstance().unregister(this);
        ButterKnife.unbind(this);
    }

    public int getLayoutResId() {
        return R.layout.layout_panel_layer;
    }

    @Override
    public void onEventAsync(EventBusModel busModel) {

    }

    public void loadTemplateImage(String path) {
        // Drops the default layer added right after the target image layer, if it is still there.
        View targetLayer = findImageView();
        // The placeholder is looked up at index + 1 because setupLayout adds each image layer
        // immediately followed by its placeholder.
        if (targetLayer != null) {
            View targetDefault = mBackgroundFrameLayout.getChildAt(mBackgroundFrameLayout.indexOfChild(targetLayer) + 1);
            if (targetDefault != null && DEFAULT_IMAGE_TAG.equals(targetDefault.getTag())) {
                mBackgroundFrameLayout.removeView(targetDefault);
            }
        }
        // findImageView is called again here, so a missing target or a failed bitmap load throws
        // inside the try, is printed, and the guide below is still shown.
        try{
            findImageView().setSourceImage(ImageLoader.getInstance().loadBitmap(path));
        }catch(Exception e){
            e.printStackTrace();
        }
        ((FixedPanelActivity) getActivity()).showFirstGuide();
    }

    private void setupLayout() {
        // The container takes the configured size exactly, centred horizontally, so all child
        // margins below are relative to this box.
        int containerW = layerConfig.getContainerW();
        int containerH = layerConfig.getContainerH();
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(containerW, containerH);
        containerParams.gravity = Gravity.CENTER_HORIZONTAL;
        containerParams.topMargin = layerConfig.getTopMargin();
        mBackgroundFrameLayout.setLayoutParams(containerParams);

        // Child order becomes image, placeholder, image, placeholder…, then the overlay above all
        // of them, then the text frame on top.
        for (int i = 0; i < layerConfig.getLayerConfigModels().size(); i++) {
            addImageLayer(mBackgroundFrameLayout, layerConfig.getLayerConfigModels().get(i));
            addDefaultImage(mBackgroundFrameLayout, layerConfig.getLayerConfigModels().get(i));
        }
        addOverlapView(mBackgroundFrameLayout, layerConfig);
        setupTextViews();
    }

    private void fillTemplate() {
        if (draft != null) {
            loadTemplateImage(draft.getTemplateImagePath());
            setTexts(draft.getTemplateText0(), draft.getTemplateText1());
        }
    }

    private void setupTextViews() {
        FrameLayout textFrame;
        // Panel type 1 selects the square text layout; every other value falls back to the circle
        // layout.
        switch (itemConfig.getPanelType()) {
            case 1:
                textFrame = (FrameLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.layout_panel_square, null);
                break;
            default:
                textFrame = (FrameLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.layout_panel_circle, null);
                break;
        }

        contentText = (TextView) textFrame.findViewById(R.id.tv_text);
        authorText = (TextView) textFrame.findViewById(R.id.tv_author);
        View textPanel = textFrame.findViewById(R.id.rl_text);
        // Taps anywhere on the text panel are forwarded to the listener, which may be unset, hence
        // the null check.
        textPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTextClick();
            }
        });
        FrameLayout.LayoutParams textParams = buildTextParams();
        mBackgroundFrameLayout.addView(textFrame, textParams);
        authorText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the author line whenever its text becomes empty, so an empty author from
                // setTexts or a draft takes no space.
                if (TextUtils.isEmpty(s)) {
                    authorText.setVisibility(View.GONE);
                } else {
                    authorText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void addDefaultImage(BackgroundFrameLayout parent, LayerItemConfig config) {
        // The field is overwritten on each call, so after setup it refers only to the placeholder
        // of the last item config.
        defaultLayer = new ImageDefaultlayer(getActivity());
        defaultLayer.setTag(DEFAULT_IMAGE_TAG);
        FrameLayout.LayoutParams itemParams = buildItemParams(config);
        defaultLayer.setLayoutParams(itemParams);
        // Panel type 0 gets the circle placeholder drawable and every other value the square one.
        if (config.getPanelType() == 0) {
            defaultLayer.getImageView().setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_c));
        } else {
            defaultLayer.getImageView().setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_s));
        }

        parent.addView(defaultLayer);
    }

    // 添加图片显示控件
    private void addImageLayer(BackgroundFrameLayout mBackgroundFrameLayout, LayerItemConfig config) {
        LayerTouchImageView view = new LayerTouchImageView(getActivity());
        // The tag combines the time with a per-fragment counter, so each layer gets its own tag.
        view.setTag(generateTag());
        // Each new layer becomes the current target, so when setup ends the last item's layer is
        // selected until the user clicks another.
        currentTag = view.getTag();
        FrameLayout.LayoutParams itemParams = buildItemParams(config);
        view.setLayoutParams(itemParams);
        view.setImageConfig(config);
        if (config.getPanelType() == 0) {
            view.setSourceImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_c));
        } else {
            view.setSourceImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_s));
        }
        // A click first selects this layer, so the following image load goes into it; unlike the
        // text panel, listener must already be set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTag = v.getTag();
                listener.onImageClick();
            }
        });
        mBackgroundFrameLayout.addView(view);
    }

    public void setListener(LayerActionListener listener) {
        this.listener = listener;
    }

    private FrameLayout.LayoutParams buildItemParams(LayerItemConfig config) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(config.getParamsW(), config.getParamsH());
        params.leftMargin = config.getLeftMargin();
        params.topMargin = config.getTopMargin();
        return params;
    }


    // 创建文字放置框
    public FrameLayout.LayoutParams buildTextParams() {
        // Full width and height, pushed below the first item: with left margin 30, top 40 and
        // height 300 the frame gets left 30, top 340 and right 30.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.leftMargin = itemConfig.getLeftMargin();
        params.topMargin = itemConfig.getTopMargin() + itemConfig.getParamsH();
        params.rightMargin = itemConfig.getLeftMargin();
        return params;
    }


    /**
     * 添加顶层叠加视图，初始背景为灰色位图
     */
    public void addOverlapView(BackgroundFrameLayout mBackgroundFrameLayout, LayerConfig layerConfig) {
        // Added after all image and placeholder layers so it draws above them; setConfig follows
        // addView and the grey bitmap matches the container size.
        overlapView = new OverlapView(getActivity());
        mBackgroundFrameLayout.addView(overlapView);
        overlapView.setConfig(layerConfig);
        Bitmap blankBitmap = Bitmap.createBitmap(layerConfig.getContainerW(), layerConfig.getContainerH(),
                Bitmap.Config.RGB_565);
        Canvas blankCanvas = new Canvas(blankBitmap);
        blankCanvas.drawColor(getResources().getColor(R.color.grey_0));
        overlapView.setBackground(blankBitmap);
    }

    private LayerTouchImageView findImageView() {
        // Returns null when no child carries currentTag; a match is cast directly, which relies on
        // only image layers using generated tags.
        View touchView = mBackgroundFrameLayout.findViewWithTag(currentTag);
        if (touchView != null) return (LayerTouchImageView) touchView;
        return null;
    }

    public Object generateTag() {
        // For example a time of 1000 with counter 0 gives "LayerView1000-0Create-By-Sample", and
        // the next call in the same millisecond ends in "-1".
        return "LayerView" + System.currentTimeMillis() + "-" + (tagCounter++) + "Create-By-Sample";
    }

    public void setTexts(String content, String author) {
        contentText.setText(content);
        authorText.setText(author);
    }

    public String[] getTexts() {
        return new String[]{contentText.getText().toString(), authorText.getText().toString()};
    }

    public static Bitmap createBlankBitmap(int w, int h) {
        // ARGB_8888 bitmap of w by h filled entirely with opaque white by one anti-aliased
        // rectangle.
        Bitmap blankBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas blankCanvas = new Canvas(blankBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        RectF rectF = new RectF(0, 0, w, h);
        blankCanvas.drawRect(rectF, paint);
        return blankBitmap;
    }

    @Override
    public void loadBackground(final String url) {
        Logger.log(url);
        // 加载中占位地址：使用空白背景
        if (url.equals("http://cdn.example/loading.png")) {
            // setBackground exists from API 16; older devices use the older setBackgroundDrawable
            // with the same drawable.
            if (Build.VERSION.SDK_INT >= 16) {
                mBackgroundFrameLayout.setBackground(createBackgroundDrawable(null));
            } else {
                mBackgroundFrameLayout.setBackgroundDrawable(createBackgroundDrawable(null));
            }
            overlapView.setBackground(createBlankBitmap(100, 100));
            overlapView.invalidate();
            return;
        }

        Picasso picasso = Picasso.with(getActivity());
        // The image is decoded as RGB_565 and, on success, applied both as the tiled container
        // background and as the overlay background.
        picasso.load(url).config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.ic_image_loading)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log(url);
                        if (Build.VERSION.SDK_INT >= 16) {
                            mBackgroundFrameLayout.setBackground(createBackgroundDrawable(bitmap));
                        } else {
                            mBackgroundFrameLayout.setBackgroundDrawable(createBackgroundDrawable(bitmap));
                        }

                        overlapView.setBackground(bitmap);
                        overlapView.invalidate();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
    }

    @Override
    public void applyFont(String fontId) {
        // Only the first font matching the id is used; a match with an empty local path leaves the
        // fonts unchanged and shows no toast.
        List<DFontInfo> tmpFontList = DataManager.getInstance().queryFontsById(fontId);

        if (tmpFontList.size() > 0) {
            if (!TextUtils.isEmpty(tmpFontList.get(0).getFontLocalPath())) {
                try {
                    Logger.log("字体风格：" + tmpFontList.toString());
                    // createFromFile throws if the file cannot be read as a font, which lands in
                    // the catch and shows a failure toast.
                    typeface = Typeface.createFromFile(tmpFontList.get(0).getFontLocalPath());
                    authorText.setTypeface(typeface);
                    contentText.setTypeface(typeface);
                    showToast(getActivity(), tmpFontList.get(0).getFontShowName(), Gravity.CENTER, Toast.LENGTH_SHORT, false);

                } catch (Exception e) {
                    ToastUtils.show((Context) getActivity(), "字体加载失败");
                }
            }
        } else {
            // With no match, only the content text goes back to the default typeface, and a
            // "default" toast is shown.
            contentText.setTypeface(Typeface.DEFAULT);
            showToast(getActivity(), "默认", Gravity.CENTER, Toast.LENGTH_SHORT, false);

        }

    }

    public void saveImage(File file, SaveCallback callback) {

        Logger.log("对比数据:" + mBackgroundFrameLayout.getWidth() + "," + mBackgroundFrameLayout.getHeight()
                + "配置数据:" + layerConfig.getContainerW() + ",  " + layerConfig.getContainerH());

        // Uses the container's laid-out size rather than the configured size, and the logged line
        // above compares the two.
        Bitmap bitmap = Bitmap.createBitmap(mBackgroundFrameLayout.getWidth(), mBackgroundFrameLayout.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the background, every layer, the overlay and the text frame into the bitmap
        // in child order.
        mBackgroundFrameLayout.draw(canvas);
        if (bitmap != null) {
            try {
                // The save task gets the target path and callback, and this method returns without
                // waiting for the write to finish.
                ImageSaveTask saveTask = new ImageSaveTask(getActivity(), bitmap, file.getAbsolutePath(), true);
                saveTask.setCallback(callback);
                saveTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getTextConcat() {
        // Content text followed directly by author text with no separator, e.g. "ab" and "cd" give
        // "abcd".
        return getTexts()[0] + getTexts()[1];
    }

    private void showToast(final Activity activity, final String message, final int gravity, final int duration,
                           boolean isThread) {
        // One Toast is created lazily and then reused, so each new message replaces the one on
        // screen.
        if (toast == null) {
            toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        }
        if (isThread) {
            if (activity != null) {
                Looper.prepare();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast.setText(message);
                        toast.setDuration(duration);
                        toast.setGravity(gravity, 0, 0);
                        toast.show();
                    }
                });
            }
        } else {
            toast.setText(message);
            toast.setDuration(duration);
            // The non-thread path offsets the toast downward by margin, while the thread path
            // centres it with no offset.
            toast.setGravity(gravity, 0, margin);
            toast.show();
        }
    }

    public Drawable createBackgroundDrawable(Bitmap bitmap) {
        // Called with null for the loading placeholder; tiling is REPEAT on both axes, so a bitmap
        // smaller than the container is repeated to fill it.
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        Rect boundRect = new Rect(0, 0, layerConfig.getContainerW(), layerConfig.getContainerH());
        drawable.setBounds(boundRect);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }

    public boolean hasDefaultImage() {
        // True while any placeholder remains, i.e. until every image layer has had its placeholder
        // removed by loadTemplateImage.
        return mBackgroundFrameLayout.findViewWithTag(DEFAULT_IMAGE_TAG) != null;
    }
}
