package com.evvotec.zeroandroid.activitys.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * Pages of ZeroCalendarCard: the current month at the last page and the six months before it.
 */
public class CalendarCardAdapter extends PagerAdapter {
    private static final int MONTHS = 7;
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
        month.add(Calendar.MONTH, position - (MONTHS - 1));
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
