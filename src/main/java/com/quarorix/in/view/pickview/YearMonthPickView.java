/*
 * Lays out two equal-width NumberPickers side by side, the right one listing the months that
 * belong to the year on the left. Turning the year rebuilds the month wheel from the per-year list
 * and resets it to its first entry. Any turn then reports both current indexes. setData and
 * setSelection fill and position the wheels without calling the listener.
 */
package com.quarorix.in.view.pickview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * Two wheels: a year, and a month of that year; reports the chosen indexes.
 */
public class YearMonthPickView extends LinearLayout {

    public interface OnSelectListener {
        void onSelect(int yearIndex, int monthIndex);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    /**
     * One month list per year index. A year index with no list gets an empty month wheel.
     */
    private ArrayList<ArrayList<String>> months = new ArrayList<ArrayList<String>>();
    private OnSelectListener listener;

    public YearMonthPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = new NumberPicker(context);
        monthPicker = new NumberPicker(context);
        addView(yearPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(monthPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == yearPicker) {
                    // The month resets to index 0 before reporting, so after a year turn the
                    // listener gets (new year, 0).
                    showMonths(newVal, 0);
                }
                if (listener != null) {
                    listener.onSelect(yearPicker.getValue(), monthPicker.getValue());
                }
            }
        };
        yearPicker.setOnValueChangedListener(change);
        monthPicker.setOnValueChangedListener(change);
    }

    public void setData(ArrayList<String> years, ArrayList<ArrayList<String>> months) {
        this.months = months;
        // Displayed values are cleared before the range changes and set after it, since
        // NumberPicker requires the array to cover the range.
        yearPicker.setDisplayedValues(null);
        yearPicker.setMinValue(0);
        // The range never drops below 0 to 0, so an empty year list still leaves a valid one-value
        // wheel, shown as the number 0.
        yearPicker.setMaxValue(Math.max(years.size() - 1, 0));
        if (!years.isEmpty()) {
            yearPicker.setDisplayedValues(years.toArray(new String[0]));
        }
        showMonths(0, 0);
    }

    public void setSelection(int yearIndex, int monthIndex) {
        yearPicker.setValue(yearIndex);
        showMonths(yearIndex, monthIndex);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void showMonths(int yearIndex, int monthIndex) {
        // Example: yearIndex 1 with a twelve-entry list gives a month range of 0 to 11. An index
        // past the end of months gives the empty list and a range of 0 to 0.
        ArrayList<String> list = yearIndex < months.size() ? months.get(yearIndex) : new ArrayList<String>();
        monthPicker.setDisplayedValues(null);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(Math.max(list.size() - 1, 0));
        if (!list.isEmpty()) {
            monthPicker.setDisplayedValues(list.toArray(new String[0]));
        }
        // NumberPicker brings an out-of-range month index back inside the new range.
        monthPicker.setValue(monthIndex);
    }
}
