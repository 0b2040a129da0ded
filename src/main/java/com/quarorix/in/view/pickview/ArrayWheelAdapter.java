package com.quarorix.in.view.pickview;

import java.util.List;

/** The items of a wheel; length is the most characters of an item that the wheel shows. */
public class ArrayWheelAdapter<T> {
    private final List<T> items;
    private final int length;

    public ArrayWheelAdapter(List<T> items) {
        // -1 means items are never cut.
        this(items, -1);
    }

    public ArrayWheelAdapter(List<T> items, int length) {
        this.items = items;
        this.length = length;
    }

    public int getItemsCount() {
        return items.size();
    }

    public String getItem(int index) {
        String text = String.valueOf(items.get(index));
        // Longer texts are cut to length. For example, "abcdef" at length 4 shows "abcd".
        return length > 0 && text.length() > length ? text.substring(0, length) : text;
    }
}
