package com.talberen.layerpanel.fragments;

/**
 * Asks the panel's screen for a photo from the camera, a picture from the gallery, or an item
 * (1: a text, else an image) from the pickers.
 */
public interface LayerPanelCallback {
    void onTakePhoto();

    void onPickPicture();

    void onAddItem(int code);
}
