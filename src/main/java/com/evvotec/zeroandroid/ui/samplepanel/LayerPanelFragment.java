/*
 * Builds an editable picture panel from the serialized LayerPanelConfigModel in the fragment's
 * arguments. It sizes a BackgroundFrameLayout and, for each layer config, adds a touchable image
 * view followed by a placeholder, then an OverlapView and a text frame holding a quote and an
 * author TextView. A DDraft in the arguments supplies background and font paths, parsed from its
 * JSON, plus an image path and texts. These are applied in onViewCreated, once the views exist.
 * Tapping a layer stores its tag so the next setImageSource call fills that layer, and
 * getShareImage renders the whole frame to a bitmap for saving.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import android.app.Activity;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talberen.layerpanel.fragments.ActivityInterface;
import com.talberen.layerpanel.fragments.FragmentInterface;
import com.talberen.layerpanel.views.BackgroundFrameLayout;
import com.talberen.layerpanel.views.ImageDefaultlayer;
import com.talberen.layerpanel.views.LayerTouchImageView;
import com.talberen.layerpanel.views.OverlapView;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.datas.DbManager;
import com.evvotec.zeroandroid.datas.bean.DraftModel;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.DDraft;
import com.evvotec.zeroandroid.datas.model.DFontInfo;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.imp.OnSaveListener;
import com.evvotec.zeroandroid.utils.EncryptionUtils;
import com.evvotec.zeroandroid.utils.FileUtil;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.SaveImageTask;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.google.gson.Gson;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Several methods cast getActivity() to FixedPanelActivity, so this fragment must be hosted by
 * that activity.
 */
public class LayerPanelFragment extends Fragment implements FragmentInterface {
    public View rootView;
    Unbinder unbinder;
    @BindView(R.id.backgroundframelayout)
    BackgroundFrameLayout mBackgroundFrameLayout;
    ImageDefaultlayer imageDefaultLayer;
    TextView mText;
    TextView mAuthor;
    OverlapView mOverlapView;
    private ActivityInterface mActivityInterface;
    private FragmentInterface mFragmentInterface;
    /**
     * Read from the "layer" argument in onCreateView. Every layout method depends on it.
     */
    private LayerPanelConfigModel layerConfig;
    /**
     * The first layer's config. It alone decides the text frame's shape and position.
     */
    private LayerImageConfigModel layerImageConfig;
    private Drawable mDrawable;
    private boolean mTextLayoutTextString;
    /**
     * Tag of the layer that setImageSource updates. initImage leaves it on the last layer created,
     * and a tap moves it to the tapped layer.
     */
    private Object imageTag;
    private Toast toast;
    /**
     * Vertical toast offset in pixels, equal to 20dp, used by showToast's direct branch.
     */
    int offY;
    DDraft dDraft;
    /**
     * Empty unless a draft supplies them. initLayout applies each path only when it is non-empty.
     */
    String mFontPath = "";
    String mBgPath = "";
    Typeface typeface = Typeface.DEFAULT;
    /**
     * Raised by getViewTag so that tags made within the same millisecond still differ.
     */
    private int tagCounter;

    /**
     * The bundle must carry a serializable "layer" config and may carry a "DDraft".
     */
    public static LayerPanelFragment getInstance(Bundle b) {
        LayerPanelFragment fragment = new LayerPanelFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getContentView(), container, false);
        // Binding right after inflation sets mBackgroundFrameLayout before onViewCreated uses it.
        unbinder = ButterKnife.bind(this, rootView);
        // The guard avoids registering twice. onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        offY = UiUtils.dip2px(getActivity(), 20);
        layerConfig = (LayerPanelConfigModel) getArguments().getSerializable("layer");
        // If the draft's JSON fails to parse, the error is printed and both paths stay empty, so
        // the defaults apply.
        if (getArguments().getSerializable("DDraft") != null) {
            try {
                dDraft = (DDraft) getArguments().getSerializable("DDraft");
                DraftModel draftModel = new Gson().fromJson(dDraft.getJsonStr(),DraftModel.class);
                mBgPath = draftModel.getBgPath();
                mFontPath = draftModel.getFontPath();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // get(0) needs at least one layer config. An empty list throws here.
        layerImageConfig = layerConfig.getLayerConfigModels().get(0);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLayout must run first, because initLogic writes into the image layers and text views
        // it creates.
        initLayout();
        initLogic();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets mBackgroundFrameLayout to null, which the Glide callback in setOverlapBg
        // checks.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    public int getContentView() {
        return R.layout.layout_panel_layer;
    }

    @Subscribe
    public void onEvent(EventBusModel event) {
        KLog.i("event");
    }

    public void setImageSource(String imageSource) {
        // This removes the default placeholder added right after the target layer, since each
        // layer is followed by its own placeholder in initLayout.
        LayerTouchImageView targetLayer = getImageWithTag();
        View placeholder = targetLayer == null ? null
                : mBackgroundFrameLayout.getChildAt(mBackgroundFrameLayout.indexOfChild(targetLayer) + 1);
        if (placeholder != null && "default_image".equals(placeholder.getTag())) {
            mBackgroundFrameLayout.removeView(placeholder);
        }
        // A failure is printed and the layer keeps its old bitmap; this includes a null target
        // layer. showFirst still runs afterward.
        try {
            getImageWithTag().setSourceImage(ImageLoadHelper.getInstance().LoadImageFile(imageSource));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((FixedPanelActivity) getActivity()).showFirst();
    }

    /**
     * The frame takes the container width and height from the config, is centred horizontally and
     * gets the config's top margin.
     */
    private void initLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                layerConfig.getContainerW(),
                layerConfig.getContainerH());
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = layerConfig.getTopMargin();
        mBackgroundFrameLayout.setLayoutParams(layoutParams);
        // Children are added in z-order. For two configs the order is image0, placeholder0,
        // image1, placeholder1, overlap view, text frame, so setImageSource can find a layer's
        // placeholder at index plus one.
        for (int i = 0; i < layerConfig.getLayerConfigModels().size(); i++) {
            initImage(mBackgroundFrameLayout, layerConfig.getLayerConfigModels().get(i));
            initDefaultImage(mBackgroundFrameLayout, layerConfig.getLayerConfigModels().get(i));
        }
        // Added after the layers so it draws above them.
        setOverView(mBackgroundFrameLayout, layerConfig);
        initTextLayout();
        // The draft background is applied only after mOverlapView exists, because setOverlapBg
        // draws into it.
        if (!TextUtils.isEmpty(mBgPath)) {
            setOverlapBg(mBgPath);
        }
        if (!TextUtils.isEmpty(mFontPath)) {
            setTypeface(mFontPath);
        }

    }

    private void initLogic() {
        // Without a draft, the layers keep their default bitmaps and the texts stay as inflated.
        if (dDraft != null) {
            setImageSource(dDraft.getTemplateImagePath());
            setTextLayoutTexts(dDraft.getTemplateText0(), dDraft.getTemplateText1());
        }
    }

    private void initTextLayout() {
        FrameLayout textFrame;
        // Panel type 1 selects the square layout. Any other value gets the circle layout.
        switch (layerImageConfig.getPanelType()) {
            case 1:
                textFrame = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_panel_square, null);
                break;
            default:
                textFrame = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_panel_circle, null);
                break;
        }
        mText = (TextView) textFrame.findViewById(R.id.tv_text);
        mAuthor = (TextView) textFrame.findViewById(R.id.tv_author);
        textFrame.findViewById(R.id.rl_text).
                setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps are ignored until setActivityInterface has been called.
                        if (mActivityInterface != null)
                            mActivityInterface.showAddText();
                    }

                });
        // Added last, so the text area sits above the overlap view.
        mBackgroundFrameLayout.addView(textFrame, getTextLayoutParams());

        mAuthor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The author view is hidden while empty, so it takes no space.
                if (TextUtils.isEmpty(s)) {
                    mAuthor.setVisibility(View.GONE);
                } else {
                    mAuthor.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The placeholder has the same size and position as its layer and is added directly after it.
     * All placeholders share the "default_image" tag, which checkContext searches for.
     */
    private void initDefaultImage(BackgroundFrameLayout backgroundFrameLayout, LayerImageConfigModel layerImageConfigModel) {
        imageDefaultLayer = new ImageDefaultlayer(getActivity());
        imageDefaultLayer.setTag("default_image");
        imageDefaultLayer.setLayoutParams(getLayoutParmas(layerImageConfigModel));

        // Panel type 0 uses the circle drawable. Every other value uses the square one.
        if (layerImageConfigModel.getPanelType() == 0) {
            imageDefaultLayer.getImageView().setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_c));
        } else {
            imageDefaultLayer.getImageView().setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_s));
        }
        backgroundFrameLayout.addView(imageDefaultLayer);
    }

    private void initImage(BackgroundFrameLayout mBackgroundFrameLayout, LayerImageConfigModel layerImageConfigModel) {
        final LayerTouchImageView layerImage1 = new LayerTouchImageView(getActivity());
        // Tags combine the current millisecond with a per-fragment counter, so each layer gets its
        // own tag.
        layerImage1.setTag(getViewTag());
        // After the loop in initLayout, this holds the tag of the last layer created.
        imageTag = layerImage1.getTag();
        layerImage1.setLayoutParams(getLayoutParmas(layerImageConfigModel));
        layerImage1.setImageConfig(layerImageConfigModel);
        // The layer starts with the same default bitmap as its placeholder.
        if (layerImageConfigModel.getPanelType() == 0) {
            layerImage1.setSourceImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_c));
        } else {
            layerImage1.setSourceImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_s));
        }
        layerImage1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records the tapped layer before the host opens the image picker, so the later
                // setImageSource fills this layer.
                imageTag = v.getTag();
                mActivityInterface.showAddImage();
            }

        });
        mBackgroundFrameLayout.addView(layerImage1);
    }

    public void setActivityInterface(ActivityInterface mActivityInterface) {
        this.mActivityInterface = mActivityInterface;
    }

    /**
     * Size and offset come from one layer config and are measured from the frame's top-left
     * corner.
     */
    private FrameLayout.LayoutParams getLayoutParmas(LayerImageConfigModel layerConfigModel) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layerConfigModel.getParamsW(), layerConfigModel.getParamsH());
        layoutParams.leftMargin = layerConfigModel.getLeftMargin();
        layoutParams.topMargin = layerConfigModel.getTopMargin();
        return layoutParams;
    }

    /**
     * Places the text area below the first layer. For example, leftMargin 40, topMargin 60 and
     * paramsH 500 give left and right margins of 40 and a top margin of 560.
     */
    public FrameLayout.LayoutParams getTextLayoutParams() {
        FrameLayout.LayoutParams mTextLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mTextLayoutParams.leftMargin = layerImageConfig.getLeftMargin();
        mTextLayoutParams.topMargin = layerImageConfig.getTopMargin() + layerImageConfig.getParamsH();
        mTextLayoutParams.rightMargin = layerImageConfig.getLeftMargin();
        return mTextLayoutParams;
    }

    /**
     * The overlay gets the config and a grey bitmap of container size. That bitmap shows until
     * setOverlapBg replaces it.
     */
    public void setOverView(BackgroundFrameLayout frame, LayerPanelConfigModel layerConfig) {
        mOverlapView = new OverlapView(getActivity());
        frame.addView(mOverlapView);
        mOverlapView.setConfig(layerConfig);
        Bitmap bmp = Bitmap.createBitmap(layerConfig.getContainerW(),
                layerConfig.getContainerH(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(getResources().getColor(R.color.grey_0));
        mOverlapView.setBackground(bmp);
    }

    /**
     * Returns null when no child carries imageTag.
     */
    private LayerTouchImageView getImageWithTag() {
        View view = mBackgroundFrameLayout.findViewWithTag(imageTag);
        if (view != null) {
            view = ((LayerTouchImageView) view);
        } else {
            view = null;
        }
        return (LayerTouchImageView) view;
    }

    public Object getViewTag() {
        // Builds a tag such as "LayerView" + millis + "-0Create-By-LayerPanel". The counter suffix
        // keeps tags apart.
        return "LayerView" + System.currentTimeMillis() + "-" + (tagCounter++) + "Create-By-LayerPanel";
    }

    public void setTextLayoutTexts(String text, String textName) {
        mText.setText(text);
        mAuthor.setText(textName);
    }

    /**
     * Index 0 holds the main text and index 1 the author.
     */
    public String[] getTextLayoutTexts() {
        String[] strings = {mText.getText().toString(), mAuthor.getText().toString()};
        return strings;
    }

    /**
     * Fills the bitmap with opaque white. setOverlapBg uses it for the one hard-coded URL.
     */
    public static Bitmap getBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(new RectF(0, 0, width, height), paint);
        return bitmap;
    }

    @Override
    public void setOverlapBg(String bgUrl) {
        if (bgUrl.equals("http://cdn.example/loading.png")) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                mBackgroundFrameLayout.setBackground(getDrawable(null));
            } else {
                mBackgroundFrameLayout.setBackgroundDrawable(getDrawable(null));
            }
            mOverlapView.setBackground(getBitmap(100, 100));
            mOverlapView.invalidate();
        } else {
            final File localFile = new File(FileUtils.getFilePath(Constants.OTHER_DIR_NAME),
                    EncryptionUtils.GetMD5Code(bgUrl) + "jpg");
            if (FileUtil.isFileExist(localFile.getAbsolutePath())) {
                Bitmap resource = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                    mBackgroundFrameLayout.setBackground(getDrawable(resource));
                } else {
                    mBackgroundFrameLayout.setBackgroundDrawable(getDrawable(resource));
                }
                mOverlapView.setBackground(resource);
                mOverlapView.invalidate();
            } else {
                Glide.with(getActivity()).
                        load(bgUrl).
                        asBitmap().
                        placeholder(R.drawable.white_radius).
                        into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The view may have been destroyed before the download finished.
                                // Unbinding sets this field to null, so the callback stops here.
                                if (mBackgroundFrameLayout == null) {
                                    return;
                                }
                                int sdk = Build.VERSION.SDK_INT;
                                if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                                    mBackgroundFrameLayout.setBackground(getDrawable(resource));
                                } else {
                                    mBackgroundFrameLayout.setBackgroundDrawable(getDrawable(resource));
                                }
                                mOverlapView.setBackground(resource);
                                mOverlapView.invalidate();
                                // Writes the downloaded bitmap as a JPEG at quality 100 on a
                                // background thread. Write errors are ignored, so a later call
                                // simply downloads the image again.
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            OutputStream os = new FileOutputStream(localFile);
                                            resource.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                            os.close();
                                        } catch (Exception e) {
                                        }
                                        return null;
                                    }
                                }.execute();
                            }
                        });
            }
        }
        ((FixedPanelActivity) getActivity()).setBgPath(bgUrl);
    }

    @Override
    public void setTypeface(String fontUrl) {
        List<DFontInfo> dFontInfos = DbManager.getInstance().findAllDFontInfoByUrl(fontUrl);
        if (dFontInfos.size() > 0) {//网络字体
            DFontInfo dFontInfo = dFontInfos.get(0);
            if (!TextUtils.isEmpty(dFontInfo.getFontLocalPath())) {
                try {
                    KLog.e("字体风格：" + dFontInfos.toString());
                    // fontUrl is replaced with the local path, so the activity stores the local
                    // path.
                    fontUrl = dFontInfos.get(0).getFontLocalPath();
                    typeface = Typeface.createFromFile(dFontInfos.get(0).getFontLocalPath());
                    mAuthor.setTypeface(typeface);
                    mText.setTypeface(typeface);
                    showToast(getActivity(), dFontInfos.get(0).getFontShowName(), Gravity.CENTER, Toast.LENGTH_SHORT, false);
                } catch (Exception e) {
                    // If loading fails, the stale record is deleted, the activity reloads its font
                    // list and a toast is shown.
                    dFontInfo.delete();
                    ((FixedPanelActivity) getActivity()).reloadFont();
                    ToastUtils.showToast(getActivity(),"字体文件丢失");
                }
            }
        } else if (FileUtil.isFileExist(fontUrl)) {//本地字体
            typeface = Typeface.createFromFile(fontUrl);
            mAuthor.setTypeface(typeface);
            mText.setTypeface(typeface);
        } else {//默认字体
            mAuthor.setTypeface(Typeface.DEFAULT);
            mText.setTypeface(Typeface.DEFAULT);
            showToast(getActivity(), "默认", Gravity.CENTER, Toast.LENGTH_SHORT, false);
        }
        ((FixedPanelActivity) getActivity()).setFontPath(fontUrl);
    }

    /**
     * Draws the frame at its laid-out size, not the config size, into an RGB_565 bitmap.
     * SaveImageTask then writes it to fileTemp and notifies the listener. The frame must already
     * be laid out, because createBitmap rejects a zero width or height.
     */
    public void getShareImage(final File fileTemp, OnSaveListener listener) {
        KLog.e("对比数据:" + mBackgroundFrameLayout.getWidth() + "," + mBackgroundFrameLayout.getHeight() +
                "配置数据:" + layerConfig.getContainerW() + "," + "  " + layerConfig.getContainerH());
        Bitmap bitmap = Bitmap.createBitmap(mBackgroundFrameLayout.getWidth(), mBackgroundFrameLayout.getHeight(), Bitmap.Config.RGB_565);
        mBackgroundFrameLayout.draw(new Canvas(bitmap));
        if (bitmap != null) {
            try {
                SaveImageTask saveImageTask = new SaveImageTask(getActivity(), bitmap, fileTemp.getAbsolutePath(), true);
                saveImageTask.setSaveListener(listener);
                saveImageTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the two texts with no separator. For example, "Hi" and "Ann" give "HiAnn".
     */
    public String getTextLayoutTextString() {
        return getTextLayoutTexts()[0] + getTextLayoutTexts()[1];
    }

    /**
     * A single Toast is reused, so rapid calls replace its text instead of stacking toasts. Every
     * call in this class passes false, which takes the direct branch with the offY offset.
     */
    private void showToast(final Activity ctx, final String text, final int gravity, final int duration, boolean uiThread) {
        if (toast == null) {
            toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
        }
        if (uiThread) {
            if (ctx != null) {
                Looper.prepare();
                ctx.runOnUiThread(new Runnable() {
                    public void run() {
                        toast.setText(text);
                        toast.setDuration(duration);
                        toast.setGravity(gravity, 0, 0);
                        toast.show();
                    }
                });
            }
        } else {
            toast.setText(text);
            toast.setDuration(duration);
            toast.setGravity(gravity, 0, offY);
            toast.show();
        }
    }

    /**
     * The bounds match the container size, and the image repeats on both axes, so a small image
     * tiles across the frame. A null bitmap gives a drawable with no image.
     */
    public Drawable getDrawable(Bitmap bitmap) {
        BitmapDrawable mBgDrawable = new BitmapDrawable(bitmap);
        Rect bounds = new Rect(0, 0, layerConfig.getContainerW(), layerConfig.getContainerH());
        mBgDrawable.setBounds(bounds);
        mBgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return mBgDrawable;
    }

    public boolean checkContext() {
        // This returns true while any default placeholder is still attached, meaning some layer
        // has no image chosen yet.
        return mBackgroundFrameLayout.findViewWithTag("default_image") != null;
    }

}
