package com.alexvasilkov.gestures;

/**
 * Stand-in for gesture-views' Settings (the library is not served): the viewport and image sizes
 * that the controller fits the image to, and whether two fingers may rotate it.
 */
public class Settings {
    private int viewportW;
    private int viewportH;
    private int imageW;
    private int imageH;
    private boolean rotationEnabled;

    public Settings setViewport(int width, int height) {
        viewportW = width;
        viewportH = height;
        return this;
    }

    public Settings setImage(int width, int height) {
        imageW = width;
        imageH = height;
        return this;
    }

    public Settings setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
        return this;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public int getViewportW() {
        return viewportW;
    }

    public int getViewportH() {
        return viewportH;
    }

    public int getImageW() {
        return imageW;
    }

    public int getImageH() {
        return imageH;
    }
}
