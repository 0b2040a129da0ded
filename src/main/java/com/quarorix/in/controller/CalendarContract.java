/*
 * Defines the contract between the calendar list screen and its presenter: the view shows month
 * pages, loading and progress, and the presenter loads and reacts to selection changes.
 */
package com.quarorix.in.controller;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.view.CalendarListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CalendarContract {
    public interface CalendarState {
    }

    public interface CalendarListView extends MultiViewController.ViewCallback<CalendarState> {
        void showItems(List<CalendarListAdapter.CalendarMonthItem> list);

        void showLoading();

        void showProgress(int i);

        void updateProgress(int i);
    }

    /**
     * Attached views receive CalendarState values through MultiViewController.
     */
    public static abstract class CalendarPresenter extends MultiViewController<CalendarListView, CalendarState> {
        public abstract void load();

        public abstract void onItemsChanged(ArrayList<QuarorixGalleryItem> arrayList);
    }
}
