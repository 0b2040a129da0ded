package com.evvotec.zeroandroid.views.ctrlpanel;

/**
 * Takes the brightness bar's value (0 to 1) as the alpha of the shadow over the chosen image.
 */
public interface ImageLightCallback {
    void setShadowAlpha(float alpha);
}
