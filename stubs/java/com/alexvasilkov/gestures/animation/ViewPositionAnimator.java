package com.alexvasilkov.gestures.animation;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.views.interfaces.GestureView;

/**
 * Stand-in for gesture-views' ViewPositionAnimator (the library is not served): made for a gesture
 * view, whose controller it keeps; the custom panel calls no animation of it.
 */
public class ViewPositionAnimator {
    private final GestureController toController;

    public ViewPositionAnimator(GestureView to) {
        toController = to.getController();
    }
}
