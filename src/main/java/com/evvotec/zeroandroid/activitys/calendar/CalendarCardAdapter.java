/*
 * Builds one ZeroCalendarCard per page for a fixed twelve-month span that runs from March through
 * the following February and contains today. Each page works out its month from the clock when it
 * is instantiated and takes the adapter's click listener, so setOnCellItemClick must be called
 * before pages are built.
 */
package com.evvotec.zeroandroid.activitys.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * Pages of ZeroCalendarCard: the twelve months from March to February that hold today, so that
 * page p is the month of ZeroCalendarActivity's icon (p + 2) % 12.
 */
public class CalendarCardAdapter extends PagerAdapter {
    private static final int MONTHS = 12;
    private final Context mContext;
    private OnCellItemClickListener cellItemClickListener;

    public CalendarCardAdapter(Context context) {
        mContext = context;
    }

    public void setOnCellItemClick(OnCellItemClickListener listener) {
        cellItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return MONTHS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Calendar month = Calendar.getInstance();
        // January and February belong to the span that began the previous March, so the year steps
        // back first; in February, page 0 is last year's March and page 11 is this February.
        if (month.get(Calendar.MONTH) < Calendar.MARCH) {
            month.add(Calendar.YEAR, -1);
        }
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.MONTH, Calendar.MARCH);
        month.add(Calendar.MONTH, position);
        ZeroCalendarCard card = new ZeroCalendarCard(mContext, month);
        card.setOnCellItemClick(cellItemClickListener);
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
