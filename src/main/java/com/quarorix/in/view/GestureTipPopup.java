/*
 * Builds a full-screen, transparent, focusable popup that shows a gesture hint over the screen and
 * closes on any tap. The constructor inflates the tip layout and then picks one of three layouts
 * from its two flags: a landscape gesture area, a portrait gesture area, or a text prompt with no
 * arrows. Both gesture layouts size the area from the screen width and LomoCardView's side
 * margins. They place it vertically inside the screen height, less the status bar and a 44dp
 * strip.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.util2.DisplayUtils;

public class GestureTipPopup extends PopupWindow {
	private View gestureArea;
	private View leftArrow;
	private View rightArrow;
	private View topArrow;
	private View bottomArrow;
	private View finger;
	private TextView pressEditText;
	
	/**
	 * Same as the three-argument constructor with the gesture shown in landscape form.
	 */
	public GestureTipPopup(Context context) {
		this(context, true, true);
	}
	
	/**
	 * The two flags cover every case: showGesture true with horizontal true or false picks a
	 * gesture-area layout, and showGesture false picks the text prompt whatever horizontal is.
	 */
	public GestureTipPopup(Context context, boolean showGesture, boolean horizontal) {
		super(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.lofterin_lomo_gesture_tip, null);
		gestureArea = contentView.findViewById(R.id.gesture_area);
		leftArrow = contentView.findViewById(R.id.left_arrow);
		rightArrow = contentView.findViewById(R.id.right_arrow);
		topArrow = contentView.findViewById(R.id.top_arrow);
		bottomArrow = contentView.findViewById(R.id.bottom_arrow);
		finger = contentView.findViewById(R.id.lomo_finger);
		pressEditText = (TextView)contentView.findViewById(R.id.press_edit_text);
		
		setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// A ColorDrawable of 0 is fully transparent, so the activity stays visible behind the tip.
		setBackgroundDrawable(new ColorDrawable(0));
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)gestureArea.getLayoutParams();
		RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams)topArrow.getLayoutParams();
		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams)bottomArrow.getLayoutParams();
		RelativeLayout.LayoutParams fingerParams = (RelativeLayout.LayoutParams)finger.getLayoutParams();
		int statusBarHeight = 0;
		int availableHeight = 0;
		// The status bar height comes from the platform dimen resource. If the lookup returns 0,
		// statusBarHeight and availableHeight both stay 0 in the margin sums below.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			availableHeight = DisplayUtils.getScreenHeight() - statusBarHeight;//屏幕高度(去掉状态栏后)
		}
		
		if (showGesture && horizontal) {
			// The area fills the width less a margin on each side, at a 3:2 aspect. For example, a
			// 1080px screen with a 30px margin gives 1020 wide and 1020 * 2 / 3 = 680 high.
			params.width = DisplayUtils.getScreenWidth() - LomoCardView.landscapeSideMargin * 2;
			params.height = (int)(params.width * 1.0f * 2/3);
			params.leftMargin = LomoCardView.landscapeSideMargin;
			// The spare height below the status bar and the 44dp strip is split evenly above and
			// below the area, so the area is centred in that space.
			params.topMargin = statusBarHeight + (availableHeight - DisplayUtils.dpToPx(44.0f) - params.height) / 2 + DisplayUtils.dpToPx(44.0f);
			gestureArea.setLayoutParams(params);
			
			topParams.topMargin = DisplayUtils.dpToPx(15.0f);
			topArrow.setLayoutParams(topParams);
			bottomParams.bottomMargin = DisplayUtils.dpToPx(15.0f);
			bottomArrow.setLayoutParams(bottomParams);
			fingerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The finger sits 107/194 of the way down the space left after the finger's own height
			// is taken from the area height.
			fingerParams.topMargin = (int)((params.height - finger.getHeight()) * 1.0f * 107/194);
			finger.setLayoutParams(fingerParams);
		} else if (showGesture && !horizontal) {
			// The portrait area has a 2:3 aspect. For example, 1000px wide gives 1500px high. Its
			// top margin places 80/185 of the spare height above it rather than half.
			params.width = DisplayUtils.getScreenWidth() - LomoCardView.portraitSideMargin * 2;
			params.leftMargin = LomoCardView.portraitSideMargin;
			params.height = (int)(params.width * 1.0f * 3/2);
			params.topMargin = (int)((availableHeight - DisplayUtils.dpToPx(44.0f) - params.height) * 1.0f * 80/185) 
					+ DisplayUtils.dpToPx(44.0f) + statusBarHeight;
			gestureArea.setLayoutParams(params);
			
			topParams = (RelativeLayout.LayoutParams)topArrow.getLayoutParams();
			topParams.topMargin = DisplayUtils.dpToPx(46.0f);
			topArrow.setLayoutParams(topParams);
			bottomParams = (RelativeLayout.LayoutParams)bottomArrow.getLayoutParams();
			bottomParams.bottomMargin = DisplayUtils.dpToPx(46.0f);
			bottomArrow.setLayoutParams(bottomParams);
			fingerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			fingerParams.topMargin = (int)((params.height - finger.getHeight()) * 1.0f * 221/624);
			finger.setLayoutParams(fingerParams);
		} else if (!showGesture) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
			topArrow.setVisibility(View.GONE);
			bottomArrow.setVisibility(View.GONE);
			
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.topMargin = 0;
			gestureArea.setLayoutParams(params);
			
			pressEditText.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams pressTextParams = (RelativeLayout.LayoutParams)pressEditText.getLayoutParams();
			pressTextParams.topMargin = DisplayUtils.dpToPx(210.0f);
			
			fingerParams.addRule(RelativeLayout.BELOW, R.id.press_edit_text);
			fingerParams.topMargin = DisplayUtils.dpToPx(20.0f);
			finger.setLayoutParams(fingerParams);
		}
		
		setContentView(contentView);
	}
}
