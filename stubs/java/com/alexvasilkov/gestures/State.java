package com.alexvasilkov.gestures;

import android.graphics.Matrix;

/**
 * Stand-in for gesture-views' State (the library is not served): the image's transform (move,
 * zoom, rotation) in the viewport.
 */
public class State {
    final Matrix matrix = new Matrix();

    /** Puts this transform into the given matrix. */
    public void get(Matrix into) {
        into.set(matrix);
    }

    State copy() {
        State copy = new State();
        copy.matrix.set(matrix);
        return copy;
    }
}
