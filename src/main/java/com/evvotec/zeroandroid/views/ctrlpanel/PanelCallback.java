package com.evvotec.zeroandroid.views.ctrlpanel;

/**
 * Told when the tools go back to their first bar, so the panel moves back to where it started.
 */
public interface PanelCallback {
    void resetPanelPosition();
}
