package com.quarorix.in.entity;

import com.quarorix.in.R;

/**
 * The icons that a calendar day can carry.
 */
public class CalendarIconContract {
    /**
     * A day's drawableId is one of these. 0 means no icon, and CalendarDayRender then draws none.
     */
    public static final int[] ICONS = {
            R.drawable.lofterin_calendar_icon_birthday, R.drawable.lofterin_calendar_icon_love,
            R.drawable.lofterin_calendar_icon_gift, R.drawable.lofterin_calendar_icon_star,
            R.drawable.lofterin_calendar_icon_chunjie, R.drawable.lofterin_calendar_icon_qingren,
            R.drawable.lofterin_calendar_icon_qixi, R.drawable.lofterin_calendar_icon_shengdan};

    /** An icon as the day edit panel offers it. */
    public interface CalendarEditDisplay {
        int getDrawableId();
    }
}
