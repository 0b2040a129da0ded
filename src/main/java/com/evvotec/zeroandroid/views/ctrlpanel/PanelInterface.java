/*
 * Contract for panels that can reset their layout.
 */
package com.evvotec.zeroandroid.views.ctrlpanel;

public interface PanelInterface {
	public void resetLayout();
}
