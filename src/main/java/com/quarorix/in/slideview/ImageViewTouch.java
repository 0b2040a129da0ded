/*
 * Displays an image that the user can pan, pinch-zoom, fling and double-tap, by editing userMatrix
 * on top of a baseMatrix that fits the drawable to the view, then showing getImageViewMatrix
 * through setImageViewMatrix. Every touch goes through onTouch to a GestureDetector for taps and
 * long presses, and to a VersionedGestureDetector that calls back onScroll, onScale2, onRotate and
 * onFling. Scroll and scale steps are clamped by clampTranslation, which also records in
 * mEdgeState which horizontal edge is reached, so onScroll can let a scrolling parent take over
 * drags at that edge. onGlobalLayout rebuilds the base matrix whenever the view bounds change,
 * which also discards the user transform.
 */
package com.quarorix.in.slideview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ImageViewTouch extends ImageViewTouchBase implements
		GestureDetector.OnDoubleTapListener, View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener, VersionedGestureDetector.GestureListener {
	
	/**
	 * Receives touch callbacks: onFingerStateChanged(true) on ACTION_DOWN and (false) on UP or
	 * CANCEL, and onGestureStart on every scroll, scale and rotate step, not just the first.
	 */
	public interface OnFingerDownListener {
		void onRectChanged(RectF deltaRect, RectF finalRect);
		void onGestureStart();
		void onFingerStateChanged(boolean down);
	}

	private static final String TAG="ImageViewTouch";
	
	private static final boolean DEBUG = false;

	/**
	 * Created only when mUseGestrueHelper is true; the zoom and click callback setters do nothing
	 * while it is null.
	 */
	private GestureHelper trackballGestureHelper;
	/**
	 * You can use this for activity
	 */
	protected OnFingerDownListener fingerDownListener;
	public void setOnFingerDownLisener( OnFingerDownListener l) {
		this.fingerDownListener = l;
	}
	private boolean mAllowParentInterceptOnEdge = true;
	/**
	 * False by default, so init creates no trackball helper; setTrackballEnabled(true) creates one
	 * later.
	 */
	private boolean mUseGestrueHelper = false;
	/**
	 * Set after a double-tap zoom-in so that the next double tap zooms back to 1.0.
	 */
	private boolean mDoubleTapZoomed;

	public ImageViewTouch(Context context) {
		super(context);
		init(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Horizontal edge states written by clampTranslation: BOTH when the image is no wider than the
	 * view, LEFT or RIGHT when that edge was just pulled back, NONE otherwise.
	 */
	static final int EDGE_NONE = -1;
	static final int EDGE_LEFT = 0;
	static final int EDGE_RIGHT = 1;
	static final int EDGE_BOTH = 2;

	/**
	 * Reused by getDisplayRectFor, so every returned rect is this same object and the next call
	 * overwrites it; callers that keep a rect must copy it.
	 */
	private final RectF mDisplayRect = new RectF();

	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

	private int mEdgeState = EDGE_BOTH;

	private GestureDetector mGestureDetector;

	// Need a reference to enable and disable scaling while automatically
	// zooming in and out for double taps
	private VersionedGestureDetector mScaleDragDetector;

	// State fields for onLayoutChange, used to determine whether to restore
	// imagematrix after layout
	private int mLeft, mTop, mRight, mBottom;


	// Runnable for handling fling gesture
	private FlingRunner mFlingRunner;

	/**
	 * When false, onTouch ignores all events and onGlobalLayout stops rebuilding the base matrix.
	 */
	private boolean mZoomable;

	/**
	 * Subclass hook called on every ACTION_DOWN, after the listener has been told the finger is
	 * down.
	 */
	protected void onFingerDown() {}

	/**
	 * Given the mapped image rect after every setImageViewMatrix call, but only while a drawable
	 * exists.
	 */
	private DisplayListeners.OnDisplayRectChangedListener displayChangeListener;
	/**
	 * Detectors are created before setZoomable(true), which switches the view to a MATRIX scale
	 * type and rebuilds the base matrix. With no drawable yet, that rebuild returns early.
	 */
	private void init(Context context) {
		if(mUseGestrueHelper)
			trackballGestureHelper = new GestureHelper(getContext(), this);
		mGestureDetector = new GestureDetector(context, new LongPressListener());
		mGestureDetector.setOnDoubleTapListener(this);
		mScaleDragDetector = VersionedGestureDetector.create(context, this);
		setOnTouchListener(this);

		final ViewTreeObserver observer = getViewTreeObserver();
		if (observer != null)
			observer.addOnGlobalLayoutListener(this);

		setZoomable(true);
	}

	/**
	 * Removes the listener before adding it back, so the registration made in init is not doubled.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		final ViewTreeObserver observer = getViewTreeObserver();
		observer.removeGlobalOnLayoutListener(this);
		observer.addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDetachedFromWindow();
	}

	
	public void setEnableScale(boolean enable) {
	  mScaleDragDetector.setScaleEnabled(enable);
	}

	public void setEnableRotate(boolean enable) {
	  mScaleDragDetector.setRotateEnabled(enable);
	}
	
	public void setTrackballEnabled(boolean enable) {
		this.mUseGestrueHelper = enable;
		if(mUseGestrueHelper)
			trackballGestureHelper = new GestureHelper(getContext(), this);
	}
	
	public void setEnableTrackballScroll(boolean enable) {
	}

	/**
	 * Shifts the image by (x, y), then recentres it on both axes.
	 */
	public void centerOn(final float x, final float y) {
		translateImage(x, y);
		centerImage(true, true);
	}
	
	/**
	 * Has an effect only when trackball handling is enabled and the helper exists.
	 */
	public void setOnImageZoomCb (GestureHelper.ImageZoomCallback imageZoomCb) {
		if(this.mUseGestrueHelper && trackballGestureHelper!=null)
			trackballGestureHelper.setImageZoomCallback(imageZoomCb);
	}
	
	public void setOnViewClickCb (GestureHelper.ViewClickCallback viewClickCb) {
		if(trackballGestureHelper!=null)
			trackballGestureHelper.setViewClickCallback(viewClickCb);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Routes touch events to the tap detector and the scale/drag detector
	 * while the view is zoomable and has a drawable.
	 */
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		// Returning false lets the view's own onTouchEvent handle the event instead.
		if (!mZoomable || getDrawable() == null)
			return false;

		boolean handled = false;

		final ViewParent parent = v.getParent();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// First, disable the Parent from intercepting the touch
			// event
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			} else {
				Log.i("ImageViewTouch",
						"onTouch getParent() returned null");
			}

			// If we're in the middle of a fling, stop it
			cancelFling();
			if(this.fingerDownListener!=null){
				this.fingerDownListener.onFingerStateChanged(true);
			}
			this.onFingerDown();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			
			
			// If the user has zoomed less than min scale, zoom back
			// to min scale
			if(this.fingerDownListener!=null){
				this.fingerDownListener.onFingerStateChanged(false);
			}
			
			// On finger up or cancel, a scale below minScale is restored. The detectors below can
			// still set handled to true, but nothing later sets it back to false.
			handled = this.restoreMinScale();
			break;
		}

		// Both detectors see every event, and the event counts as handled if either one consumes
		// it.
		if (mGestureDetector != null
				&& mGestureDetector.onTouchEvent(event)) {
			handled = true;
		}

		if (mScaleDragDetector != null
				&& mScaleDragDetector.onTouchEvent(event)) {
			Log.d(TAG, "mScaleDragDetector");
			handled = true;
		}

		return handled;
	}
	
	/**
	 * This acts only when the scale is below minScale and a drawable exists. It clears the last
	 * crop matrix, recomputes the scale limits, rebuilds the base matrix, then zooms to 1.0.
	 */
	protected boolean restoreMinScale() {
		boolean handled = false;
		if (getScale() < minScale && this.getDisplayRect() != null) {

			lastCropMatrix = null;
			maxScale = this.getMaxScale();
			minScale = this.getCropScale();
			configureMatrix(imageHolder, baseMatrix, fitToScreen);
			zoomToCenter(1.0f);
			handled = true;

		}
		return handled;
	}

	/**
	 * Stops any running fling and drops it, so a new touch does not fight an animation.
	 */
	private void cancelFling() {
		if (mFlingRunner != null) {
			mFlingRunner.cancel();
			mFlingRunner = null;
		}
	}

	/**
	 * True only when the scale is strictly above minScale, so exactly minScale counts as not
	 * zoomed.
	 */
	public boolean isZoomedIn() {
		return getScale() > minScale;
	}

	/**
	 * Ensures there is no white space around the image
	 */
	private void applyTranslateLimits() {
		// Pushes the clamped matrix to the view only when a drawable exists; otherwise
		// clampTranslation returns false.
		if (clampTranslation()) {
			setImageViewMatrix(getImageViewMatrix());
		}
	}

	/**
	 * Limit the scroll so that there is no white space on the screen.
	 */
	private boolean clampTranslation() {

		// Computes one shift that centres an axis the image fits in, or closes a gap on an axis
		// the image overflows. Example: in a 1000 px tall view, a 600 px tall image with top 100
		// gets deltaY = (1000 - 600) / 2 - 100 = 100. A 1500 px tall image with top 50 gets deltaY
		// = -50.
		float deltaX = 0, deltaY = 0;

		RectF r = getDisplayRectFor(getImageViewMatrix());
		if (r == null)
			return false;

		final float height = r.height();
		final float width = r.width();

		final int viewHeight = getImageViewHeight();
		if (height <= viewHeight) {
			switch (mScaleType) {
			case FIT_START:
				deltaY = -r.top;
				break;
			case FIT_END:
				deltaY = viewHeight - height - r.top;
				break;
			default:
				deltaY = (viewHeight - height) / 2 - r.top;
				break;
			}
		} else if (r.top > 0) {
			// The image overflows vertically, so a gap above is removed by moving up, and one
			// below by moving down.
			deltaY = -r.top;
		} else if (r.bottom < viewHeight) {
			deltaY = viewHeight - r.bottom;
		}

		final int viewWidth = getImageViewWidth();
		// The horizontal branch also records the edge state. Example: a 2000 px wide image in a
		// 1000 px view with left 30 is shifted by -30 and gives EDGE_LEFT.
		if (width <= viewWidth) {
			switch (mScaleType) {
			case FIT_START:
				deltaX = -r.left;
				break;
			case FIT_END:
				deltaX = viewWidth - width - r.left;
				break;
			default:
				deltaX = (viewWidth - width) / 2 - r.left;
				break;
			}
			mEdgeState = EDGE_BOTH;
		} else if (r.left > 0) {
			mEdgeState = EDGE_LEFT;
			deltaX = -r.left;
		} else if (r.right < viewWidth) {
			deltaX = viewWidth - r.right;
			mEdgeState = EDGE_RIGHT;
		} else {
			mEdgeState = EDGE_NONE;
		}

		// Returns true whenever a drawable exists, even when both deltas are zero.
		userMatrix.postTranslate(deltaX, deltaY);
		return true;
	}

	/**
	 * Resets the supplementary matrix and then displays it.
	 */
	protected void resetDisplayMatrix() {
		userMatrix.reset();
		setImageViewMatrix(getImageViewMatrix());
		// The clamp changes userMatrix after the matrix has been set, so its offset reaches the
		// view only at the next setImageViewMatrix call.
		clampTranslation();
	}


	public void resetZoom() {
		resetDisplayMatrix();
		centerImage(true, true);
	}

	/**
	 * All matrix changes that should reach the screen and the display listener go through here.
	 */
	protected void setImageViewMatrix(Matrix matrix) {
		setImageMatrix(matrix);
		
		if(this.displayChangeListener!=null){
			RectF r = this.getDisplayRectFor(matrix);
			if(r!=null){
				this.displayChangeListener.onDisplayRectChanged(r);
			}
		}
	}

	
	
	/**
	 * Rebuilds baseMatrix from the drawable's intrinsic size and the padded view size, per
	 * mScaleType. It then resets the user transform, so any zoom or pan is lost.
	 */
	protected void updateBaseMatrix(Drawable d) {

		if (d == null)
			return;

		final float viewWidth = getImageViewWidth();
		final float viewHeight = getImageViewHeight();

		final int drawableWidth = d.getIntrinsicWidth();
		final int drawableHeight = d.getIntrinsicHeight();
		baseMatrix.reset();

		final float widthScale = viewWidth / drawableWidth;
		final float heightScale = viewHeight / drawableHeight;

		if (mScaleType == ScaleType.CENTER) {
			baseMatrix.postTranslate(
					(viewWidth - drawableWidth) / 2F,
					(viewHeight - drawableHeight) / 2F);
		} else if (mScaleType == ScaleType.CENTER_CROP) {
			// Scales to cover the view and centres the overflow: a 2000x1000 image in a 1000x1000
			// view uses scale 1.0 and shifts x by -500.
			float scale= Math.max(widthScale, heightScale);
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate(
					(viewWidth - (drawableWidth * scale)) / 2F,
					(viewHeight - (drawableHeight * scale)) / 2F);
			
		} else if (mScaleType == ScaleType.CENTER_INSIDE) {
			// Never scales up: a 500x500 image in a 1000x1000 view keeps scale 1 and is shifted by
			// (250, 250).
			float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate(
					(viewWidth - (drawableWidth * scale)) / 2F,
					(viewHeight - (drawableHeight * scale)) / 2F);
			
		} else {
			
			final RectF baseRect = new RectF(0, 0, drawableWidth, drawableHeight);
			final RectF drawableRect = new RectF(0, 0, viewWidth, viewHeight);
			switch (mScaleType) {
			case FIT_CENTER:
				// Fits the whole image centred: a 2000x1000 image in a 1000x1000 view becomes
				// 1000x500, offset by 250 vertically.
				baseMatrix.setRectToRect(baseRect, drawableRect,
						Matrix.ScaleToFit.CENTER);
				break;
			case FIT_END:
				baseMatrix.setRectToRect(baseRect, drawableRect,
						Matrix.ScaleToFit.END);
				break;
			case FIT_START:
				baseMatrix.setRectToRect(baseRect, drawableRect,
						Matrix.ScaleToFit.START);
				break;
			case FIT_XY:
				baseMatrix.setRectToRect(baseRect, drawableRect,
						Matrix.ScaleToFit.FILL);
				break;
			default:
				break;
			}
		}
		
		resetDisplayMatrix();
	}

	
	
	/**
	 * Returns the shared mDisplayRect, or null when there is no drawable.
	 */
	public final RectF getDisplayRect() {
		return getDisplayRectFor(getImageViewMatrix());
	}

	protected RectF getDisplayRectFor(Matrix m) {
		Drawable d = getDrawable();

		if (null != d) {
			mDisplayRect.set(0, 0, d.getIntrinsicWidth(),
					d.getIntrinsicHeight());
			m.mapRect(mDisplayRect);
			return mDisplayRect;
		}

		return null;
	}
	
	@Override
	public void onScroll(float distanceX, float distanceY) {
		if(this.fingerDownListener!=null)
			this.fingerDownListener.onGestureStart();
		if (DEBUG) {
			Log.d(TAG, "onScroll: dx=" + distanceX + ", dy=" + distanceY);
		}
	
		translateBy(distanceX, distanceY);
		// Lets the parent intercept when no scale is in progress and the edge state allows it:
		// always at EDGE_BOTH, at EDGE_LEFT only for distanceX of at least 1, and at EDGE_RIGHT
		// only for at most -1. Because translateBy runs first, the edge state reflects this step.
		if (mAllowParentInterceptOnEdge && !mScaleDragDetector.isInProgress()
				&& (mEdgeState == EDGE_BOTH
						|| (mEdgeState == EDGE_LEFT && distanceX >= 1f)
				|| (mEdgeState == EDGE_RIGHT && distanceX <= -1f))) {
			final ViewParent parent = getParent();
			if (parent != null) {
				// Allow the parent to intercept touch events

				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	/**
	 * Moves the user matrix, then clamps and displays it.
	 */
	protected void translateBy(float distanceX, float distanceY) {
		userMatrix.postTranslate(distanceX, distanceY);
		applyTranslateLimits();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX,
			float velocityY) {
		// Starts a new runner for each fling and posts it to the view's message queue; cancelFling
		// on the next ACTION_DOWN stops it.
		mFlingRunner = new FlingRunner(getContext());
		mFlingRunner.fling(getImageViewWidth(), getImageViewHeight(),
				(int) velocityX, (int) velocityY);
		post(mFlingRunner);
	}

	@Override
	public final void onGlobalLayout() {
		// Bounds start at 0, so the first layout with a real size always rebuilds the base matrix;
		// later layouts rebuild only when a bound changes.
		if (mZoomable) {
			final int top = getTop();
			final int right = getRight();
			final int bottom = getBottom();
			final int left = getLeft();
			/*
			 * Recompute the base matrix whenever the view bounds change,
			 * then remember the new bounds.
			 */

			if (top != mTop || bottom != mBottom || left != mLeft
					|| right != mRight) {
				updateBaseMatrix(getDrawable());
				mTop = top;
				mRight = right;
				mBottom = bottom;
				mLeft = left;
			}
		}
	}


	@Override
	public void onScale2(float scale, float focusX, float focusY) {
		if(this.fingerDownListener!=null)
			this.fingerDownListener.onGestureStart();
		if (DEBUG) {
			Log.d(TAG, "onScale: scale=" + scale + ". fX=" + focusX
					+ ". fY=" + focusY);
		}
		zoomAtPoint(scale, focusX, focusY);
	}

	protected void zoomAtPoint(float scale, float focusX, float focusY) {
		// Zooming in stops once maxScale is reached, but zooming out is always applied. The lower
		// bound is restored on finger up by restoreMinScale.
		if (getScale() < maxScale || scale < 1f) {
			userMatrix.postScale(scale, scale, focusX, focusY);
			applyTranslateLimits();
		}
	}
	
	private float getBaseScale(){
		return 0;
	}


	@Override
	public void onRotate(float rotate) {
		if (DEBUG) {
			Log.d(TAG, "onRotate: rotate=" + rotate);
		}
		if(this.fingerDownListener!=null)
			this.fingerDownListener.onGestureStart();
		onRotateChanged(rotate);
	}

	protected void onRotateChanged(float rotate) {

	}

	// GestureDetector.OnDoubleTapListener

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		performClick();
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		// Consumes the double tap without zooming unless the scale type is MATRIX, which
		// updateZoomState sets while the view is zoomable.
		if (getScaleType() != ScaleType.MATRIX) {
			return true;
		}
		// Toggles: zoomed in, or a previous double tap zoomed in, means back to 1.0; otherwise
		// zoom in at the tap point.
		if (mDoubleTapZoomed || isZoomedIn()) {
			zoomToCenter(1.0f);
			mDoubleTapZoomed = false;
		} else {
			zoomIn(event.getX(), event.getY(), new ZoomEndListener() {
				public void onZoomEnd() {
				}
			});
			mDoubleTapZoomed = true;
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	

	/**
	 * Content width, excluding padding; the height below is computed the same way. Both feed the
	 * fitting and clamping math.
	 */
	private int getImageViewWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getImageViewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * Disabling only resets the user matrix and leaves the scale type as it is.
	 */
	final public void setZoomable(final boolean zoom) {
		mZoomable = zoom;
		updateZoomState();
	}

	public final void updateZoomState() {
		if (mZoomable) {
			setImageViewScaleTypeMatrix(this);
			updateBaseMatrix(getDrawable());
		} else {
			resetDisplayMatrix();
		}
	}
	
	private static void setImageViewScaleTypeMatrix(ImageView imageView) {
		// PhotoView instances are left untouched.
		if (null != imageView && !(imageView instanceof PhotoView)) {
			if (!ScaleType.MATRIX.equals(imageView.getScaleType())) {
				imageView.setScaleType(ScaleType.MATRIX);
			}
		}
	}
	
	/**
	 * Animates a fling by feeding scroller positions into userMatrix once per animation frame
	 * until the scroller finishes or is cancelled.
	 */
	private class FlingRunner implements Runnable {
		/**
		 * Tracks the decay of a fling scroll
		 */
		private final FlingScroller scroller;

		private int lastX;

		private int lastY;

		public FlingRunner(Context context) {
			scroller = FlingScroller.create(context);
			
		}

		public void cancel() {
			scroller.forceFinished(true);
		}

		public void fling(int viewWidth, int viewHeight, int velocityX,
				int velocityY) {
			final RectF rect = getDisplayRect();
			if (rect == null)
				return;

			// Scroller coordinates are the negated image offset. Example: a 3000 px wide rect at
			// left -500 in a 1000 px view starts at 500 with range 0 to 2000. An axis that fits
			// the view gets min = max = start, so it cannot move.
			final int startX = Math.round(-rect.left);
			final int minX, maxX, minY, maxY;

			if (viewWidth < rect.width()) {
				minX = 0;
				maxX = Math.round(rect.width() - viewWidth);
			} else {
				minX = maxX = startX;
			}

			final int startY = Math.round(-rect.top);
			if (viewHeight < rect.height()) {
				minY = 0;
				maxY = Math.round(rect.height() - viewHeight);
			} else {
				minY = maxY = startY;
			}

			lastX = startX;
			lastY = startY;

			// If we actually can move, fling the scroller
			if (startX != maxX || startY != maxY) {
				// No fling is started when both axes already sit at their maximum, so run then
				// finds the scroller in whatever state it was created in.
				scroller.fling(startX, startY, velocityX, velocityY, minX, maxX,
						minY, maxY, 0, 0);
			
			}
		}

		@Override
		public void run() {
			// Stops reposting once the scroller has finished, including after cancel forces it to
			// finish.
			if (scroller.isFinished()) {
				return;
			}

			if (scroller.computeScrollOffset()) {

				final int newX = scroller.getCurrX();
				final int newY = scroller.getCurrY();

				// Moves the image opposite to the scroller's change, since scroller positions are
				// negated offsets. The scroller bounds keep the image in range, so no clamp runs
				// here.
				userMatrix.postTranslate(lastX - newX, lastY - newY);
				setImageViewMatrix(getImageViewMatrix());

				lastX = newX;
				lastY = newY;

				// Post On animation
				PostRunner.postOnAnimation(ImageViewTouch.this, this);
			}
		}
	}

	/**
	 * Maps a long press to performLongClick, so a regular OnLongClickListener on the view receives
	 * it.
	 */
	private class LongPressListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
			performLongClick();
		}
	}
}
