/*
 * Lets the user pick a date from a swipeable month calendar and returns it to the caller. The
 * pager opens on page 6, and the arrow buttons move one page from currentPosition. Each page
 * change updates currentPosition and the month icon. Tapping a cell shows the formatted date.
 * Unless ZeroCalendarCard.getCellState reports 2 for the cell, the date goes into the launching
 * intent as the "date" extra and is returned with RESULT_OK. A state-2 cell instead shows a toast
 * asking for a highlighted date.
 */
package com.evvotec.zeroandroid.activitys.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvotec.zeroandroid.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ZeroCalendarActivity extends Activity {

	TextView dateText;
	ImageView monthImage;

	/**
	 * Mirrors the pager's selected page so the arrow buttons can step relative to it.
	 */
	int currentPosition;
	ZeroCalendarCardPager calendarCard;
	/**
	 * Twelve entries, so the index arithmetic in onPageSelected wraps modulo 12.
	 */
	private int[] monthIcons = new int[] {
			R.drawable.ic_1_m,
			R.drawable.ic_2_m,
			R.drawable.ic_3_m,
			R.drawable.ic_4_m,
			R.drawable.ic_5_m,
			R.drawable.ic_6_m,
			R.drawable.ic_7_m,
			R.drawable.ic_8_m,
			R.drawable.ic_9_m,
			R.drawable.ic_10_m,
			R.drawable.ic_11_m,
			R.drawable.ic_12_m,

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zero_calendar);

		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		monthImage = (ImageView) this.findViewById(R.id.iv_month);
        
        dateText = (TextView) findViewById(R.id.textView1);
        calendarCard = (ZeroCalendarCardPager) findViewById(R.id.calendarCard1);
		// This happens before the listener is registered, so onPageSelected does not fire for page
		// 6 and the month icon is not updated for it.
		calendarCard.setCurrentItem(6);
		currentPosition = calendarCard.getCurrentItem();
		calendarCard.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				// Shifts the page by two before wrapping, e.g. page 6 picks index 8 and page 11
				// picks (13 % 12) = 1.
				monthImage.setImageResource(monthIcons[(position + 2) % monthIcons.length]);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

        calendarCard.setOnCellItemClick(new OnCellItemClickListener() {
			@Override
			public void onCellClick(View v, CalendarCell cell) {
				dateText.setText(getResources().getString(R.string.sel_date, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cell.getDate().getTime())));

				int cellState = ZeroCalendarCard.getCellState(cell);
				if (cellState != 2) {
					// Reuses the launching intent as the result, so the caller gets its own extras
					// back along with "date".
					Intent intent = getIntent();
					intent.putExtra("date", cell.getDate());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(ZeroCalendarActivity.this, "请选择点亮的日期", Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.iv_left_action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No bounds check here; ViewPager's setCurrentItem clamps the index to the valid
				// page range.
				calendarCard.setCurrentItem(currentPosition - 1);
			}
		});
		findViewById(R.id.iv_rihgt_action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarCard.setCurrentItem(currentPosition + 1);
			}
		});
    }
   

}
