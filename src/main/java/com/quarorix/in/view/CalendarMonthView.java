/*
 * Shows one month page that flips between a calendar face and an image face with a two-stage 3D
 * rotation. onFinishInflate finds the child views and sizes the day grid and title from the screen
 * width. setCalendarDisplayMonth stores the month item, and refreshCalendar pushes its render data
 * and a year-month title into the children. flipToImage and flipToCalendar set showingImage at
 * once. They then run a half-turn that hides the outgoing face, and its end callback starts a
 * second half-turn that shows the incoming face. Detach callbacks set detaching, which blocks new
 * flips, and resetLayers snaps the faces to match showingImage.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.entity.CalendarDayRender;
import com.quarorix.in.entity.CalendarWeekRender;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.view.CalendarView.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarMonthView extends FrameLayout {
	/** 因子**/
	public static final float ICON_LEFT_FACTOR = 0.2f;
	public static final float ICON_TOP_FACTOR = 0.372093f;
	public static final float ICON_BOTTOM_FACTOR = 0.232558f;
	public static final float ICON_RIGHT_FACTOR = 0.4f;
	/**
	 * WIDTH_RATIO scales the width left after 54dp is taken off in onMeasure, and the result is
	 * passed as the second measure spec.
	 */
	public static final float WIDTH_RATIO = 0.641745f;
	public static final float LINE_FACTOR = 0.018692f;
	/**
	 * ITEM_HEIGHT_RATIO and TITLE_HEIGHT_RATIO multiply the icon width computed in onFinishInflate
	 * to give the day row and week title heights.
	 */
	public static final float ITEM_HEIGHT_RATIO = 0.5375f;
	public static final float TITLE_HEIGHT_RATIO = 0.45f;

	private View calendarLayout;
	private View imageLayout;
	private CalendarView calendarView;
	private TextView titleView;
	/**
	 * Visible together with the calendar face and hidden together with the image face.
	 */
	private View eventLayer;
	/**
	 * Holds the face the view is heading to, not the one on screen. It is set before a flip
	 * starts, so mid-animation isShowingImage and resetLayers already report the target.
	 */
	private boolean showingImage;
	private SimpleDateFormat dateFormat;

	/**
	 * May be set before inflation finishes, in which case onFinishInflate hands its render data to
	 * the calendar view.
	 */
	private CalendarListAdapter.CalendarMonthItem calendarDisplayMonth;
	/**
	 * True from a detach or temporary detach until the matching attach; animateFlip starts nothing
	 * while it is set.
	 */
	private boolean detaching = false;
	/**
	 * Stored for callers only; nothing in this class reads it.
	 */
	private int index;

	public CalendarMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	public CalendarMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CalendarMonthView(Context context) {
		super(context);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		calendarLayout = findViewById(R.id.calendar_month_layout);
		imageLayout = findViewById(R.id.calendar_image_layout);
		calendarView = (CalendarView) findViewById(R.id.calendar_month);
		titleView = (TextView) findViewById(R.id.calendar_month_title);
		eventLayer = findViewById(R.id.event_layer);

		View imageContainer = findViewById(R.id.calendar_image_container);
		// Width left after 54dp is taken off the screen width; every padding and height below
		// scales with it.
		int w = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(54.0f);
		// Example: on a 1080px screen where dpToPx(54) gives 162, w = 918 and iconWidth =
		// (int)(918 * 0.981308 * 564 / 4410) = 115.
		int iconWidth = (int) (w * 0.981308f * 564 / 4410);
		// padding of the image frame, proportional to the available width
		int left = (int) (w * 6.0f / 642);
		int top = left;
		// With w = 918 the frame padding is left = top = 8, bottom = 52, right = 10.
		int bottom = (int) (w * 37.0f / 642);
		int right = (int) (w * 7.0f / 642);
		imageContainer.setPadding(left, top, right, bottom);

		// Left padding is half the icon width less 4.5dp, so with iconWidth 115 it starts from
		// 57px.
		titleView.setPadding(iconWidth / 2 - DisplayUtils.dpToPx(4.5f), 0, 0, 0);
		// With iconWidth 115 the title height is (int)51.75 = 51 and the item height is (int)61.81
		// = 61.
		calendarView.setTitleHeight((int) (iconWidth * TITLE_HEIGHT_RATIO));
		calendarView.setItemHeight((int) (iconWidth * ITEM_HEIGHT_RATIO));

		// render for item view.
		CalendarDayRender render = new CalendarDayRender(getContext());
		render.setSummaryTextColor(Color.BLACK);
		render.setTitleTextColor(Color.BLACK);
		render.setTextSize(DisplayUtils.dpToPx(7));
		render.setSummaryTextSize(DisplayUtils.dpToPx(3));
		render.setSpaceFactor(0.069767f);
		render.setIconFactor(ICON_LEFT_FACTOR, ICON_TOP_FACTOR, ICON_RIGHT_FACTOR, ICON_BOTTOM_FACTOR);
		calendarView.setItemRender(render);

		// render for week title view.
		CalendarWeekRender titleRender = new CalendarWeekRender();
		titleRender.setTextSize(DisplayUtils.dpToPx(7));
		titleRender.setWeekendColor(getResources().getColor(R.color.lofterin_calendar_color_red));
		titleRender.setWorkdayColor(Color.BLACK);
		calendarView.setTitleRender(titleRender);
		calendarView.setWeekAdapter(new WeekDayAdapter());

		// Covers a month that was set before inflation; later changes go through refreshCalendar.
		if (calendarDisplayMonth != null) {
			calendarView.setCalendarAdapter(calendarDisplayMonth.getRenderData());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// The incoming width spec passes through unchanged, and the second spec is forced EXACTLY.
		// Example: a width of 1080 with a 162px margin gives (int)(0.641745 * 918) = 589.
		int w2 = (int) (WIDTH_RATIO * (w - DisplayUtils.dpToPx(54.0f)));
		int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(w2, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, widthMeasureSpec2);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public boolean isShowingImage() {
		return showingImage;
	}

	public void setCalendarDisplayMonth(CalendarListAdapter.CalendarMonthItem month) {
		calendarDisplayMonth = month;
	}

	public void refreshCalendar() {
		// Does nothing without a month, and each child is null-checked so it can run before
		// inflation has filled them in.
		if(calendarDisplayMonth!=null) {
			if (calendarView != null) {
				calendarView.setCalendarAdapter(calendarDisplayMonth.getRenderData());
			}
			if (titleView != null) {
				// The formatter is built once and reused. getMonthTime is read as epoch
				// milliseconds by Date.
				if (dateFormat == null) {
					dateFormat = new SimpleDateFormat("yyyy年M月");
				}
				titleView.setText(dateFormat.format(new Date(calendarDisplayMonth.getData().getMonthTime())));
			}
		}
	}

	public CalendarListAdapter.CalendarMonthItem getCalendarDisplayMonth() {
		return calendarDisplayMonth;
	}

	public void showImageLayer() {
		showingImage = true;
		// Only imageLayout is checked; calendarLayout and eventLayer are looked up in the same
		// onFinishInflate pass.
		if (imageLayout != null) {
			imageLayout.setVisibility(VISIBLE);
			calendarLayout.setVisibility(GONE);
			eventLayer.setVisibility(GONE);
		}
	}

	public void showCalendarLayer() {
		showingImage = false;
		if (calendarLayout != null) {
			eventLayer.setVisibility(VISIBLE);
			calendarLayout.setVisibility(VISIBLE);
			imageLayout.setVisibility(GONE);
		}
	}

	@Override
	public void onStartTemporaryDetach() {
		// Clears running flips and snaps the layers to showingImage, so a reused view shows its
		// target face at once.
		super.onStartTemporaryDetach();
		detaching = true;
		resetLayers();
	}

	@Override
	public void onFinishTemporaryDetach() {
		super.onFinishTemporaryDetach();
		detaching = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detaching = true;
		resetLayers();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		detaching = false;
	}

	/**
	 * clearAnimation drops the fill-after rotation a flip leaves behind, and the show call then
	 * sets visibility from showingImage.
	 */
	public void resetLayers() {
		calendarLayout.clearAnimation();
		imageLayout.clearAnimation();
		if (showingImage) {
			showImageLayer();
		} else {
			showCalendarLayer();
		}
	}

	/**
	 * The first half turns calendarLayout from 360 to 270 degrees while accelerating. Its end
	 * callback hides that layer, shows imageLayout and turns it from 90 to 0 while decelerating.
	 * The centre is read once from the current size and reused for both halves.
	 */
	public void flipToImage() {
		showingImage = true;
		refreshCalendar();
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;

		// The event layer is hidden before the turn starts, not at its end.
		eventLayer.setVisibility(GONE);

		animateFlip(calendarLayout, 360, 270, centerX, centerY, true, false, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				calendarLayout.setVisibility(View.GONE);
				calendarLayout.clearAnimation();
				imageLayout.setVisibility(View.VISIBLE);
				// Refreshes again at the midpoint, so month data set during the first half is
				// shown on the incoming face.
				refreshCalendar();
				animateFlip(imageLayout, 90, 0, centerX, centerY, false, true, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						imageLayout.clearAnimation();
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * Mirrors flipToImage: imageLayout turns from 0 to 90, then calendarLayout from 270 to 360.
	 * The event layer returns with calendarLayout at the midpoint.
	 */
	public void flipToCalendar() {
		showingImage = false;
		refreshCalendar();
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;
		animateFlip(imageLayout, 0, 90, centerX, centerY, true, false, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				calendarLayout.setVisibility(View.VISIBLE);
				eventLayer.setVisibility(View.VISIBLE);
				imageLayout.setVisibility(View.GONE);
				imageLayout.clearAnimation();
				animateFlip(calendarLayout, 270, 360, centerX, centerY, false, true, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						calendarLayout.clearAnimation();
					}
				});
			}
		});
	}

	private void animateFlip(final View v, float fromDegree, float toDegree, float centerX, float centerY,
			boolean depthReverse, boolean decelerate, Animation.AnimationListener listener) {
		// While detaching nothing starts, so the listener never fires and no second half follows.
		if (!detaching) {
			com.quarorix.in.view.CalendarView.Flip3dAnimation a3d = null;
			// The two trailing float arguments are 0 then half the width for the outgoing half,
			// and are swapped for the incoming half.
			if (depthReverse) {
				a3d = new com.quarorix.in.view.CalendarView.Flip3dAnimation(fromDegree, toDegree, centerX, centerY, 0.0f,
						getWidth() / 2, true);
			} else {
				a3d = new com.quarorix.in.view.CalendarView.Flip3dAnimation(fromDegree, toDegree, centerX, centerY,
						getWidth() / 2, 0, true);
			}
			// Each half lasts 260ms, so a full flip takes 520ms. fillAfter keeps the end rotation
			// until clearAnimation runs.
			a3d.setDuration(260);
			a3d.setFillAfter(true);
			if (!decelerate) {
				a3d.setInterpolator(new AccelerateInterpolator());
			} else {
				a3d.setInterpolator(new DecelerateInterpolator());
			}
			a3d.setAnimationListener(listener);
			v.startAnimation(a3d);
		}
	}
}
