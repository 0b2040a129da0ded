package com.alexvasilkov.gestures.views.interfaces;

import com.alexvasilkov.gestures.GestureController;

/** Stand-in for gesture-views' GestureView interface (the library is not served): a view with a gesture controller. */
public interface GestureView {
    GestureController getController();
}
