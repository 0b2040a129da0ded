/*
 * Builds a photo book cover from stacked child views: a touch-driven photo area at the bottom, a
 * hollow overlay, a titles layer, a strip along the bottom edge, and a fold texture on top. The
 * titles layer holds a main title and an optional sub title, each a display-only text box between
 * two thin lines. Every size is kept in design units against a design DEFAULT_WIDTH wide and
 * turned into pixels as viewWidth * value / DEFAULT_WIDTH, for widths and heights alike. Setters
 * only store values and recompute pixel sizes; refreshLayout pushes them into the children, and
 * applyTemplate runs a full set of setters followed by refreshLayout. An ACTION_UP near a title
 * calls the title click listener, and touches that no child consumes go to the photo view's touch
 * handling.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarorix.in.R;
import com.quarorix.in.controller.PhbookCoverController;
import com.quarorix.in.entity.PhbcTemplate;
import com.quarorix.in.slideview.ImageViewTouch;
import com.quarorix.in.slideview.LomoTouchView;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.ProductTypeUtils;

import java.lang.reflect.Field;

/**
 * 画册模板封面View
 * 由 FoldCoverImageview（折纹），HollowView, TitlesLayer(标题层)，LomoTouchView组成
 */
public class PhBookCoverView extends RelativeLayout {
    public static final String TAG = "PhBookCoverView";
    //设计稿尺寸
    public static int DEFAULT_WIDTH = 690;
    /**
     * viewHeight keeps the DEFAULT_WIDTH : DEFAULT_HEIGHT ratio, so with 690 x 708 a 1080 px wide
     * view is 1080 * 708 / 690 = 1108 px tall.
     */
    public static int DEFAULT_HEIGHT = 708;
    /**
     * Size of the photo inside the design; its difference from DEFAULT_WIDTH yields baseOffsetX.
     */
    public static int PHOTO_BASE_WIDTH = 600;
    public static int PHOTO_BASE_HEIGHT = 618;
    /**
     * Horizontal gap on each side of the photo in design units, (690 - 600) / 2 = 45 with the
     * initial values; initSizes scales it into lomoOffsetX. These five statics are not final, are
     * shared by every instance and are rewritten by setEnv.
     */
    public static int baseOffsetX = (DEFAULT_WIDTH - PHOTO_BASE_WIDTH) / 2;

    //Hollow shape type
    public static final int TYPE_NONE = 0;
    /**
     * Shape ids handed to HollowView.setHollowShape; needsHollowUpdate compares the stored id with
     * the hollow view's current one.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    //折纹颜色
    private int foldBottomSideColor;
    private int oriWidth;
    private int oriHeight;
    private int orientation;

    //Touch View
    private LomoTouchView lomoTouchView;

    /**
     * Rebuilt by every refreshLayout; it stays null only if the titles layer was never built
     * because showTitles is false.
     */
    private RelativeLayout titlesLayer;
    private HollowView hollowView;
    private ImageView foldCoverImageView;
    private View foldBottomSideView;
    private View mainTitleLeftWing;
    private View mainTitleRightWing;
    private View subTitleWingLeft;
    private View subTitleWingRight;
    /**
     * Replaced each time the titles layer is rebuilt; dispatchTouchEvent reads their hit rects to
     * detect taps on the titles.
     */
    private CacheHintEditText mainTitleEditText;
    private CacheHintEditText subTitleEditText;

    private LinearLayout mainTitleLayout;
    private LinearLayout subTitleLayout;

    //viewSizes
    private int viewWidth;
    /**
     * viewWidth and viewHeight are fixed in initSizes, and onMeasure reports them whatever the
     * parent's measure spec asks for.
     */
    private int viewHeight;
    /**
     * Pixel form of baseOffsetX, computed once in initSizes; it sets the height of the bottom
     * strip.
     */
    private int lomoOffsetX;

    //最外层大view的margin
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;

    //照片显示区域
    private int photoAreaWidth;
    /**
     * Each Px field is the pixel form of the design-unit field before it, recomputed by its setter
     * from the viewWidth current at that call.
     */
    private int photoAreaWidthPx;
    private int photoAreaHeight;
    private int photoAreaHeightPx;
    /**
     * True places the photo with CENTER_IN_PARENT, false with ALIGN_PARENT_TOP.
     */
    private boolean isPhotoAreaCenter;

    private int hollowType = TYPE_ONE;
    private int hollowWidth;
    private int hollowHeight;
    private int hollowLayerColor = 0xffffffff;
    /**
     * Passed to the hollow view only when non-null and not recycled, and compared by reference to
     * detect a change.
     */
    private Bitmap hollowBitmap;
    // Values last handed to hollowView
    private int appliedHollowResId;
    private int appliedHollowLayerColor;
    private Bitmap appliedHollowBitmap;

    // 扣洞设置
    private int hollowResId;
    /**
     * Pushed into the hollow view as is; a change alone is enough for needsHollowUpdate to report
     * an update.
     */
    private boolean enableHollow;

    /**
     * Placeholder texts used until a template or setter replaces them.
     */
    private String mainTitle = "main title";
    private String subTitle = "sub title";
    private String mainTitleHint = "main title hint";
    private String subTitleHint = "sub title hint";

    //分别设置内部各layer的背景色
    private int titleLayoutBgColor = 0x00000000;
    /**
     * Transparent unless initDebugColors overwrites them; they are read each time the title
     * layouts are built.
     */
    private int mainTitleBgColor = 0x00000000;
    private int subTitleLayoutBgColor = 0x00000000;
    private int subTitleBgColor = 0x00000000;

    private int photoAreaBgColor;

    private int titlesAreaBgColor = 0x00000000; //纯色背景
    /**
     * A value above 0 makes addTitlesLayer use this drawable resource; otherwise titlesAreaBgColor
     * is used.
     */
    private int titlesAreaBgResid = 0x00000000; //图片背景
    private int mainTitleTextSize;
    private int mainTitleTextSizePx;
    private int mainTitleTextColor;
    private int mainTitleWingsSize = 0;
    private int mainTitleWingsSizePx;
    private int mainTitleWingsMargin = 0;
    private int mainTitleWingsMarginPx;
    private int mainTitleWingsColor;
    private int hintTextColor;
    private int hintWingsColor;
    private int subTitleWingsSize;
    private int subTitleWingsSizePx;
    private int subTitleWingsMargin;
    private int subTitleWingsMarginPx;
    private int subTitleWingsColor;
    /**
     * Chooses between the two-line title layout and the single centred main title.
     */
    private boolean isShowSubTitle;
    /**
     * Only the XML constructor sets this; when false, no titles layer is ever built.
     */
    private boolean showTitles;

    private int subTitleTextSize;
    private int subTitleTextSizePx;
    private int subTitleTextColor;

    // 标题区域设置
    private int titlesAreaWidth;
    private int titlesAreaWidthPx;
    private int titlesAreaHeight;
    private int titlesAreaHeightPx;
    private int titlesAreaFramePadding;
    private int titlesFramePaddingPx;
    private int titlesAreaY;
    private int titlesAreaYPx;
    private int titlesGap;
    private int titlesGapPx;
    private int titlesPaddingLR;
    private int titlesPaddingLRPx;

    // 折纹设置
    private int foldCoverResId;

    /**
     * No attributes are read, so the fields keep their initializers; the photo and title area
     * sizes start at 0, and the children built by init stay zero-sized until setters and
     * refreshLayout give them values.
     */
    public PhBookCoverView(Context context) {
        super(context);
        init();
    }

    public PhBookCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Reads the cover settings from XML attributes and then builds the children, so init runs only
     * after every field it scales has been filled in.
     */
    public PhBookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.PhotoBook);

        marginLeft = ta
                .getDimensionPixelSize(
                        R.styleable.PhotoBook_lofterin_layout_marginLeft, 0);
        marginRight = ta
                .getDimensionPixelSize(
                        R.styleable.PhotoBook_lofterin_layout_marginRight, 0);
        marginTop = ta.getDimensionPixelSize(
                R.styleable.PhotoBook_lofterin_layout_marginTop, 0);
        marginBottom = ta
                .getDimensionPixelSize(
                        R.styleable.PhotoBook_lofterin_layout_marginBottom, 0);

        // Integer attributes such as this are design units, scaled to pixels later in initSizes.
        photoAreaWidth = ta.getInteger(
                R.styleable.PhotoBook_lofterin_photo_area_width, DEFAULT_WIDTH);
        photoAreaHeight = ta.getInteger(
                R.styleable.PhotoBook_lofterin_photo_area_height,
                DEFAULT_HEIGHT);
        isPhotoAreaCenter = ta.getBoolean(
                R.styleable.PhotoBook_lofterin_photo_area_center, true);

        // When absent, the hollow takes the size of the photo area just read, so the photo area
        // must be read first.
        hollowWidth = ta.getInteger(
                R.styleable.PhotoBook_lofterin_hollow_width, photoAreaWidth);
        hollowHeight = ta.getInteger(
                R.styleable.PhotoBook_lofterin_hollow_height, photoAreaHeight);

        //设置标题层尺寸
        titlesAreaWidth = ta.getInteger(
                R.styleable.PhotoBook_lofterin_titles_area_width, 0);
        // Zero means the attribute was absent, so the titles area falls back to the full design
        // width.
        if (titlesAreaWidth == 0) {
            titlesAreaWidth = DEFAULT_WIDTH;
        }
        titlesAreaHeight = ta.getInteger(
                R.styleable.PhotoBook_lofterin_titles_area_height, 0);
        titlesAreaWidth = ta.getInteger(
                R.styleable.PhotoBook_lofterin_titles_area_width, titlesAreaWidth);
        titlesAreaY = ta.getInteger(
                R.styleable.PhotoBook_lofterin_titles_area_y, 0);
        // Read as a dimension, so the resource system converts it to pixels; setTitlesGap then
        // applies the design scaling to that value as well.
        titlesGap = ta.getDimensionPixelSize(
                R.styleable.PhotoBook_lofterin_titles_gap, 0);
        titlesPaddingLR = ta.getInteger(
                R.styleable.PhotoBook_lofterin_titles_padding_lr, 0);
        titlesAreaFramePadding = ta.getInteger(
                R.styleable.PhotoBook_lofterin_titles_area_frame_padding, 0);

        hollowType = ta.getInteger(
                R.styleable.PhotoBook_lofterin_hollow_type, 1);
        hollowResId = ta.getInteger(
                R.styleable.PhotoBook_lofterin_hollow_resid, 0);
        hollowLayerColor = ta.getColor(
                R.styleable.PhotoBook_lofterin_hollow_layer_color, 0xffff0000);
        enableHollow = ta.getBoolean(
                R.styleable.PhotoBook_lofterin_enable_hollow, false);

        // Falls back to the bundled fold texture when the attribute is absent.
        foldCoverResId = ta.getResourceId(
                R.styleable.PhotoBook_lofterin_fold_cover_resid,
                R.drawable.lofterin_fold_cover);

        photoAreaBgColor = ta.getColor(
                R.styleable.PhotoBook_lofterin_photo_area_bg_color, 0xffffffff);

        titlesAreaBgColor = ta.getColor(
                R.styleable.PhotoBook_lofterin_titles_area_bg_color, 0x00000000);
        titlesAreaBgResid = ta.getResourceId(
                R.styleable.PhotoBook_lofterin_titles_area_bg_resid, 0);
        // The default of 25 is returned unchanged when the attribute is absent and is then scaled
        // like a design unit: 1080 * 25 / 690 = 39 px on a 1080 px wide view.
        mainTitleTextSize = ta.getDimensionPixelSize(
                R.styleable.PhotoBook_lofterin_main_title_textsize, 25);
        mainTitleTextColor = ta
                .getColor(
                        R.styleable.PhotoBook_lofterin_main_title_textcolor,
                        getResources().getColor(R.color.lofterin_normal_text_font));
        mainTitleWingsSize = ta
                .getInteger(R.styleable.PhotoBook_lofterin_main_title_wings_size,
                        0);
        mainTitleWingsMargin = ta.getInteger(
                R.styleable.PhotoBook_lofterin_main_title_wings_margin, 0);
        mainTitleWingsColor = ta
                .getInteger(
                        R.styleable.PhotoBook_lofterin_main_title_wings_color,
                        getResources().getColor(R.color.lofterin_normal_text_font));

        subTitleWingsSize = ta.getInteger(
                R.styleable.PhotoBook_lofterin_sub_title_wings_size, 0);
        subTitleWingsMargin = ta.getInteger(
                R.styleable.PhotoBook_lofterin_sub_title_wings_margin, 0);
        subTitleWingsColor = ta
                .getColor(
                        R.styleable.PhotoBook_lofterin_sub_title_wings_color,
                        getResources().getColor(R.color.lofterin_normal_text_font));
        hintWingsColor = ta
                .getInteger(
                        R.styleable.PhotoBook_lofterin_hint_wings_color,
                        getResources().getColor(R.color.lofterin_normal_text_font));

        isShowSubTitle = ta.getBoolean(
                R.styleable.PhotoBook_lofterin_show_sub_title, false);
        showTitles = ta.getBoolean(
                R.styleable.PhotoBook_lofterin_show_titles, true);

        subTitleTextSize = ta.getDimensionPixelSize(
                R.styleable.PhotoBook_lofterin_sub_title_textsize, 17);
        subTitleTextColor = ta
                .getColor(
                        R.styleable.PhotoBook_lofterin_sub_title_textcolor,
                        getResources().getColor(R.color.lofterin_normal_text_font));

        foldBottomSideColor = ta.getColor(
                R.styleable.PhotoBook_lofterin_fold_bottom_side_color, 0);

        hintTextColor = ta
                .getColor(
                        R.styleable.PhotoBook_lofterin_hint_text_color,
                        this.getResources().getColor(
                                R.color.lofterin_global_textcolor_AAAAAA));
        // The TypedArray is recycled before init, because every value needed has already been
        // copied into fields.
        ta.recycle();
        init();
    }

    /**
     * Only views built, and setters called, after this call see the new values. Full covers make
     * the photo the whole 690 x 683 design, so baseOffsetX becomes 0 and the bottom strip shrinks
     * to 1 px. A version that matches neither check leaves the current values untouched.
     */
    public static void setEnv(int version) {
        if (ProductTypeUtils.isInsetCoverType(version)) {
            DEFAULT_WIDTH = 690;
            DEFAULT_HEIGHT = 708;
            PHOTO_BASE_WIDTH = 600;
            PHOTO_BASE_HEIGHT = 618;
            baseOffsetX = (DEFAULT_WIDTH - PHOTO_BASE_WIDTH) / 2;
        } else if (ProductTypeUtils.isFullCoverType(version)) {
            DEFAULT_WIDTH = 690;
            DEFAULT_HEIGHT = 683;
            PHOTO_BASE_WIDTH = 690;
            PHOTO_BASE_HEIGHT = 683;
            baseOffsetX = (DEFAULT_WIDTH - PHOTO_BASE_WIDTH) / 2;
        }
    }

    /**
     * Takes effect on the next refreshLayout, which detects the new bitmap by reference
     * comparison.
     */
    public void setHollowBitmap(Bitmap bm) {
        hollowBitmap = bm;
    }

    /**
     * 重置当前模板，用封面模板里的设置
     */
    public void applyTemplate(PhbcTemplate template) {
        // Each setter here only stores a value and recomputes its pixel size; nothing reaches the
        // children until the refreshLayout at the end.
        setFoldCoverResId(template.getFoldCoverResId());

        setHollowResId(template.getHollowResId());
        setHollowWidth(template.getHollowWidth());
        setHollowHeight(template.getHollowHeight());
        setHollowLayerColor(template.getHollowLayerColor());
        setHollowType(template.getHollowType());
        setEnableHollow(template.getEnableHollow());

        setPhotoAreaWidth(template.getPhotoAreaWidth());
        setPhotoAreaHeight(template.getPhotoAreaHeight());
        setIsPhotoAreaCenter(template.getIsPhotoAreaCenter());

        setMainTitleWingsColor(template.getMainTitleWingsColor());
        setMainTitleTextColor(template.getMainTitleTextColor());
        setMainTitle(template.getMainTitle());
        setMainTitleHint(template.getMainTitleHint());
        setMainTitleTextSize(template.getMainTitleTextSize());
        setMainTitleWingsSize(template.getMainTitleWingsSize());
        setMainTitleWingsMargin(template.getMainTitleWingsMargin());

        setHintTextColor(template.getHintTextColor());

        setSubTitleTextColor(template.getSubTitleTextColor());
        setSubTitle(template.getSubTitle());
        setSubTitleWingsColor(template.getSubTitleWingsColor());
        setSubTitleHint(template.getSubTitleHint());

        setSubTitleHint(template.getSubTitleHint());

        setSubTitleTextSize(template.getSubTitleTextSize());
        setSubTitleWingsSize(template.getSubTitleWingsSize());
        setSubTitleWingsMargin(template.getSubTitleWingsMargin());
        setSubTitleWingsColor(template.getSubTitleWingsColor());

        setHintWingsColor(template.getHintWingsColor());

        setIsShowSubTitle(template.getIsShowSubTitle());
        setTitlesGap(template.getTitlesGap());
        setTitlesAreaFramePadding(template.getTItlesAreaFramePadding());

        setTitlesAreaBgColor(template.getTitlesAreaBgColor());
        setTitlesAreaBgResid(template.getTitlesAreaBgResid());

        setTitlesAreaY(template.getTitlesAreaY());
        setTitlesAreaHeight(template.getTitlesAreaHeight());
        setTitlesAreaWidth(template.getTitlesAreaWidth());

        setFoldBottomSideColor(template.getFoldBottomSideColor());
        setTitlesPaddingLR(template.getTitlesPaddingLR());

        // Unlike the other calls, this goes straight to the photo view instead of being stored for
        // refreshLayout.
        setLastCropMatrix(template.getLastCropMatrix());

        // Pushes all stored values into the children; see refreshLayout for which parts are
        // rebuilt and which are updated in place.
        refreshLayout();
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Updates the existing title views in place instead of rebuilding the titles layer, so the
     * current layout and sizes are kept. The main title views must already exist, and they are
     * built only when showTitles is true.
     */
    public void applyTitles(PhbcTemplate template) {
        setMainTitle(template.getMainTitle());

        mainTitleEditText.setCacheText(mainTitle, true);
        // An empty or null title shows the hint wing colour; a non-empty one uses the title wing
        // colour, the same rule addMainTitleLayout applies.
        boolean enable = !TextUtils.isEmpty(mainTitle);
        mainTitleLeftWing
                .setBackgroundColor(enable ? mainTitleWingsColor : hintWingsColor);
        mainTitleRightWing.setBackgroundColor(enable ? mainTitleWingsColor
                : hintWingsColor);

        // 只有这两种模板带副标题
        if (template.getIndex() == 2
                || template.getIndex() == 5) {
            // The sub title views must already exist, which requires that the titles layer was
            // last built with isShowSubTitle true.
            setSubTitle(template.getSubTitle());
            subTitleEditText.setCacheText(subTitle, true);
            enable = !TextUtils.isEmpty(subTitle);
            subTitleWingLeft
                    .setBackgroundColor(enable ? subTitleWingsColor : hintWingsColor);
            subTitleWingRight
                    .setBackgroundColor(enable ? subTitleWingsColor : hintWingsColor);
        }
    }

    /**
     * Called with a null view on an ACTION_UP near a title; see dispatchTouchEvent.
     */
    private View.OnClickListener titleClickListener;

    public void setTitleClickListener(View.OnClickListener l) {
        titleClickListener = l;
    }

    /**
     * This and the following plain setters only store the value; the children see it at the next
     * refreshLayout.
     */
    public void setHollowWidth(int width) {
        hollowWidth = width;
    }

    public void setHollowHeight(int height) {
        hollowHeight = height;
    }

    public void setHollowType(int type) {
        hollowType = type;
    }

    public void setHollowLayerColor(int color) {
        hollowLayerColor = color;
    }

    public void setHollowResId(int resId) {
        hollowResId = resId;
    }

    public void setEnableHollow(boolean enable) {
        enableHollow = enable;
    }

    public void setFoldBottomSideColor(int color) {
        foldBottomSideColor = color;
    }

    public void setMainTitleWingsColor(int color) {
        mainTitleWingsColor = color;
    }

    public void setMainTitleTextColor(int color) {
        mainTitleTextColor = color;
    }

    public void setMainTitle(String title) {
        mainTitle = title;
    }

    public void setSubTitleTextColor(int color) {
        subTitleTextColor = color;
    }

    public void setSubTitle(String title) {
        subTitle = title;
    }

    public void setMainTitleHint(String title) {
        mainTitleHint = title;
    }

    public void setSubTitleHint(String title) {
        subTitleHint = title;
    }

    public void setHintTextColor(int color) {
        hintTextColor = color;
    }

    public void setSubTitleWingsColor(int color) {
        subTitleWingsColor = color;
    }

    public void setHintWingsColor(int color) {
        hintWingsColor = color;
    }

    public void setIsShowSubTitle(boolean isShow) {
        isShowSubTitle = isShow;
    }

    public void setTitlesAreaBgColor(int color) {
        titlesAreaBgColor = color;
    }

    public void setTitlesAreaBgResid(int color) {
        titlesAreaBgResid = color;
    }

    public void setFoldCoverResId(int resid) {
        foldCoverResId = resid;
    }

    /**
     * The scaled setters all compute value * viewWidth / DEFAULT_WIDTH with integer division, for
     * example 600 becomes 1080 * 600 / 690 = 939 px. Called before initSizes, viewWidth is still 0
     * and every pixel value is 0, which is why initSizes calls them again.
     */
    public void setTitlesPaddingLR(int value) {
        titlesPaddingLR = value;
        titlesPaddingLRPx = viewWidth * titlesPaddingLR / DEFAULT_WIDTH;
    }

    public void setMainTitleTextSize(int textSize) {
        mainTitleTextSize = textSize;
        mainTitleTextSizePx = viewWidth * mainTitleTextSize / DEFAULT_WIDTH;
    }

    public void setSubTitleTextSize(int textSize) {
        subTitleTextSize = textSize;
        subTitleTextSizePx = viewWidth * subTitleTextSize / DEFAULT_WIDTH;
    }

    public void setMainTitleWingsSize(int size) {
        mainTitleWingsSize = size;
        mainTitleWingsSizePx = viewWidth * mainTitleWingsSize / DEFAULT_WIDTH;
    }

    public void setMainTitleWingsMargin(int margin) {
        mainTitleWingsMargin = margin;
        mainTitleWingsMarginPx = viewWidth * mainTitleWingsMargin
                / DEFAULT_WIDTH;
    }

    public void setSubTitleWingsSize(int size) {
        subTitleWingsSize = size;
        subTitleWingsSizePx = viewWidth * subTitleWingsSize / DEFAULT_WIDTH;
    }

    public void setSubTitleWingsMargin(int margin) {
        subTitleWingsMargin = margin;
        subTitleWingsMarginPx = viewWidth * subTitleWingsMargin / DEFAULT_WIDTH;
    }

    public void setTitlesAreaFramePadding(int padding) {
        titlesAreaFramePadding = padding;
        titlesFramePaddingPx = viewWidth * titlesAreaFramePadding
                / DEFAULT_WIDTH;
    }

    public void setTitlesGap(int gap) {
        titlesGap = gap;
        titlesGapPx = viewWidth * titlesGap / DEFAULT_WIDTH;
    }

    public void setTitlesAreaY(int y) {
        titlesAreaY = y;
        titlesAreaYPx = viewWidth * titlesAreaY / DEFAULT_WIDTH;
    }

    public void setTitlesAreaHeight(int height) {
        titlesAreaHeight = height;
        titlesAreaHeightPx = viewWidth * titlesAreaHeight / DEFAULT_WIDTH;
    }

    public void setTitlesAreaWidth(int width) {
        titlesAreaWidth = width;
        titlesAreaWidthPx = viewWidth * titlesAreaWidth / DEFAULT_WIDTH;
    }

    public void setPhotoAreaWidth(int width) {
        photoAreaWidth = width;
        photoAreaWidthPx = viewWidth * photoAreaWidth / DEFAULT_WIDTH;
    }

    public void setPhotoAreaHeight(int height) {
        photoAreaHeight = height;
        photoAreaHeightPx = viewWidth * photoAreaHeight / DEFAULT_WIDTH;
    }

    public void setIsPhotoAreaCenter(boolean center) {
        isPhotoAreaCenter = center;
    }

    public boolean isShowSubTitle() {
        return isShowSubTitle;
    }

    /**
     * Returns true for any argument, so addFoldBottomSide always creates the bottom strip.
     */
    public boolean isSlotVisible(int index) {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure still runs so the children get measured, and then the own size is
        // replaced by the fixed viewWidth x viewHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach this view are handed to the photo view's onTouch with this view as
        // the source, and its result decides whether the gesture is consumed.
        boolean ret = lomoTouchView.onTouch(this, event);
        return ret;
    }

    /**
     * Applies the stored values to the children. The photo view is resized only when its size
     * differs, the titles layer is always rebuilt, the fold cover and strip are updated in place,
     * and the hollow view is refreshed only when needsHollowUpdate reports a change.
     */
    public void refreshLayout() {
        if (isLomoSizeChanged()) {
            updateLomoView();
        }
        // Rebuilding picks up every title setting at once: text, hints, sizes, colours, wings and
        // the subtitle switch.
        removeTitlesLayer();
        addTitlesLayer();
        // Requested after the new titles layer is added so that its size and margins are measured
        // in the next layout pass.
        requestLayout();
        updateFoldCover();
        updateFoldBottomSide();

        if (needsHollowUpdate()) {
            updateHollowView();
        }
        invalidate();
    }

    /**
     * Derives the pixel sizes from the screen width. With a 1080 px screen and no margins this
     * gives viewWidth 1080, viewHeight 1080 * 708 / 690 = 1108 and lomoOffsetX 1080 * 45 / 690 =
     * 70.
     */
    private void initSizes() {
        viewWidth = DisplayUtils.getScreenWidth() - marginLeft - marginRight;
        viewHeight = viewWidth * DEFAULT_HEIGHT / DEFAULT_WIDTH;
        lomoOffsetX = viewWidth * baseOffsetX / DEFAULT_WIDTH;

        // These setters run again now that viewWidth is known, turning every design-unit field
        // into pixels.
        setPhotoAreaWidth(photoAreaWidth);
        setPhotoAreaHeight(photoAreaHeight);
        setTitlesAreaHeight(titlesAreaHeight);
        setTitlesAreaWidth(titlesAreaWidth);
        setTitlesAreaY(titlesAreaY);
        setTitlesPaddingLR(titlesPaddingLR);
        setMainTitleTextSize(mainTitleTextSize);
        setSubTitleTextSize(subTitleTextSize);
        setMainTitleWingsSize(mainTitleWingsSize);
        setMainTitleWingsMargin(mainTitleWingsMargin);
        setSubTitleWingsSize(subTitleWingsSize);
        setSubTitleWingsMargin(subTitleWingsMargin);
        setTitlesGap(titlesGap);
        setTitlesAreaFramePadding(titlesAreaFramePadding);
        // Runs once before the first draw, when the view is attached and has layout params. It
        // removes itself first so it cannot fire again, then forces the params to the computed
        // size.
        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams params = getLayoutParams();
                        params.width = viewWidth;
                        params.height = viewHeight;
                        setLayoutParams(params);
                        // Returning false cancels this frame, so the first visible draw uses the
                        // new layout params.
                        return false;
                    }
                });
    }

    /**
     * 判断lomo view的尺寸有没有改变
     */
    private boolean isLomoSizeChanged() {
        // A one-pixel difference is tolerated to absorb rounding. Before the first layout,
        // getWidth and getHeight return 0, so any non-zero photo area counts as changed.
        return Math.abs(lomoTouchView.getWidth() - photoAreaWidthPx) > 1
                || Math.abs(lomoTouchView.getHeight() - photoAreaHeightPx) > 1;
    }

    /**
     * Added at index 0, so the photo is drawn beneath every other layer.
     */
    private void addLomoView() {
        lomoTouchView = new LomoTouchView(getContext());
        lomoTouchView.setBackgroundColor(photoAreaBgColor);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                photoAreaWidthPx, photoAreaHeightPx);
        params.addRule(isPhotoAreaCenter ? CENTER_IN_PARENT : ALIGN_PARENT_TOP);
        addView(lomoTouchView, 0, params);
    }

    private void updateLomoView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lomoTouchView
                .getLayoutParams();
        params.width = photoAreaWidthPx;
        params.height = photoAreaHeightPx;
        // Both placement rules are cleared before one is re-added, so switching between centred
        // and top-aligned never leaves both rules active.
        params.addRule(CENTER_IN_PARENT, 0);
        params.addRule(ALIGN_PARENT_TOP, 0);
        params.addRule(isPhotoAreaCenter ? CENTER_IN_PARENT : ALIGN_PARENT_TOP);
        lomoTouchView.setLayoutParams(params);
    }

    /**
     * Builds a horizontal row of left wing, main title text and right wing, and adds it to the
     * container with the given RelativeLayout rule and top margin.
     */
    private void addMainTitleLayout(RelativeLayout container, int position,
            int topMargin) {
        LinearLayout.LayoutParams wingParams;

        // Decides the wing colour: title wing colour when there is text, hint wing colour when it
        // is empty or null.
        boolean mainTitleUsed = !TextUtils.isEmpty(mainTitle);

        mainTitleLayout = new LinearLayout(getContext());
        mainTitleLayout.setBackgroundColor(titleLayoutBgColor);
        mainTitleLayout.setOrientation(LinearLayout.HORIZONTAL);

        mainTitleLeftWing = new View(getContext());
        // Each wing is a horizontal line mainTitleWingsSizePx wide and 0.5 dp tall, centred
        // vertically against the text.
        wingParams = new LinearLayout.LayoutParams(mainTitleWingsSizePx, DisplayUtils.dpToPx(0.5f));
        wingParams.gravity = Gravity.CENTER_VERTICAL;
        mainTitleLeftWing.setLayoutParams(wingParams);
        mainTitleLeftWing
                .setBackgroundColor(mainTitleUsed ? mainTitleWingsColor
                        : hintWingsColor);
        mainTitleLayout.addView(mainTitleLeftWing);

        mainTitleEditText = new CacheHintEditText(getContext());
        mainTitleEditText.setCacheHint(mainTitleHint);
        mainTitleEditText.setCacheText(mainTitle, true);
        // The text box is display only: with no cursor, disabled and not focusable, it never opens
        // for editing here, and taps on it are caught in dispatchTouchEvent instead.
        mainTitleEditText.setCursorVisible(false);
        mainTitleEditText.setEnabled(false);
        mainTitleEditText.setFocusable(false);
        mainTitleEditText.setHintTextColor(hintTextColor);
        mainTitleEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mainTitleTextSizePx);
        mainTitleEditText.setTextColor(mainTitleTextColor);
        mainTitleEditText.setBackgroundColor(mainTitleBgColor);
        // The horizontal padding is the gap between the text and each wing.
        mainTitleEditText.setPadding(mainTitleWingsMarginPx, 0,
                mainTitleWingsMarginPx, 0);
        mainTitleEditText.setGravity(Gravity.CENTER);
        mainTitleEditText.setSingleLine(true);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mainTitleLayout.addView(mainTitleEditText, lparams);

        mainTitleRightWing = new View(getContext());
        wingParams = new LinearLayout.LayoutParams(mainTitleWingsSizePx, DisplayUtils.dpToPx(0.5f));
        wingParams.gravity = Gravity.CENTER_VERTICAL;
        mainTitleRightWing.setLayoutParams(wingParams);
        mainTitleRightWing
                .setBackgroundColor(mainTitleUsed ? mainTitleWingsColor
                        : hintWingsColor);
        mainTitleLayout.addView(mainTitleRightWing);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // CENTER_HORIZONTAL together with a top margin is used for the two-line layout, and
        // CENTER_IN_PARENT with a 0 margin for a lone main title.
        params.addRule(position);
        params.topMargin = topMargin;
        container.addView(mainTitleLayout, params);
    }

    /**
     * Same structure as the main title row, but always horizontally centred and placed by its top
     * margin alone.
     */
    private void addSubTitleLayout(RelativeLayout container, int topMargin) {
        boolean subTitleUsed = !TextUtils.isEmpty(subTitle);

        subTitleLayout = new LinearLayout(getContext());
        subTitleLayout.setBackgroundColor(subTitleLayoutBgColor);
        subTitleLayout.setOrientation(LinearLayout.HORIZONTAL);

        subTitleWingLeft = new View(getContext());
        LinearLayout.LayoutParams wingParams = new LinearLayout.LayoutParams(
                subTitleWingsSizePx, DisplayUtils.dpToPx(0.5f));
        wingParams.gravity = Gravity.CENTER_VERTICAL;
        subTitleWingLeft.setLayoutParams(wingParams);
        subTitleWingLeft
                .setBackgroundColor(subTitleUsed ? subTitleWingsColor
                        : hintWingsColor);

        subTitleLayout.addView(subTitleWingLeft);

        subTitleEditText = new CacheHintEditText(getContext());
        subTitleEditText.setCacheHint(subTitleHint);
        subTitleEditText.setCacheText(subTitle, true);
        subTitleEditText.setBackgroundColor(subTitleBgColor);
        subTitleEditText.setFocusable(false);
        subTitleEditText.setEnabled(false);
        subTitleEditText.setHintTextColor(hintTextColor);
        subTitleEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                subTitleTextSizePx);
        subTitleEditText.setTextColor(subTitleTextColor);

        subTitleEditText.setPadding(subTitleWingsMarginPx, 0,
                subTitleWingsMarginPx, 0);
        subTitleEditText.setGravity(Gravity.CENTER);
        subTitleEditText.setSingleLine(true);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subTitleLayout.addView(subTitleEditText, lparams);

        subTitleWingRight = new View(getContext());
        wingParams = new LinearLayout.LayoutParams(subTitleWingsSizePx, DisplayUtils.dpToPx(0.5f));
        wingParams.gravity = Gravity.CENTER_VERTICAL;
        subTitleWingRight.setLayoutParams(wingParams);
        subTitleWingRight
                .setBackgroundColor(subTitleUsed ? subTitleWingsColor
                        : hintWingsColor);
        subTitleLayout.addView(subTitleWingRight);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        params.addRule(CENTER_HORIZONTAL);
        container.addView(subTitleLayout, params);
    }

    /**
     * Creates a new titles layer each time it is called; removeTitlesLayer must run first, or the
     * previous one stays in the hierarchy.
     */
    private void addTitlesLayer() {
        if (!showTitles) {
            Log.d(TAG, "not show titles layer");
            return;
        }
        titlesLayer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                titlesAreaWidthPx, titlesAreaHeightPx);
        // Positioned titlesAreaYPx from the top of the cover and centred horizontally.
        params.topMargin = titlesAreaYPx;
        params.addRule(CENTER_HORIZONTAL);

        // The resource must inflate to a LayerDrawable, or the cast that follows throws.
        if (titlesAreaBgResid > 0) {
            titlesLayer.setBackgroundResource(titlesAreaBgResid);
            LayerDrawable ld = (LayerDrawable) titlesLayer.getBackground();
            // For a two-layer drawable, the private mPaddingL field is read by reflection; any
            // failure is only logged, and the drawable is still set back as the background.
            if (ld.getNumberOfLayers() == 2) {
                try {
                    Field f = ld.getClass().getDeclaredField(
                            "mPaddingL");
                    f.setAccessible(true);
                    int[] obj = (int[]) f.get(ld);
                } catch (Exception e) {
                    Log.e(TAG, "error reflect LayerDrawable: " + e);
                }
                titlesLayer.setBackgroundDrawable(ld);

            }
        } else {
            titlesLayer.setBackgroundColor(titlesAreaBgColor);
        }
        // Only left and right padding is applied; the vertical placement of the titles comes from
        // their own top margins.
        titlesLayer.setPadding(titlesPaddingLRPx, 0, titlesPaddingLRPx, 0);

        // Centres the two lines and the gap as one block. With an area 200 px tall, text heights
        // of 40 and 28 and a 20 px gap, the main title gets top (200 - 40 - 28 - 20) / 2 = 56 and
        // the sub title gets 56 + 40 + 20 = 116.
        if (isShowSubTitle()) {
            int mainHeight = measureTextHeight(mainTitleTextSizePx);
            int subHeight = measureTextHeight(subTitleTextSizePx);
            int top = (titlesAreaHeightPx - mainHeight - subHeight - titlesGapPx) / 2;
            addMainTitleLayout(titlesLayer, CENTER_HORIZONTAL, top);
            top += mainHeight + titlesGapPx;
            addSubTitleLayout(titlesLayer, top);
        } else {
            addMainTitleLayout(titlesLayer, CENTER_IN_PARENT, 0);
        }

        // Index 2 puts the titles above the photo (0) and the hollow view (1) but below the strip
        // and fold cover, both on first build and after each rebuild.
        addView(titlesLayer, 2, params);
    }

    /**
     * Returns the full font extent, bottom minus top, for the default typeface at the given pixel
     * size, truncated to int; refreshLayout uses it to stack the title lines.
     */
    private int measureTextHeight(int textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int) (fontMetrics.bottom - fontMetrics.top);
    }

    /**
     * The field keeps the removed layer until addTitlesLayer replaces it.
     */
    private void removeTitlesLayer() {
        if (titlesLayer != null) {
            removeView(titlesLayer);
        }
    }

    /**
     * The strip spans the full width and is lomoOffsetX + 1 px tall, for example 70 + 1 = 71 px on
     * an inset cover 1080 px wide, or 1 px on a full cover where the offset is 0.
     */
    private void addFoldBottomSide() {
        final int height1 = lomoOffsetX + 1;
        if (isSlotVisible(foldBottomSideColor)) {
            foldBottomSideView = new View(getContext());
            foldBottomSideView.setBackgroundColor(foldBottomSideColor);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, height1);
            params.addRule(ALIGN_PARENT_BOTTOM);
            // Appended after the titles, so the strip sits above them and below the fold cover.
            addView(foldBottomSideView, getChildCount(), params);
        }
    }

    /**
     * Only the colour is refreshed; the strip's height was fixed when it was created.
     */
    private void updateFoldBottomSide() {
        foldBottomSideView.setBackgroundColor(foldBottomSideColor);
    }

    /**
     * Compares the stored hollow settings with what the hollow view currently holds. Scales are
     * compared with a 0.01 tolerance, and both scales divide by DEFAULT_WIDTH. With 690, a change
     * of 6 design units or fewer moves the scale by less than 0.01, so 600 to 606 is not detected
     * by the scale check.
     */
    private boolean needsHollowUpdate() {
        float hollowWidthScale = hollowWidth * 1f / DEFAULT_WIDTH;
        if (hollowType != hollowView.getHollowType()
                || (Math.abs(hollowWidthScale
                - hollowView.getHollowWidthScale()) >= 0.01)) {
            return true;
        } else {
            float hollowHeightScale = hollowHeight * 1f / DEFAULT_WIDTH;
            if (Math.abs(hollowHeightScale - hollowView.getHollowHeightScale()) >= 0.01) {
                return true;
            }
        }
        if (enableHollow != hollowView.getEnableHollow()) {
            return true;
        }
        // Resource id and colour are compared with the values recorded at the last push, and the
        // bitmap by reference, so a different Bitmap object with the same pixels still counts as a
        // change.
        if (hollowResId != appliedHollowResId || hollowLayerColor != appliedHollowLayerColor
                || hollowBitmap != appliedHollowBitmap) {
            return true;
        }
        return false;
    }

    /**
     * Creates the full-size hollow overlay at index 1, above the photo, with the current settings,
     * and records the values pushed so needsHollowUpdate can compare against them later.
     */
    private void addHollowView() {
        float hollowWidthScale = hollowWidth * 1f / DEFAULT_WIDTH;
        float hollowHeightScale = hollowHeight * 1f / DEFAULT_WIDTH;

        hollowView = new HollowView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        hollowView.setEnableHollow(enableHollow);
        hollowView
                .setHollowShape(hollowType, hollowWidthScale, hollowHeightScale);

        hollowView.setHollowResId(hollowResId);
        hollowView.setHollowLayerColor(hollowLayerColor);
        appliedHollowResId = hollowResId;
        appliedHollowLayerColor = hollowLayerColor;
        appliedHollowBitmap = hollowBitmap;
        // A null or recycled bitmap is recorded as applied but never passed to the hollow view.
        if (hollowBitmap != null && !hollowBitmap.isRecycled()) {
            hollowView.setHollowBitmap(hollowBitmap);
        }
        addView(hollowView, 1, params);
    }

    /**
     * Pushes every hollow setting to the existing view, records them as applied, and redraws it;
     * it does not change the view's size or position.
     */
    private void updateHollowView() {
        float hollowWidthScale = hollowWidth * 1f / DEFAULT_WIDTH;
        float hollowHeightScale = hollowHeight * 1f / DEFAULT_WIDTH;
        hollowView.setEnableHollow(enableHollow);
        hollowView
                .setHollowShape(hollowType, hollowWidthScale, hollowHeightScale);
        hollowView.setHollowLayerColor(hollowLayerColor);
        hollowView.setHollowResId(hollowResId);
        appliedHollowResId = hollowResId;
        appliedHollowLayerColor = hollowLayerColor;
        appliedHollowBitmap = hollowBitmap;
        if (hollowBitmap != null && !hollowBitmap.isRecycled()) {
            hollowView.setHollowBitmap(hollowBitmap);
        }
        hollowView.invalidate();
    }

    /**
     * Full-size image layer; with a resource id of 0 or less it stays empty until updateFoldCover
     * is given a valid id.
     */
    private void addFoldCover() {
        foldCoverImageView = new ImageView(getContext());
        foldCoverImageView.setBackgroundColor(0x00000000);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if (foldCoverResId > 0) {
            foldCoverImageView.setImageResource(foldCoverResId);
        }
        // Added last, the fold texture is the topmost layer, drawn over everything else.
        addView(foldCoverImageView, getChildCount(), params);
    }

    /**
     * An id of 0 or less clears the texture, so a template can remove the fold by setting it to 0.
     */
    private void updateFoldCover() {
        if (foldCoverResId <= 0) {
            foldCoverImageView.setImageDrawable(null);
        } else {
            foldCoverImageView.setImageResource(foldCoverResId);
        }
    }

    /**
     * Order matters. The sizes must exist before any child is built. The children are added as
     * photo, hollow, titles (when shown), fold bottom side, fold cover, which sets the drawing
     * order from the photo at the bottom to the fold cover on top.
     */
    private void init() {
        initSizes();

        addLomoView();

        addHollowView();

        addTitlesLayer();

        addFoldBottomSide();

        addFoldCover();

        // Runs after the children are built, so the debug colours appear only once the titles
        // layer is rebuilt by refreshLayout.
        initDebugColors();
    }

    /**
     * Only when the controller's static flag is set, gives each title layer a solid, distinct
     * background so the layout bounds can be seen.
     */
    private void initDebugColors() {
        if (PhbookCoverController.enabled) {
            titleLayoutBgColor = 0xff0000ff;
            mainTitleBgColor = 0xff000000;
            subTitleLayoutBgColor = 0xff00ff00;
            subTitleBgColor = 0xffffff00;
        }
    }

    /**
     * The titles layer must have been built, which requires showTitles to be true.
     */
    public void requestTitlesLayout() {
        titlesLayer.requestLayout();
    }

    public void setOriWidth(int width) {
        oriWidth = width;
    }

    public void setOriHeight(int height) {
        oriHeight = height;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * LomoTouchView is returned through its ImageViewTouch supertype.
     */
    public ImageViewTouch getTouchImage() {
        return lomoTouchView;
    }

    /**
     * 设置是否可以改变图片位置
     */
    public void setZoomable(boolean turnOn) {
        lomoTouchView.setZoomable(turnOn);
    }

    /**
     * 设置是否可以缩放
     */
    public void setEnableScale(boolean isEnable) {
        lomoTouchView.setEnableScale(isEnable);
    }

    /**
     * Delegates to the photo view; the flags are passed through unchanged.
     */
    public void setImage(Drawable bitmap, boolean resultBitmap, boolean restoreOldBitmap) {
        lomoTouchView.setDrawable(bitmap, resultBitmap, restoreOldBitmap);
    }

    public void setLomoWidth(int width) {
        lomoTouchView.setEditWidth(width);
    }

    public void setLomoHeight(int height) {
        lomoTouchView.setEditHeight(height);
    }

    public void setMinLomoWidth(int width) {
        lomoTouchView.setMinEditWidth(width);
    }

    public void setMinLomoHeight(int height) {
        lomoTouchView.setMinEditHeight(height);
    }

    /**
     * Goes straight to the photo view, so unlike the stored settings it takes effect without
     * refreshLayout.
     */
    public void setLastCropMatrix(float[] mt) {
        lomoTouchView.setLastCropMatrix(mt);
    }

    /**
     * Returns a fresh array of the photo view's current 3 x 3 image matrix in the order used by
     * Matrix.getValues.
     */
    public float[] getImageViewMatrixValues() {
        float[] f = new float[9];
        lomoTouchView.getImageViewMatrix().getValues(f);
        return f;
    }

    /**
     * Returns a new array of viewWidth and viewHeight as computed in initSizes.
     */
    public int[] getViewSize() {
        int[] aa = new int[2];
        aa[0] = viewWidth;
        aa[1] = viewHeight;
        return aa;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch x and y are taken in this view's coordinates, which is why the title rects are
        // converted below before any comparison.
        int actionEvent = (int) ev.getX();
        int buttonY = (int) ev.getY();

        // Rects for views that do not exist stay empty at 0,0,0,0, so their offsets add nothing.
        final Rect bounds0 = new Rect();
        final Rect bounds1 = new Rect();
        final Rect bounds2 = new Rect();
        final Rect bounds3 = new Rect();
        final Rect bounds4 = new Rect();

        // titlesLayer is null when titles are not shown.
        if (titlesLayer != null)
            titlesLayer.getHitRect(bounds0);
        if (mainTitleLayout != null)
            mainTitleLayout.getHitRect(bounds3);
        if (subTitleLayout != null)
            subTitleLayout.getHitRect(bounds4);

        if (mainTitleEditText != null) {
            mainTitleEditText.getHitRect(bounds1);
        }

        if (subTitleEditText != null) {
            subTitleEditText.getHitRect(bounds2);
        }

        // 转换为本View坐标
        bounds1.offset(bounds3.left, bounds3.top);
        // Each text box's hit rect is relative to its row, the row's rect is relative to the
        // titles layer, and the layer's rect is relative to this view. A box at 100,5,300,45 in a
        // row at 40,56 in a layer at 70,300 becomes 210,361,410,401.
        bounds1.offset(bounds0.left, bounds0.top);

        bounds2.offset(bounds4.left, bounds4.top);
        bounds2.offset(bounds0.left, bounds0.top);

        // Only the lifting of a finger is checked; DOWN and MOVE events always continue to the
        // children and onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_UP) {

            // Each rect is widened by 20 px on every side so that taps just outside the text still
            // count, for example 210,361,410,401 becomes 190,341,430,421.
            final Rect buttonBounds = inflateRect(bounds1, 20);
            final Rect buttonBounds2 = inflateRect(bounds2, 20);

            // As written, this matches when both text boxes exist and the point falls in the
            // widened main rect, or whenever the point falls in the widened sub title rect; a
            // match calls the listener and consumes the event.
            if (mainTitleEditText != null
                    && subTitleEditText != null
                    && buttonBounds.contains(actionEvent, buttonY)
                    || buttonBounds2.contains(actionEvent, buttonY)) {

                titleClickListener.onClick(null);
                return true;
            } else if (mainTitleEditText != null && subTitleEditText == null) {
                if (buttonBounds.contains(actionEvent, buttonY)) {
                    titleClickListener.onClick(null);
                    return true;
                }
            }
        }

        // Anything not taken as a title tap goes through the normal dispatch to the children and
        // then to onTouchEvent.
        return super.dispatchTouchEvent(ev);

    }

    /**
     * Works on a copy, so the caller's rect is not changed; i is added outward on all four sides.
     */
    private Rect inflateRect(Rect rect, int i) {
        Rect rect1 = new Rect(rect);
        rect1.left -= i;
        rect1.top -= i;
        rect1.right += i;
        rect1.bottom += i;
        return rect1;
    }
}
