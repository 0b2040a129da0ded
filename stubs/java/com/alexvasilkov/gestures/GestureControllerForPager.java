package com.alexvasilkov.gestures;

import android.view.View;

/**
 * Stand-in for gesture-views' GestureControllerForPager (the library is not served): the
 * controller of a view that may sit in a pager; no pager holds the custom panel's images, so it
 * handles touches as GestureController does.
 */
public class GestureControllerForPager extends GestureController {
    public GestureControllerForPager(View view) {
        super(view);
    }
}
