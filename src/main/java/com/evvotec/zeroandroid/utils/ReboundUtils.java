/*
 * Scales views with springs from one shared SpringSystem: scaleSpring makes a spring whose current
 * value is copied to scaleX and scaleY on each update, and the two startSpring overloads either
 * play a one-off grow from half size or tie the spring to touches of the view.
 */
package com.evvotec.zeroandroid.utils;

import android.view.MotionEvent;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

/**
 * Spring (rebound) scale effects on views.
 */
public class ReboundUtils {

    private static final ReboundUtils instance = new ReboundUtils();

    private final SpringSystem springSystem = SpringSystem.create();

    public static ReboundUtils getInstance() {
        return instance;
    }

    private Spring scaleSpring(final View view) {
        Spring spring = springSystem.createSpring().setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(80, 6));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float scale = (float) spring.getCurrentValue();
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        return spring;
    }

    /** Springs the view from small to its full size. */
    public void startSpring(View view) {
        scaleSpring(view).addListener(new SimpleSpringListener() {
            @Override
            public void onSpringAtRest(Spring spring) {
                // The spring is destroyed once it settles at 1, so one-off grows do not stay
                // registered in the shared system.
                spring.destroy();
            }
        }).setCurrentValue(0.5).setEndValue(1);
    }

    /**
     * The view gets the click listener; with press true it also shrinks while pressed and springs
     * back when let go.
     */
    public void startSpring(View view, boolean press, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        if (press) {
            // Starting at 1 keeps the view unscaled until the first touch; a press moves the end
            // to 0.8 and release or cancel moves it back.
            final Spring spring = scaleSpring(view).setCurrentValue(1);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        spring.setEndValue(0.8);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        spring.setEndValue(1);
                    }
                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // and the click listener set above fires on release.
                    return false;
                }
            });
        }
    }
}
