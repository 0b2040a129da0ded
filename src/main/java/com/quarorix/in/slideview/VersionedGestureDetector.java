/*
 * Turns raw touch events into scroll, fling, rotate and scale callbacks on a GestureListener,
 * picking at runtime one of three nested detectors by platform level. create builds the detector
 * and sets its listener, and the owning view then feeds every MotionEvent to onTouchEvent. Each
 * subclass updates its own state and then passes the event to its parent. So the scale detector
 * sees each event first, the multi-pointer layer picks which finger to follow, and the base layer
 * decides between rotating, dragging and flinging. The scale and rotate switches live on the outer
 * class and are read by the nested detectors.
 */
package com.quarorix.in.slideview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class VersionedGestureDetector {

	static final String TAG = "VersionedGestureDetector";

	GestureListener listener;

	public interface GestureListener {
		public void onScale2(float scaleFactor, float focusX, float focusY);

		public void onRotate(float deltaAngle);

		public void onScroll(float dx, float dy);

		public void onFling(float startX, float startY, float velocityX,
				float velocityY);
	}

	private boolean scaleEnabled = true;

	private boolean rotateEnabled = false;

	/**
	 * Below API level 5 only one pointer is tracked; levels 5 to 7 follow the active finger across
	 * pointer changes; from 8 on, pinch scaling is added. The listener is set after construction
	 * and is called without null checks, so it must not be null.
	 */
	public static VersionedGestureDetector create(Context context,
			GestureListener listener) {
		final int sdkVersion = Build.VERSION.SDK_INT;
		VersionedGestureDetector detector;
		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			detector = new BaseGestureDetector(context);
		} else if (sdkVersion < Build.VERSION_CODES.FROYO) {
			detector = new MultiPointerGestureDetector(context);
		} else {
			detector = new ScaleTrackingGestureDetector(context);
		}
		Log.d(TAG, "Created new " + detector.getClass());

		detector.listener = listener;
		return detector;
	}

	public void setScaleEnabled(boolean enable) {
		scaleEnabled = enable;
	}

	public boolean isScaleEnabled() {
		return scaleEnabled;
	}
	
	

	public boolean isRotateEnabled() {
		return rotateEnabled;
	}

	public void setRotateEnabled(boolean rotateEnabled) {
		this.rotateEnabled = rotateEnabled;
	}

	public abstract boolean onTouchEvent(MotionEvent event);

	/**
	 * Reports whether a pinch is under way; only the scale-tracking detector can return true.
	 */
	public abstract boolean isInProgress();

	private static class BaseGestureDetector extends VersionedGestureDetector {

		private VelocityTracker velocityTracker;
		private boolean dragging;
		private boolean rotating;
		/**
		 * Set by the scale callback; while rotation is enabled it keeps MOVE events from
		 * scrolling.
		 */
		protected boolean scaling;

		float lastX;
		float lastY;
		/**
		 * Angle in degrees of the line between the first two pointers at the last rotate step,
		 * seeded when a second finger goes down.
		 */
		float lastAngle = 0;

		final float touchSlop; // 移动大于这个距离，我们就认为开始drag
		final float minFlingVelocity;

		public BaseGestureDetector(Context context) {
			final ViewConfiguration config = ViewConfiguration.get(context);

			minFlingVelocity = config.getScaledMinimumFlingVelocity();
			touchSlop = config.getScaledTouchSlop();
		}

		float getPointerX(MotionEvent event) {
			return event.getX();
		}

		float getPointerY(MotionEvent event) {

			return event.getY();
		}

		@Override
		public boolean isInProgress() {
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A new tracker is obtained for each gesture and recycled on up or cancel.
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);

				lastX = getPointerX(event);
				lastY = getPointerY(event);
				dragging = false;
				rotating = false;
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// With rotation enabled, ending a rotate or pinch gesture clears its flags and
				// produces no fling.
				if (isRotateEnabled()
						&& (rotating || scaling)) {
					rotating = false;
					scaling = false;
					break;
				} else if (dragging) {
					dragging = false;
					if (velocityTracker != null) {
						lastX = getPointerX(event);
						lastY = getPointerY(event);

						velocityTracker.addMovement(event);
						// Units of 1000 give velocity in pixels per second, the same units as
						// minFlingVelocity.
						velocityTracker.computeCurrentVelocity(1000); // 如果要算速度，只能用这个
						float vX = velocityTracker.getXVelocity();
						float vY = velocityTracker.getYVelocity();

						if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
							if (isRotateEnabled()) {
								// 这里先不执行fling，只是单纯的imgview旋转的时候，fling是没有问题的
								break;
							}
							// Velocities are negated before reaching the listener, so a finger
							// moving right at 1200 px/s is reported as -1200.
							listener.onFling(lastX, lastY, -vX, -vY);
						}
					}
				}
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;

			case MotionEvent.ACTION_MOVE: {
				final float x = getPointerX(event);
				final float y = getPointerY(event);
				final float dx = x - lastX;
				final float dy = y - lastY;
				// Rotation starts only once the angle has changed by more than one degree; after
				// that every change is delivered, the base angle moves forward, and the event
				// skips scroll handling.
				if (isRotateEnabled() && event.getPointerCount() > 1) { // 两点触摸
					float angle = VersionedGestureDetector.getRotation(event);
					float detaAngle = angle - lastAngle;
					if (!rotating) {
						rotating = (Math.abs(detaAngle) > 1);
					}

					if (rotating) {
						listener.onRotate(detaAngle);
						lastAngle = angle;
						break;
					}
				}

				 if (!dragging) {
				 // 有了distance[X|Y]后，其实不用非自己记录了，可是这么做只对dragging有用，对rotating这些没用
				 dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
				 }

				 if (dragging && (!isRotateEnabled()  || (!scaling && !rotating))) {
					listener.onScroll(dx, dy);
					lastX = x;
					lastY = y;
					if (velocityTracker != null) {
						velocityTracker.addMovement(event);
					}
				}

			}
				break;
			case 5: { // MotionEvent.ACTION_POINTER_DOWN， 低于API5上没有
				// Seeds the base angle so the first rotate delta is measured from where the two
				// fingers landed.
				lastAngle = VersionedGestureDetector.getRotation(event);
			}
				break;
			}
			return true;
		}

	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private static class MultiPointerGestureDetector extends
			BaseGestureDetector {

		/**
		 * Id of the finger being followed, or INVALID_POINTER_ID between gestures.
		 */
		private int activePointerId = INVALID_POINTER_ID;
		private int activePointerIndex = 0;

		// 如果内部实现和上一个版本本质区别相同，但是名字改名了，需要兼容可以这么做
		// 如果不是维护对象映射，性能要可以不这么搞，让之前的类暴露给子类就可以
		float getPointerX(MotionEvent event) {
			// findPointerIndex can give -1 when the id is absent; the exception path then falls
			// back to the first pointer's coordinates.
			float result;
			try {
				result = event.getX(activePointerIndex);
			} catch (Exception e) {
				result = event.getX();
			}
			return result;
		}

		float getPointerY(MotionEvent event) {
			float result;
			try {
				result = event.getY(activePointerIndex);
			} catch (Exception e) {
				result = event.getY();
			}
			return result;
		}

		public MultiPointerGestureDetector(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = event.getPointerId(0);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				activePointerId = INVALID_POINTER_ID;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);
				// When the followed finger lifts, the other of the first two pointers takes over
				// and the last position is reset to it, so the next move does not jump by the
				// distance between the fingers.
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer an adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					activePointerId = event.getPointerId(newPointerIndex);
					lastX = event.getX(newPointerIndex);
					lastY = event.getY(newPointerIndex);
				}
				break;
			}
			// Recomputed for every event before the base class reads coordinates; with no active
			// id it follows pointer id 0.
			activePointerIndex = event
					.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId
							: 0);
			return super.onTouchEvent(event);
		}
	}
	
	/**
	 * 与ScaleGestureDetector配合，支持缩放的手势检测，需要 API 8，其它优化同上
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private static class ScaleTrackingGestureDetector extends
			MultiPointerGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {

		private final ScaleGestureDetector scaleDetector;

		public ScaleTrackingGestureDetector(Context context) {
			super(context);
			scaleDetector = new ScaleGestureDetector(context, this);
		}
		
		@Override
		public boolean isInProgress() {
			return scaleDetector.isInProgress();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The scale detector sees the event first, so onScale can set scaling before the base
			// class decides whether this MOVE scrolls.
			scaleDetector.onTouchEvent(event);
			return super.onTouchEvent(event);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Set even when scaling is disabled, so a pinch still blocks scrolling while rotation
			// is enabled.
			scaling = true;

			if (isScaleEnabled()) {
				listener.onScale2(detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
			}

			// Returning true makes the scale detector reset its factor, so each callback gives the
			// change since the last one, for example 1.05 for a 5 percent step.
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the detector go on reporting this pinch.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Do nothing
		}
	}
	
	private static final int INVALID_POINTER_ID = -1;
	
	/**
	 * atan2 of the offset between the first two pointers, in degrees from -180 to 180: pointer 0
	 * at (100, 100) and pointer 1 at (0, 0) give 45. The event needs at least two pointers.
	 */
	public static float getRotation(MotionEvent event) {
	    double delta_x = (event.getX(0) - event.getX(1));
	    double delta_y = (event.getY(0) - event.getY(1));
	    double radians = Math.atan2(delta_y, delta_x);
	    return (float) Math.toDegrees(radians);
	}
}
