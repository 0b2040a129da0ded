package com.quarorix.in.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One month page of a calendar: its days, the first day's time, its cover photo, and an
 * identification that goes up with each edit of its days (so that its page is drawn again).
 */
public class CalendarMonth implements Serializable {
    private ArrayList<CalendarDay> calendarDays;
    private long monthTime;
    private QuarorixGalleryItem coverImage;
    /**
     * Starts at 1, and nothing in this class raises it, so whoever edits calendarDays must set a
     * new value for the month's page to be drawn again.
     */
    private int identification = 1;

    public ArrayList<CalendarDay> getCalendarDays() {
        return calendarDays;
    }

    public void setCalendarDays(ArrayList<CalendarDay> calendarDays) {
        this.calendarDays = calendarDays;
    }

    public long getMonthTime() {
        return monthTime;
    }

    public void setMonthTime(long monthTime) {
        this.monthTime = monthTime;
    }

    public QuarorixGalleryItem getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(QuarorixGalleryItem coverImage) {
        this.coverImage = coverImage;
    }

    public int getIdentification() {
        return identification;
    }

    public void setIdentification(int identification) {
        this.identification = identification;
    }
}
