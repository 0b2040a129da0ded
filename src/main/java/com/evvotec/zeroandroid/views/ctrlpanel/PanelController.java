package com.evvotec.zeroandroid.views.ctrlpanel;

import android.graphics.Typeface;

/**
 * What the panel's tools change on the text being edited.
 */
public interface PanelController {
    void setTextColor(int color);

    void setTextSize(float size);

    void setTextTypeface(Typeface font);

    void setTextGravity(int gravity);

    void setText(String content);
}
