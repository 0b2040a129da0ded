/*
 * Holds the layout settings of a photobook cover template and renders a cover bitmap from the
 * image and matrix shown in an ImageViewTouch. Sizes are kept in units of a layout that is
 * PhBookCoverView.DEFAULT_WIDTH wide, and measureRealSize converts them by the ratio of the output
 * width to that width. Setters return this so build(), which the constructor calls, can chain
 * them. makeCover either redraws the image scaled to the whole bitmap, or maps it into a photo
 * area. In that second case it then cuts a hollow window into an overlay layer, draws the titles
 * with side lines ("wings") and paints a fold strip.
 */
package com.quarorix.in.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;

import com.quarorix.in.R;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.controller.PhbookCoverController;
import com.quarorix.in.slideview.ImageViewTouch;
import com.quarorix.in.view.PhBookCoverView;

import java.io.Serializable;

public class PhbcTemplate implements Serializable {

	private static final long serialVersionUID = 78374343432342342L;

	/**
	 * Upper-case sizes are in default-width units, and makeCover scales each one by maxWidth /
	 * DEFAULT_WIDTH. The colours are read from application resources while the fields initialise,
	 * so the application instance must exist before a template is created. The wing and subtitle
	 * colours start equal to mainTitleTextColor. hollowType 1 cuts a rectangle and 2 a circle.
	 * hollowLayerColor -1 is opaque white as an ARGB int.
	 */
	protected int thumbResid, index,
			mainTitleTextColor = QuarorixInApplication.getInstance().getColor(R.color.lofterin_normal_textcolor),
			mainTitleWingsColor = mainTitleTextColor, subTitleWingsColor = mainTitleTextColor,
			subTitleTextColor = mainTitleTextColor, foldBottomSideColor = 0,
			foldCoverResId, HOLLOW_WIDTH, HOLLOW_HEIGHT,
			hollowResId, hollowType = 1, hollowLayerColor = -1,
			PHOTO_AREA_WIDTH, PHOTO_AREA_HEIGHT,
			MAIN_TITLE_TEXT_SIZE = 25, MAIN_TITLE_WINGS_MARGIN, MAIN_TITLE_WINGS_SIZE,
			TITLES_PADDING_LR, TITLES_GAP, TITLES_AREA_FRAME_PADDING,
			titlesAreaBgResid, titlesAreaBgColor, TITLES_AREA_WIDTH, TITLES_AREA_HEIGHT,
			TITLES_AREA_Y, SUB_TITLE_TEXT_SIZE = 17, SUB_TITLE_WINGS_SIZE, SUB_TITLE_WINGS_MARGIN;
	/**
	 * isPhotoAreaCenter starts true, so the photo area is centred unless a template turns it off.
	 */
	protected boolean makeCenterImage, enableHollow, isPhotoAreaCenter = true, isShowTitles, isShowSubTitle;
	/**
	 * Only stored and returned; makeCover reads the live view matrix instead.
	 */
	protected float[] matrixValues;
	/**
	 * mainTitle and subTitle start empty, so the has*Title checks return false until a title is
	 * set.
	 */
	protected String mainTitleHint = "照片书主标题", subTitleHint = "照片书副标题", mainTitle = "",
			subTitle = "";
	/**
	 * The constructor may replace this hint colour, and hintWingsColor copies it only at field
	 * initialisation.
	 */
	protected int hintTextColor = QuarorixInApplication.getInstance().getColor(R.color.lofterin_normal_text_font);
	protected int hintWingsColor = hintTextColor;

	// 子类自行实现
	public void build() {
		
	}

	// 页索引传递给模板对象
	public PhbcTemplate setIndex(int index) {
		// makeCover reads index in the main-title-only case: on index 1 an empty title still gets
		// its background box.
		this.index = index;
		return this;
	}

	public int getIndex() {
		return index;
	}

	public void setLastCropMatrix(float[] matrixValues) {
		// The caller's array reference is kept as it is, so later writes to that array show
		// through the getter.
		this.matrixValues = matrixValues;
	}

	public float[] getLastCropMatrix() {
		return matrixValues;
	}

	public void setFoldCoverResId(int resid) {
		this.foldCoverResId = resid;
	}

	public int getFoldCoverResId() {
		return foldCoverResId;
	}

	public void setMakeCenterImage(boolean bool) {
		// When true, makeCover uses its first branch, which skips the photo area, hollow, titles
		// and fold strip.
		this.makeCenterImage = bool;
	}

	public boolean isMakeCenterImage() {
		return makeCenterImage;
	}

	public PhbcTemplate setThumbResid(int thumbId) {
		thumbResid = thumbId;
		return this;
	}

	public PhbcTemplate setMainTitleTextColor(int color) {
		this.mainTitleTextColor = color;
		return this;
	}

	public int getMainTitleTextColor() {
		return mainTitleTextColor;
	}

	public PhbcTemplate setSubTitleTextColor(int color) {
		this.subTitleTextColor = color;
		return this;
	}

	public int getSubTitleTextColor() {
		return subTitleTextColor;
	}

	public PhbcTemplate setHollowWidth(int width) {
		// Both hollow dimensions are scaled by the width ratio in makeCover, so the window keeps
		// its aspect ratio.
		HOLLOW_WIDTH = width;
		return this;
	}

	public int getHollowWidth() {
		return HOLLOW_WIDTH;
	}

	public PhbcTemplate setHollowHeight(int height) {
		HOLLOW_HEIGHT = height;
		return this;
	}

	public int getHollowHeight() {
		return HOLLOW_HEIGHT;
	}

	public PhbcTemplate setHollowResId(int resid) {
		hollowResId = resid;
		return this;
	}

	public int getHollowResId() {
		return hollowResId;
	}

	public PhbcTemplate setHollowLayerColor(int color) {
		// The overlay layer is filled with this colour before the window is cut out of it.
		hollowLayerColor = color;
		return this;
	}

	public int getHollowLayerColor() {
		return hollowLayerColor;
	}

	public PhbcTemplate setHollowType(int type) {
		// 1 gives a rectangular window and 2 a circular one; any other positive value fills the
		// overlay with no window cut.
		hollowType = type;
		return this;
	}

	public int getHollowType() {
		return hollowType;
	}

	public PhbcTemplate setEnableHollow(boolean bool) {
		// The hollow is drawn only when this is true and HOLLOW_WIDTH * HOLLOW_HEIGHT * hollowType
		// is positive.
		enableHollow = bool;
		return this;
	}

	public boolean getEnableHollow() {
		return enableHollow;
	}

	public PhbcTemplate setPhotoAreaWidth(int width) {
		PHOTO_AREA_WIDTH = width;
		return this;
	}

	public int getPhotoAreaWidth() {
		return PHOTO_AREA_WIDTH;
	}

	public PhbcTemplate setPhotoAreaHeight(int height) {
		PHOTO_AREA_HEIGHT = height;
		return this;
	}

	public PhbcTemplate setIsPhotoAreaCenter(boolean bool) {
		// false pins the photo area to the top-left corner instead of centring it in the bitmap.
		isPhotoAreaCenter = bool;
		return this;
	}

	public boolean getIsPhotoAreaCenter() {
		return isPhotoAreaCenter;
	}

	public int getPhotoAreaHeight() {
		return PHOTO_AREA_HEIGHT;
	}

	public int getMainTitleTextSize() {
		return MAIN_TITLE_TEXT_SIZE;
	}

	public PhbcTemplate setMainTitleTextSize(int px) {
		// Despite the parameter name, makeCover treats this as a default-width size and scales it
		// with measureRealSize.
		MAIN_TITLE_TEXT_SIZE = px;
		return this;
	}

	public PhbcTemplate setMainTitleWingsSize(int px) {
		MAIN_TITLE_WINGS_SIZE = px;
		return this;
	}

	public int getMainTitleWingsSize() {
		return MAIN_TITLE_WINGS_SIZE;
	}

	public PhbcTemplate setMainTitleWingsMargin(int px) {
		MAIN_TITLE_WINGS_MARGIN = px;
		return this;
	}

	public int getMainTitleWingsMargin() {
		return MAIN_TITLE_WINGS_MARGIN;
	}

	public PhbcTemplate setMainTitleWingsColor(int color) {
		this.mainTitleWingsColor = color;
		return this;
	}

	public int getMainTitleWingsColor() {
		return mainTitleWingsColor;
	}
	
	/**
	 * No setter changes this; only the constructor may override it.
	 */
	public int getHintWingsColor() {
		return hintWingsColor;
	}

	public int getSubTitleTextSize() {
		return SUB_TITLE_TEXT_SIZE;
	}

	public PhbcTemplate setSubTitleTextSize(int px) {
		SUB_TITLE_TEXT_SIZE = px;
		return this;
	}

	public PhbcTemplate setIsShowSubTitle(boolean bool) {
		// The subtitle only shows together with isShowTitles; with both on, makeCover requires
		// both titles to be non-empty.
		isShowSubTitle = bool;
		return this;
	}

	public PhbcTemplate setIsShowTitles(boolean bool) {
		this.isShowTitles = bool;
		return this;
	}
	
	public boolean getIsShowTitles() {
		return isShowTitles;
	}

	public boolean getIsShowSubTitle() {
		return isShowSubTitle;
	}

	public int getSubTitleWingsSize() {
		return SUB_TITLE_WINGS_SIZE;
	}

	public PhbcTemplate setSubTitleWingsSize(int px) {
		SUB_TITLE_WINGS_SIZE = px;
		return this;
	}

	public int getSubTitleWingsMargin() {
		return SUB_TITLE_WINGS_MARGIN;
	}

	public PhbcTemplate setSubTitleWingsMargin(int px) {
		SUB_TITLE_WINGS_MARGIN = px;
		return this;
	}

	public int getSubTitleWingsColor() {
		return subTitleWingsColor;
	}

	public PhbcTemplate setSubTitleWingsColor(int color) {
		this.subTitleWingsColor = color;
		return this;
	}

	public PhbcTemplate setTitlesPaddingLR(int px) {
		this.TITLES_PADDING_LR = px;
		return this;
	}

	public int getTitlesPaddingLR() {
		return TITLES_PADDING_LR;
	}

	public PhbcTemplate setTitlesGap(int px) {
		this.TITLES_GAP = px;
		return this;
	}

	public int getTitlesGap() {
		return TITLES_GAP;
	}

	public PhbcTemplate setTitlesAreaFramePadding(int px) {
		this.TITLES_AREA_FRAME_PADDING = px;
		return this;
	}

	public int getTItlesAreaFramePadding() {
		return TITLES_AREA_FRAME_PADDING;
	}

	public PhbcTemplate setTitlesAreaBgColor(int color) {
		this.titlesAreaBgColor = color;
		return this;
	}

	public PhbcTemplate setTitlesAreaBgResid(int resId) {
		this.titlesAreaBgResid = resId;
		return this;
	}

	public int getTitlesAreaBgResid() {
		return titlesAreaBgResid;
	}

	public int getTitlesAreaBgColor() {
		return titlesAreaBgColor;
	}

	public PhbcTemplate setTitlesAreaHeight(int px) {
		this.TITLES_AREA_HEIGHT = px;
		return this;
	}

	public int getTitlesAreaHeight() {
		return TITLES_AREA_HEIGHT;
	}

	public PhbcTemplate setTitlesAreaWidth(int px) {
		this.TITLES_AREA_WIDTH = px;
		return this;
	}

	public int getTitlesAreaWidth() {
		return TITLES_AREA_WIDTH;
	}

	public PhbcTemplate setTitlesAreaY(int px) {
		this.TITLES_AREA_Y = px;
		return this;
	}

	public int getTitlesAreaY() {
		return TITLES_AREA_Y;
	}

	public int getFoldBottomSideColor() {
		return foldBottomSideColor;
	}

	public PhbcTemplate setFoldBottomSideColor(int color) {
		this.foldBottomSideColor = color;
		return this;
	}

	public int getThumbResid() {
		return thumbResid;
	}

	public PhbcTemplate setMainTitle(String title) {
		mainTitle = title;
		return this;
	}

	public PhbcTemplate setSubTitle(String title) {
		this.subTitle = title;
		return this;
	}

	public String getMainTitle() {
		return mainTitle;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public boolean hasMainTitle() {
		// TextUtils.isEmpty counts both null and "" as empty, so a null title behaves as absent.
		return !TextUtils.isEmpty(mainTitle);
	}

	public boolean hasMainOrSubTitle() {
		return !TextUtils.isEmpty(mainTitle) || !TextUtils.isEmpty(subTitle);
	}

	public boolean hasMainAndSubTitle() {
		return !TextUtils.isEmpty(mainTitle) && !TextUtils.isEmpty(subTitle);
	}

	public PhbcTemplate setMainTitleHint(String hint) {
		this.mainTitleHint = hint;
		return this;
	}

	public String getTitleHintWithIndex(String title) {
		// In this class the argument comes back unchanged and index is ignored.
		return title;
	}

	public String getMainTitleHint() {
		return mainTitleHint;
	}

	public String getSubTitleHint() {
		return subTitleHint;
	}

	public PhbcTemplate setSubTitleHint(String hint) {
		this.subTitleHint = hint;
		return this;
	}

	public int getHintTextColor() {
		return hintTextColor;
	}

	public int getMaxMainTitleWidth() {
		// The width left for text after padding, wing and wing gap on both sides, in default
		// units. For example, width 300, padding 10, wing 20 and margin 5 give 300 - 35*2 = 230.
		return TITLES_AREA_WIDTH -
				(TITLES_PADDING_LR + MAIN_TITLE_WINGS_SIZE + MAIN_TITLE_WINGS_MARGIN) * 2;
	}

	public int getMaxSubTitleWidth() {
		int maxWidth = TITLES_AREA_WIDTH -
				(TITLES_PADDING_LR + SUB_TITLE_WINGS_SIZE + SUB_TITLE_WINGS_MARGIN) * 2;
		return maxWidth;
	}

	/**
	 * build() runs first, so when PhbookCoverController.enabled is set the red colours below
	 * override any hint or wing colours it chose. Being called from this constructor, a subclass
	 * override of build() runs before that subclass's own field initialisers.
	 */
	public PhbcTemplate() {
		build();
		if (PhbookCoverController.enabled) {
			hintTextColor = 0xffff0000;
			mainTitleWingsColor = 0xffff0000;
			subTitleWingsColor = 0xffff0000;
		}
	}

	public Bitmap makeCover(int maxWidth, int maxHeight, ImageViewTouch inner) throws Exception {
		// Negative sizes pass this check, but Bitmap.createBitmap rejects a width or height of
		// zero or less.
		if (maxWidth == 0 || maxHeight == 0 || inner == null) {
			throw new IllegalArgumentException("makeBitmap");
		}

		int defaultW = PhBookCoverView.DEFAULT_WIDTH,
				defaultH = PhBookCoverView.DEFAULT_HEIGHT, defaultPadding = PhBookCoverView.baseOffsetX;

		// ----------- 使用imageview matrix -----------------------
		Bitmap b = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
		// The draw filter turns on anti-aliasing and bitmap filtering for every later draw on this
		// canvas.
		Canvas canvas = new Canvas(b);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// For a view matrix with only scale and translation, the steps below give the view mapping
		// followed by a scale of bitmap/view size. For example, s=2, view scale 1.5 and tx 40 send
		// x=100 to 2*(150+40)=380, matching the on-screen 190 doubled.
		if (makeCenterImage) {
			Matrix calculate = new Matrix();
			float[] matrixNums = new float[9];
			Matrix m0 = inner.getImageViewMatrix();
			m0.getValues(matrixNums);
			float currentX0 = matrixNums[Matrix.MTRANS_X];
			float currentY0 = matrixNums[Matrix.MTRANS_Y];
			float resizeTimes_w1 = maxWidth * 1.0f / inner.getWidth();
			float resizeTimes_h1 = maxHeight * 1.0f / inner.getHeight();
			calculate.postScale(resizeTimes_w1, resizeTimes_h1);
			calculate.postConcat(m0);

			calculate.postTranslate(-currentX0, -currentY0);
			calculate.postTranslate(currentX0 * resizeTimes_w1, currentY0 * resizeTimes_h1);

			canvas.drawBitmap(inner.getOriginBitmap(), calculate, null);
		} else {

			// 画好原图后，再做滤镜，根据模板的形状设计成透明
			int photoAreaWidth = measureRealSize(PHOTO_AREA_WIDTH, maxWidth);
			// The height is also scaled by maxWidth, as is every reference size, so the photo area
			// keeps its reference aspect ratio.
			int photoAreaHeight = measureRealSize(PHOTO_AREA_HEIGHT, maxWidth);

			float[] matrixNums = new float[9];
			Matrix m0 = inner.getImageViewMatrix();
			m0.getValues(matrixNums);
			float currentX0 = matrixNums[Matrix.MTRANS_X];
			float currentY0 = matrixNums[Matrix.MTRANS_Y];

			// 按照片区域与控件尺寸的比例缩放
			Matrix calculate = new Matrix();
			// The same composition as the centred branch, but it scales the view mapping to the
			// photo area size rather than to the whole bitmap.
			float resizeTimes_w1 = photoAreaWidth * 1.0f / inner.getWidth();
			float resizeTimes_h1 = photoAreaHeight * 1.0f / inner.getHeight();
			calculate.postScale(resizeTimes_w1, resizeTimes_h1);

			// 缩放照片max轮廓到照片区域max轮廓
			calculate.postConcat(m0);
			calculate.postTranslate(-currentX0, -currentY0);
			calculate.postTranslate(currentX0 * resizeTimes_w1, currentY0 * resizeTimes_h1);

			// 再将bitmap 放置到 相框position位置
			int transWidth = (maxWidth - photoAreaWidth) / 2;
			int transHeight = (maxHeight - photoAreaHeight) / 2;
			if (!isPhotoAreaCenter) {
				transWidth = 0;
				transHeight = 0;
			}
			calculate.postTranslate(transWidth, transHeight);

			// 先画原图
			canvas.drawBitmap(inner.getOriginBitmap(), calculate, null);

			// 绘制照片透镜滤镜
			if (enableHollow && HOLLOW_WIDTH * HOLLOW_HEIGHT * hollowType > 0) {
				// The offscreen layer keeps the SRC_OUT cuts confined to the overlay. Without it,
				// the cut would clear photo pixels, not reveal them. restoreToCount composites the
				// layer over the photo.
				int count = canvas.saveLayer(0, 0, maxWidth, maxHeight, null, Canvas.ALL_SAVE_FLAG);

				// Example: HOLLOW_WIDTH 200 on a bitmap twice the default width gives realWidth
				// 400.
				int realWidth = HOLLOW_WIDTH * maxWidth / defaultW, realHeight = HOLLOW_HEIGHT * maxWidth
						/ defaultW;
				canvas.drawRect(0, 0, maxWidth, maxHeight, getFillPaint(hollowLayerColor));
				Paint filterPaint = getFillPaint(hollowLayerColor);
				// SRC_OUT keeps source alpha times (1 - destination alpha). Over the opaque
				// overlay, the shape therefore becomes fully transparent and the photo shows
				// through.
				filterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
				switch (hollowType) {
				case 1:
					int left = (maxWidth - realWidth) / 2;
					int top = (maxHeight - realHeight) / 2;
					canvas.drawRect(left, top, left + realWidth, top + realHeight, filterPaint);
					break;
				case 2:
					// The circle's diameter is realWidth. realHeight only moves its centre,
					// through _top.
					int _radius = realWidth / 2;
					int _left = (maxWidth - realWidth) / 2;
					int _top = (maxHeight - realHeight) / 2;
					canvas.drawCircle(_left + _radius, _top + _radius, _radius, filterPaint);
					break;
				}
				// 画镂空图片，并把框再次挖空
				if (hollowResId > 0) {
					Bitmap hollowBitmap = BitmapFactory.decodeResource(QuarorixInApplication.getInstance()
							.getApplication().getResources(), hollowResId);
					Matrix matrix = new Matrix();
					float sx = maxWidth * 1.0f / hollowBitmap.getWidth(), xy = maxHeight * 1.0f
							/ hollowBitmap.getHeight();
					matrix.postScale(sx, xy);
					canvas.drawBitmap(hollowBitmap, matrix, null);

					// 滤镜再覆盖一次
					int left0 = (maxWidth - realWidth) / 2;
					int top0 = (maxHeight - realHeight) / 2;
					// This second cut is a circle for type 2 and a centred rectangle otherwise.
					if (hollowType == 2) {
						// The same circle as case 2: the centre y uses realWidth / 2 below top0.
						canvas.drawCircle(left0 + realWidth / 2, top0 + realWidth / 2, realWidth / 2, filterPaint);
					} else {
						canvas.drawRect(left0, top0, left0 + realWidth, top0 + realHeight, filterPaint);
					}
				}
				// Restoring to count pops the layer even if more saves were made after it.
				canvas.restoreToCount(count);
			}

			// With both titles enabled, nothing is drawn unless both texts are non-empty.
			if (isShowTitles && isShowSubTitle) {
				// 主副标题都有时才绘制
				if (!TextUtils.isEmpty(mainTitle) && !TextUtils.isEmpty(subTitle)) {
					drawTitlesAreaBgRect(maxWidth, canvas);
					
					// paddingLeft is half the leftover reference width, scaled, so the title area
					// is centred horizontally.
					int titlesAreaHeight = measureRealSize(TITLES_AREA_HEIGHT, maxWidth),
							mainTitleTextSize = measureRealSize(MAIN_TITLE_TEXT_SIZE, maxWidth),
							subTitleTextSize = measureRealSize(SUB_TITLE_TEXT_SIZE, maxWidth),
							titlesGap = measureRealSize(TITLES_GAP, maxWidth),
							paddingLeft = measureRealSize((defaultW - TITLES_AREA_WIDTH) / 2, maxWidth),
							paddingTopPx = measureRealSize(TITLES_AREA_Y, maxWidth);

					// Splits the spare height evenly above and below the title block. For example,
					// area 100, text heights 30 and 20 and gap 10 give (100-30-20-10)/2 = 20.
					int paddingTopInTextArea = (titlesAreaHeight - measureTextHeight(mainTitleTextSize)
							- measureTextHeight(subTitleTextSize) - titlesGap)
							/ 2;
					// x is the right edge of the title area, shared by both title rectangles.
					int x = paddingLeft + measureRealSize(TITLES_AREA_WIDTH, maxWidth);

					// 主标题范围
					int mainTitleY = paddingTopPx + paddingTopInTextArea;
					int mainTitleYBottom = mainTitleY + measureTextHeight(mainTitleTextSize);
					Rect mainTitleRect = new Rect(paddingLeft, mainTitleY, x, mainTitleYBottom);

					// 副标题范围
					int subTitleY = mainTitleYBottom + titlesGap;
					int subTitleYBottom = subTitleY + measureTextHeight(subTitleTextSize);
					Rect subTitleRect = new Rect(paddingLeft, subTitleY, x, subTitleYBottom);

					// 主标题
					drawTextInCenterRect(mainTitle, mainTitleTextSize, mainTitleTextColor,
							mainTitleRect, canvas);

					// 副标题
					drawTextInCenterRect(subTitle, subTitleTextSize, subTitleTextColor,
							subTitleRect, canvas);

					// 左右两边翅膀
					drawTextWings(measureRealSize(MAIN_TITLE_WINGS_SIZE, maxWidth),
							measureRealSize(MAIN_TITLE_WINGS_MARGIN, maxWidth), mainTitleWingsColor,
							measureRealSize(MAIN_TITLE_TEXT_SIZE, maxWidth), mainTitle, maxWidth,
							mainTitleRect, canvas);
					// Wings sit at each rectangle's vertical middle, placed around the text width
					// centred on the bitmap's horizontal middle.
					drawTextWings(measureRealSize(SUB_TITLE_WINGS_SIZE, maxWidth),
							measureRealSize(SUB_TITLE_WINGS_MARGIN, maxWidth), subTitleWingsColor,
							measureRealSize(SUB_TITLE_TEXT_SIZE, maxWidth), subTitle, maxWidth,
							subTitleRect, canvas);
				}
			} else if(isShowTitles && !isShowSubTitle) {
				// 只显示主标题
				if (TextUtils.isEmpty(mainTitle) && index == 1) {
					// On index 1 an empty title still shows its background box, without text or
					// wings.
					drawTitlesAreaBgRect(maxWidth, canvas);
				} else if (!TextUtils.isEmpty(mainTitle)) {
					// The whole title area rectangle serves as the centring box for the single
					// title.
					Rect r = drawTitlesAreaBgRect(maxWidth, canvas);
					drawTextInCenterRect(mainTitle, measureRealSize(MAIN_TITLE_TEXT_SIZE, maxWidth),
							mainTitleTextColor, r, canvas);
					// 左右两边翅膀
					drawTextWings(measureRealSize(MAIN_TITLE_WINGS_SIZE, maxWidth),
							measureRealSize(MAIN_TITLE_WINGS_MARGIN, maxWidth), mainTitleWingsColor,
							measureRealSize(MAIN_TITLE_TEXT_SIZE, maxWidth), mainTitle, maxWidth, r, canvas);
				}
			}
			// 折叠处底色
			if (foldBottomSideColor != 0) {
				// The fold strip runs from the scaled (DEFAULT_HEIGHT - baseOffsetX) down to the
				// bottom. A colour of 0 skips it.
				int planeHeight = measureRealSize(defaultH - defaultPadding, maxWidth);
				Rect r2 = new Rect(0, planeHeight, maxWidth, maxHeight);
				canvas.drawRect(r2, getFillPaint(foldBottomSideColor));
			}
		}

		return b;
	}

	// -------------- something comman method --------------------

	private Rect getTitlesAreaRect(int maxWidth) {
		int dw = PhBookCoverView.DEFAULT_WIDTH;
		// Integer maths, multiplying before dividing. If dw were 400, maxWidth 800 and width 300,
		// then x=100*800/2/400=100 and right=600+100=700.
		int x = (dw - TITLES_AREA_WIDTH) * maxWidth / 2 / dw, y = this.TITLES_AREA_Y * maxWidth / dw, w = this.TITLES_AREA_WIDTH
				* maxWidth / dw + x, h = this.TITLES_AREA_HEIGHT * maxWidth / dw + y;
		return new Rect(x, y, w, h);
	}

	private Rect getTitlesAreaFrameRect(int maxWidth) {
		int dw = PhBookCoverView.DEFAULT_WIDTH;
		// The frame is inset by TITLES_AREA_FRAME_PADDING on every side in reference units before
		// being scaled like the area.
		int real_width = TITLES_AREA_WIDTH - TITLES_AREA_FRAME_PADDING * 2, real_height = TITLES_AREA_HEIGHT - TITLES_AREA_FRAME_PADDING
				* 2, frameY = TITLES_AREA_Y + TITLES_AREA_FRAME_PADDING;
		int x = (dw - real_width) * maxWidth / 2 / dw, y = frameY * maxWidth / dw, w = real_width
				* maxWidth / dw + x, h = real_height * maxWidth / dw + y;
		return new Rect(x, y, w, h);
	}

	private Paint getStrokePaint(int color) {
		// The stroke width of 2 is in output pixels and is not scaled with the bitmap.
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2);
		return p;
	}

	private Paint getFillPaint(int color) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		return p;
	}

	private static Paint getTxtPaint(int textSize, int color) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 设置字体宽度
		p.setStrokeWidth(4);
		// 画笔字体大小
		p.setTextSize(textSize);
		// 画笔颜色
		p.setColor(color);
		// 从中间向两边绘制，不需要再次计算文字
		p.setTextAlign(Paint.Align.CENTER);
		return p;
	}

	private Paint getLinePaint(int color) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setStrokeWidth(2);
		return p;
	}

	public static int measureTextHeight(int textSize) {
		Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		txtPaint.setTextSize(textSize);
		txtPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = txtPaint.getFontMetrics();
		// The full font extent from top to bottom, truncated to int, independent of any actual
		// text.
		return (int) (fm.bottom - fm.top);
	}

	public static int measureTextWidth(String text, int textSize) {
		// Only the width matters here, so the colour is arbitrary.
		Paint p = getTxtPaint(textSize, 0xffffffff);
		float width = p.measureText(text);
		return (int) width;
	}

	private void drawTextInCenterRect(String text, int px, int color, Rect centerRect,
			Canvas canvas) {
		Paint txtPaint = getTxtPaint(px, color);
		Paint.FontMetrics fm = txtPaint.getFontMetrics();
		// Places the middle of the font box on the rectangle's middle. For example, top 100,
		// bottom 140, fm.top -30 and fm.bottom 10 give baseline (240+20)/2 = 130.
		int Y = (int) ((centerRect.bottom + centerRect.top - fm.bottom - fm.top) / 2);
		int X = centerRect.centerX();
		canvas.drawText(text, X, Y, txtPaint);
	}

	// 实际在bitmap上的尺寸
	private int measureRealSize(int sizeOnDefaultScreen, int realWidth) {
		// Multiplies before dividing to limit truncation. For example, size 25 with output width
		// three times DEFAULT_WIDTH gives 75.
		return realWidth * sizeOnDefaultScreen / PhBookCoverView.DEFAULT_WIDTH;
	}

	private Rect drawTitlesAreaBgRect(int maxWidth, Canvas canvas) {
		Rect r0 = getTitlesAreaRect(maxWidth);
		canvas.drawRect(r0, getFillPaint(titlesAreaBgColor));
		// The resource id acts only as a switch here: a stroked frame in the main title colour is
		// drawn inside the area.
		if (titlesAreaBgResid > 0) {
			canvas.drawRect(getTitlesAreaFrameRect(maxWidth), getStrokePaint(mainTitleTextColor));
		}
		return r0;
	}

	private void drawTextWings(int wingsSize, int wingsInterval, int wingsColor, int px, String text,
			int maxWidth, Rect centerRect, Canvas canvas) {
		int textWidth = measureTextWidth(text, px);
		// Example: maxWidth 1000, text 200, gap 10 and wing 40 give a left wing from x 350 to 390.
		int startX = maxWidth / 2 - textWidth / 2 - wingsInterval - wingsSize;
		int startY = centerRect.top + centerRect.height() / 2;

		Paint linePaint = getLinePaint(wingsColor);
		// 左侧
		canvas.drawLine(startX, startY, startX + wingsSize, startY, linePaint);

		// 右侧
		int startX2 = maxWidth / 2 + textWidth / 2 + wingsInterval;
		// Mirrors the left wing: it starts the same gap to the right of the text's right edge.
		canvas.drawLine(startX2, startY, startX2 + wingsSize, startY, linePaint);
	}
}
