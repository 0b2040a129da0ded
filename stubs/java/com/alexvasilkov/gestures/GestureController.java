package com.alexvasilkov.gestures;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for gesture-views' GestureController (the library is not served): one finger moves the
 * image, two fingers zoom it about their middle (and rotate it when the settings allow), and each
 * change goes to the state listeners.
 */
public class GestureController implements View.OnTouchListener {

    public interface OnStateChangeListener {
        void onStateChanged(State state);

        void onStateReset(State oldState, State newState);
    }

    private final Settings settings = new Settings();
    private final List<OnStateChangeListener> listeners = new ArrayList<>();
    private State state = new State();
    private float lastX, lastY, lastDistance, lastAngle;

    /**
     * The view is ignored in this stub, whereas gesture-views' controller keeps it to drive its
     * animations.
     */
    public GestureController(View view) {
    }

    public Settings getSettings() {
        return settings;
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        listeners.add(listener);
    }

    /** Tells the listeners the current state again. */
    public void updateState() {
        for (OnStateChangeListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    /** Fits the image inside the viewport, centred. */
    public void resetState() {
        State old = state;
        state = new State();
        int vw = settings.getViewportW(), vh = settings.getViewportH();
        int iw = settings.getImageW(), ih = settings.getImageH();
        if (vw > 0 && vh > 0 && iw > 0 && ih > 0) {
            float zoom = Math.min((float) vw / iw, (float) vh / ih);
            state.matrix.setScale(zoom, zoom);
            state.matrix.postTranslate((vw - iw * zoom) / 2f, (vh - ih * zoom) / 2f);
        }
        for (OnStateChangeListener listener : listeners) {
            listener.onStateReset(old, state);
        }
    }

    /**
     * No zoom limits, bounds, fling or double-tap zoom apply in this stub, unlike gesture-views,
     * which holds the image within its settings' zoom range and the viewport and animates those
     * gestures.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int count = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                remember(event, event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = midX(event, -1), y = midY(event, -1);
                state.matrix.postTranslate(x - lastX, y - lastY);
                if (count > 1 && lastDistance > 0) {
                    float scale = distance(event) / lastDistance;
                    state.matrix.postScale(scale, scale, x, y);
                    if (settings.isRotationEnabled()) {
                        state.matrix.postRotate(angle(event) - lastAngle, x, y);
                    }
                }
                remember(event, -1);
                updateState();
                break;
            default:
                break;
        }
        return true;
    }

    /** The fingers' middle, distance and angle, leaving out the finger being lifted. */
    private void remember(MotionEvent event, int lifted) {
        lastX = midX(event, lifted);
        lastY = midY(event, lifted);
        boolean two = event.getPointerCount() - (lifted >= 0 ? 1 : 0) > 1;
        lastDistance = two && lifted < 0 ? distance(event) : 0;
        lastAngle = two && lifted < 0 ? angle(event) : 0;
    }

    private static float midX(MotionEvent event, int lifted) {
        float sum = 0;
        int n = 0;
        for (int i = 0; i < Math.min(event.getPointerCount(), 2 + (lifted >= 0 ? 1 : 0)); i++) {
            if (i != lifted) {
                sum += event.getX(i);
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    private static float midY(MotionEvent event, int lifted) {
        float sum = 0;
        int n = 0;
        for (int i = 0; i < Math.min(event.getPointerCount(), 2 + (lifted >= 0 ? 1 : 0)); i++) {
            if (i != lifted) {
                sum += event.getY(i);
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
