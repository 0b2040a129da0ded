/*
 * Adapts a NumberPicker to the wheel API the area picker uses. Each of the adapter's items,
 * followed by the label, becomes one of the picker's displayed strings over the index range 0 to
 * count minus one. Turns made on the picker fan out to every added listener. Setting the adapter
 * or the label rebuilds the strings.
 */
package com.quarorix.in.view.pickview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of an ArrayWheelAdapter's items (a NumberPicker), with a label after each item; field
 * itemTextSize is its text size and itemGravity its gravity, as the area picker sets them.
 */
public class WheelView extends NumberPicker {
    public int itemTextSize;
    public int itemGravity;
    private ArrayWheelAdapter<?> adapter;
    private String label = "";
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // NumberPicker calls this for changes made on the picker itself but not for setValue, so
        // setCurrentItem notifies no listener.
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                for (OnWheelChangedListener listener : listeners) {
                    listener.onChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
    }

    /** Adds a listener of the wheel's turns. */
    public void addOnWheelChangedListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        showItems();
    }

    public void setLabel(String label) {
        this.label = label;
        showItems();
    }

    private void showItems() {
        // With no adapter or no items, the previous strings stay in place.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        String[] values = new String[adapter.getItemsCount()];
        for (int i = 0; i < values.length; i++) {
            // Example: item "12" with label "h" shows as "12h". The adapter may first cut the item
            // to its length limit.
            values[i] = adapter.getItem(i) + label;
        }
        // Cleared first because NumberPicker requires the displayed array to cover the whole
        // range, and keeping the old array while the range changes could leave the two out of
        // step.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applied only when the view is attached and only for a positive size, so a size set later
        // waits for the next attach.
        if (itemTextSize > 0) {
            setTextSize(itemTextSize);
        }
    }
}
