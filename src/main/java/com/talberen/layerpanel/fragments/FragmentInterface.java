/*
 * Passes a path string for the overlap background or the typeface.
 */
package com.talberen.layerpanel.fragments;

public interface FragmentInterface {
    public void setOverlapBg(String path);

    public void setTypeface(String path);
}
