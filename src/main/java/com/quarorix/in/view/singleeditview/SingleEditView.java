/*
 * Lays out an editable image over a background image. The constructor records the source size,
 * padding and placement ratios and picks a BaseEditor for the edit type. On the first pre-draw,
 * the view fixes its own size, scales the source to fit, and lets the helper build its child views
 * and load the image. The helper then drives the touch view through the setters here. Every touch
 * on this view is forwarded to the touch view, which exists only after buildEditView has run.
 */
package com.quarorix.in.view.singleeditview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarorix.in.R;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.slideview.ImageViewTouch;
import com.quarorix.in.slideview.TshirtTouchView;
import com.quarorix.in.view.EditCenterLineView;

@SuppressWarnings("unchecked")
public class SingleEditView extends RelativeLayout {

	RelativeLayout container;

	ImageViewTouch touchView;
	ImageView gridView;
	EditCenterLineView centerLine;

	ImageView bgImage;

	protected int bgWidth;
	protected int bgHeight;

	/**
	 * Scale from source units to pixels, set by computeLayout and also applied to the padding and
	 * to EDIT_MARGIN.
	 */
	float scale;
	/**
	 * Margins in the order left, top, right, bottom, which is the order setMargins takes.
	 */
	protected int[] imgMargins;

	/**
	 * Source padding scaled to pixels, in the same left, top, right, bottom order as imgMargins.
	 */
	protected int[] editPadding;

	BaseEditor editHelper;

	public RelativeLayout.LayoutParams normalParams;
	public RelativeLayout.LayoutParams tshirtParams;
	private Bitmap bgBitmap;
	private int[] sourcePadding;
	private int sourceHeight;
	private int sourceWidth;
	private float widthRatio;
	private float heightRatio;
	private float topRatio;

	/**
	 * Source-unit offset that computeTshirtLayout scales and uses to shift the T-shirt edit area
	 * down.
	 */
	private static final float EDIT_MARGIN = 87;
	private boolean touched;
	private boolean borderEnabled = true;
	private boolean lineEnabled = true;
	EditConfig config;

	public SingleEditView(Context context, QuarorixGalleryItem item, EditConfig config) {
		super(context);
		this.config = config;
		// sourceWidth holds the config height and sourceHeight the config width. computeLayout
		// pairs them this way, dividing maxHeight by sourceWidth and maxWidth by sourceHeight.
		sourceWidth = config.height;
		sourceHeight = config.width;
		sourcePadding = config.margins;
		topRatio = config.topRatio;
		heightRatio = config.heightRatio;
		widthRatio = config.widthRatio;
		bgImage = new ImageView(getContext());
		// Picks one of four helper types from the config; any other edit type throws.
		editHelper = createHelper(config, item);
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removing the listener first makes the setup run only once, on the first draw
				// after the view has a size.
				getViewTreeObserver().removeOnPreDrawListener(this);
				// Pins the measured size as explicit layout params before computeLayout reads it.
				applyLayoutSize(getWidth(), getHeight());
				computeLayout(getMeasuredHeight(), getMeasuredWidth());
				// prepareView must come after computeLayout. The calendar helper, for instance,
				// calls computeTshirtLayout and addBgImage, which read imgMargins, editPadding and
				// the background size.
				editHelper.prepareView();
				editHelper.reload();
				// Returning false cancels this draw pass, so the first frame is drawn after the
				// child views have been added.
				return false;
			}
		});
	}

	public SingleEditView(Context context, BaseEditor.EditType type, QuarorixGalleryItem item,
			Bitmap bmp, int bgImgHeight, int bgImgWidth, int[] padding, float topRatio2, float heightRatio2, float widthRatio2) {
		super(context);
		sourceWidth = bgImgWidth;
		sourceHeight = bgImgHeight;
		sourcePadding = padding;
		topRatio = topRatio2;
		heightRatio = heightRatio2;
		widthRatio = widthRatio2;
		bgBitmap = bmp;
		editHelper = createHelperByType(type,item);
		bgImage = new ImageView(getContext());
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				applyLayoutSize(getWidth(), getHeight());
				computeLayout(getMeasuredHeight(), getMeasuredWidth());
				editHelper.prepareView();
				editHelper.reload();
				return false;
			}
		});
	}
	
	protected void onReady(){
		
	}

	protected void onBgBitmapChanged(Bitmap newBitmap){
		
	}
	
	protected void onSelected(){
		
	}
	
	protected void onFingerDown(){
		
	}
	
	/**
	 * Assumes the layout params are RelativeLayout.LayoutParams; other params would fail the cast.
	 */
	protected void applyLayoutSize(int width,int height){
		RelativeLayout.LayoutParams pars = (RelativeLayout.LayoutParams) getLayoutParams();
		pars.width=width;
		pars.height = height;
		setLayoutParams(pars);
	}

	private BaseEditor createHelper(EditConfig config, QuarorixGalleryItem item) {
		BaseEditor ret = null;
		switch (config.getEditType()) {
		case Pshell:
			ret = new PshellEditor(this, config, item);
			break;
		case ColorPshell:
			ret = new ColorPshellEditor(this, config, item);
			break;
		case FramedPicture:
			ret = new FramedPictureEditor(this, config, item);
			break;
		case Pillow:
			ret = new PillowEditor(this, config, item);
			break;
		default:
			throw new IllegalArgumentException("no match helprer");
		}
		return ret;
	}

	private BaseEditor createHelperByType(BaseEditor.EditType type, QuarorixGalleryItem item) {
		BaseEditor ret = null;
		// Only Tshirt and Calendar are handled here; any other type throws.
		switch (type) {
		case Tshirt:
			ret = new TshirtEditHelper(this, item);
			break;
		case Calendar:
			ret = new CalendarEditHelper(this, item);
			break;
		default:
			throw new IllegalArgumentException("no match helper");
		}
		return ret;
	}

	void computeTshirtLayout() {
		getWidth();
		// Each edge adds the background margin to the scaled padding, so the edit area sits inside
		// the printable part of the background.
		int marginLeft = imgMargins[0]+editPadding[0];
		int marginRight = imgMargins[2]+editPadding[2];
		int marginTop = editPadding[1]+imgMargins[1];
		int marginBottom = editPadding[3]+imgMargins[3];
		buildEditView(marginLeft, marginTop, marginRight, marginBottom);
		// For example, a scale of 0.5 gives 43 pixels, since 87 × 0.5 = 43.5 is truncated.
		int edit_margin_range = (int) (EDIT_MARGIN * scale);
		tshirtParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The edit area moves down by that offset while keeping its height, because the top margin
		// gains what the bottom margin loses.
		tshirtParams.setMargins(marginLeft, marginTop + edit_margin_range,
				marginRight, marginBottom - edit_margin_range);
	}

	public void computeLayout(int parentHeight, int parentWidth) {
		int maxHeight = (int) (parentHeight * heightRatio);
		int maxWidth = (int) (parentWidth * widthRatio);

		// Takes the smaller ratio so the background fits both bounds. For example, source 400 wide
		// and 800 tall with bounds of 1000 wide and 600 high gives min(600/800, 1000/400) = 0.75,
		// so bgWidth is 300 and bgHeight is 600.
		scale = Math.min((float) maxHeight / sourceWidth, (float) maxWidth / sourceHeight);
		bgWidth = (int) (scale * sourceHeight);
		bgHeight = (int) (scale * sourceWidth);

		imgMargins = new int[4];
		// Centers the background horizontally. With a 1080-pixel-wide view and bgWidth 300, each
		// side gets (1080 - 300) / 2 = 390.
		imgMargins[0] = imgMargins[2] = (int) ((getWidth() - bgWidth) / 2);
		imgMargins[1] = (int) (parentHeight * topRatio);
		// The bottom margin takes whatever height is left below the top offset and the background.
		imgMargins[3] = getHeight() - bgHeight - imgMargins[1];

		editPadding = new int[4];
		for (int i = 0; i < 4; i++) {
			// Each value is truncated after scaling, so a padding of 38 at scale 0.75 becomes 28.
			editPadding[i] = (int) (sourcePadding[i] * scale);
		}
	}

	void addBgImage() {
		// The background is drawn at exactly the computed size, with FIT_XY stretching the bitmap
		// to fill it.
		LayoutParams imgParams = new LayoutParams(bgWidth, bgHeight);
		imgParams.setMargins(imgMargins[0], imgMargins[1], imgMargins[2],
				imgMargins[3]);
		bgImage.setImageBitmap(bgBitmap);
		bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(bgImage, imgParams);
	}

	private void buildEditView(int l, int t, int r, int b) {
		container = new RelativeLayout(getContext());
		normalParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		normalParams.setMargins(l, t, r, b);
		container.setLayoutParams(normalParams);

		// touchView is created here, so every setter that forwards to it needs this method to have
		// run first.
		touchView = editHelper.createTouchView(getContext());
		touchView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		LayoutParams attriParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		touchView.setEnableRotate(true);
		touchView.setOnFingerDownLisener(new ImageViewTouch.OnFingerDownListener() {

			@Override
			public void onFingerStateChanged(boolean flag) {
				// The grid shows only while a finger is down and borders are enabled; otherwise it
				// is hidden.
				if (borderEnabled && flag) {
					gridView.setVisibility(View.VISIBLE);
				} else {
					gridView.setVisibility(View.INVISIBLE);
				}
				if (lineEnabled) {
					centerLine.setShowLine(flag);
				}
			}

			@Override
			public void onGestureStart() {
				touched = true;
				onFingerDown();
			}

			@Override
			public void onRectChanged(RectF orig, RectF next) {
				if (lineEnabled) {
					centerLine.setRects(orig, next);
				}
			}
		});
		// Children are added in drawing order, so the grid and the center line draw over the
		// image.
		container.addView(touchView, attriParams);

		// gridview
		gridView = new ImageView(getContext());
		gridView.setScaleType(ImageView.ScaleType.FIT_XY);
		gridView.setImageDrawable(getResources().getDrawable(
				R.drawable.lofterin_tshirt_gridview));
		gridView.setVisibility(View.INVISIBLE);
		container.addView(gridView, attriParams);

		centerLine = new EditCenterLineView(getContext());
		container.addView(centerLine, attriParams);
		addView(container);
	}

	public void runEditAction(BaseEditor.EditListener listener,
			Object... args) {
		editHelper.startEdit(listener, args);
	}

	public boolean isReady() {
		return editHelper.cancelTask();
	}

	public boolean isTouched() {
		return touched;
	}

	public Bitmap getBitmap() {
		BitmapDrawable ret = (BitmapDrawable) touchView.getDrawable();
		return ret.getBitmap();
	}

	public void setBgResource(int resId) {
		bgImage.setImageResource(resId);
	}

	public void setBgBitmap(Bitmap newBitmap) {
		bgBitmap = newBitmap;
		if (bgImage != null) {
			bgImage.setImageBitmap(bgBitmap);
		}
		
	}

	/**
	 * 0 selects the normal margins and any other value selects the shifted T-shirt margins.
	 */
	public void setTshirtParams(int i) {
		if (i == 0) {
			container.setLayoutParams(normalParams);
		} else {
			container.setLayoutParams(tshirtParams);
		}
	}

	public int getBgImgHeight() {
		return bgHeight;
	}

	public int getBgImgWidth() {
		return bgWidth;
	}

	public int getEditPaddingLeft() {
		return editPadding[0];

	}

	public int getEditPaddingTop() {
		return editPadding[1];
	}

	public Bitmap getBgBitmap() {
		return bgBitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the whole view, including its margins, goes to the touch view.
		return touchView.onTouch(this, event);
	}

	public void setEditDrawable(Drawable d, boolean reset, boolean defaultTransform){
		touchView.setDrawable(d, reset,defaultTransform);
	}

	public void resetTouchView() {
		touchView.resetZoom();
	}

	public Matrix getDisplayMatrix() {
		return touchView.getImageViewMatrix();
	}

	public void setDisplayMatrix(Matrix m) {
		touchView.setImageMatrix(m);
	}

	public int getEditImageWidth() {
		return touchView.getWidth();
	}

	public int getEditImageHeight() {
		return touchView.getHeight();
	}

	public int getEditHeight() {
		// For example, a bgHeight of 600 with top and bottom padding of 28 gives 544.
		return bgHeight - editPadding[1] - editPadding[3];
	}

	public int getEditWidth() {
		return bgWidth - editPadding[0] - editPadding[2];
	}

	public Matrix getRawDisplayMatrix() {
		// A raw matrix is only available from a TshirtTouchView; any other touch view throws a
		// NullPointerException.
		if(touchView instanceof TshirtTouchView){
			return ((TshirtTouchView)touchView).getRawImageViewMatrix();
		}
		throw new NullPointerException("null");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setMinZoom(float minZoom) {
		touchView.minScale = minZoom;
	}

	public void setTshirtMargins(int l,int top,int r,int b) {
		if(touchView instanceof TshirtTouchView){
			((TshirtTouchView)touchView).setEditMargins(l, top, r, b);
		}
	}

	public void setBorderEnable(boolean b){
		borderEnabled = b;
	}
	
	public void setLineEnable(boolean b){
		lineEnabled = b;
	}

	public void setLomoWidth(int i) {
		touchView.setEditWidth(i);
		
	}

	public void setLomoHeight(int i) {
		touchView.setEditHeight(i);
	}

	public void setMinLomoWidth(int i) {
		touchView.setMinEditWidth(i);
	}

	public void setMinLomoHeight(int i) {
		touchView.setMinEditHeight(i);
	}

	public void setLastCropMatrix(float[] values) {
		touchView.setLastCropMatrix(values);
	}
	
	public void clearCropMatrix(){
		setLastCropMatrix(null);
	}

	public void bindItem(QuarorixGalleryItem item) {
		editHelper.setItem(item);
	}

	public ImageViewTouch getTouchView() {
		return touchView;
	}

	public float[] getMatrixValue(){
		float[] value = new float[9];
		getDisplayMatrix().getValues(value);
		return value;
	}

	public BaseEditor getEditHelper(){
		return editHelper;
	}

	public void setBackgroundBmpVisible(boolean b) {
		if(b)bgImage.setVisibility(View.VISIBLE);
		else bgImage.setVisibility(View.INVISIBLE);
	}

	public ImageView getBg_imageView() {
		return bgImage;
	}

	public int[] getImgMargins(){
		return imgMargins;
	}
}
