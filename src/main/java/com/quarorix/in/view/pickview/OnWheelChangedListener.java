package com.quarorix.in.view.pickview;

/** Told when a wheel turns to another item. */
public interface OnWheelChangedListener {
    /**
     * Old and new values are item indexes, counted from 0.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
