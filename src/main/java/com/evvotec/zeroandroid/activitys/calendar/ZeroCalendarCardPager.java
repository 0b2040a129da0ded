/*
 * A ViewPager that creates and installs its own CalendarCardAdapter during construction, so
 * callers never set an adapter. The cell click listener is stored here and handed to the adapter
 * for pages it builds later. It is also pushed to each ZeroCalendarCard page already attached as a
 * child, so existing pages receive it too.
 */
package com.evvotec.zeroandroid.activitys.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ZeroCalendarCardPager extends ViewPager {
    private CalendarCardAdapter adapter;
    private OnCellItemClickListener cellItemClickListener;

    /**
     * defStyle is not passed to super, so this constructor behaves like the two-argument one.
     */
    public ZeroCalendarCardPager(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.initAdapter(context);
    }
    
    public ZeroCalendarCardPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAdapter(context);
    }

    public ZeroCalendarCardPager(Context context) {
        super(context);
        this.initAdapter(context);
    }

    private void initAdapter(Context context) {
        adapter = new CalendarCardAdapter(context);
        this.setAdapter(adapter);
    }
    
    public CalendarCardAdapter getCalendarAdapter() {
        return this.adapter;
    }

    public OnCellItemClickListener getOnCellItemClick() {
        return cellItemClickListener;
    }

    public void setOnCellItemClick(OnCellItemClickListener cellItemClick) {
        this.cellItemClickListener = cellItemClick;
        this.adapter.setOnCellItemClick(cellItemClickListener);
        if(this.getChildCount() > 0){
            // ViewPager keeps only pages near the current one as children, so this loop reaches
            // just those attached pages.
            for(int i=0;i<this.getChildCount();i++){
                View child = this.getChildAt(i);
                if (child instanceof ZeroCalendarCard) {
                    ((ZeroCalendarCard)child).setOnCellItemClick(cellItemClickListener);
                }
            }
        }
    }
}
