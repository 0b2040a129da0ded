/*
 * ImageView whose frame-animation background runs only while the view is visible. Becoming VISIBLE
 * posts a start, while GONE or INVISIBLE stops it at once.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LoadingView extends ImageView {
    /**
     * Field initializers run after the super constructor, so this reads the background already
     * applied from XML.
     */
    AnimationDrawable frameAnimation = (AnimationDrawable) getBackground();

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context) {
        super(context);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == GONE || visibility == INVISIBLE) {
            if(frameAnimation.isRunning()) {
                frameAnimation.stop();
            }

        } else if (visibility == VISIBLE) {
            // The start is posted to the message queue and runs later; the isRunning check avoids
            // a second start.
            post(new Runnable() {
                @Override
                public void run() {
                    if(!frameAnimation.isRunning())
                    frameAnimation.start();
                }
            });
        }

        if(getVisibility() != visibility) {
            super.setVisibility(visibility);
        }
    }
}
