/*
 * Serializable value object holding an image layer's placement and shape: a panel type, width,
 * height, top and left margins, and four corner radii. One constructor sets all nine values. The
 * other leaves the radii at 0, the default for int. The int constants name shape kinds, but the
 * class itself never compares panelType against them.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import java.io.Serializable;

public class LayerImageConfigModel implements Serializable {

    /**
     * Nothing here limits panelType to the constants below, so any int is accepted.
     */
    private int panelType;
    /**
     * Width, height and margins are stored as given, with no range check, so negative values pass
     * through.
     */
    private int paramsW;
    private int paramsH;
    private int topMargin;
    private int leftMargin;
    /**
     * The constants are static, so they are not part of the serialized state.
     */
    public static final int CIRCLE = 0;
    public static final int SQUARENESS = 1;
    public static final int Arc = 2;
    public static final int triangle = 3;
    public static final int ROUNDSQUARE = 4;
    public static final int ROUNDSQUARE2 = 5;

    /**
     * The corner radii are set only by the nine-argument constructor or the setters, and stay 0
     * when unset.
     */
    private int radiusLeftTop;
    private int radiusLeftBottom;
    private int radiusRightTop;
    private int radiusRightBottom;

    public int getRadiusLeftTop() {
        return radiusLeftTop;
    }

    public void setRadiusLeftTop(int radiusLeftTop) {
        this.radiusLeftTop = radiusLeftTop;
    }

    public int getRadiusLeftBottom() {
        return radiusLeftBottom;
    }

    public void setRadiusLeftBottom(int radiusLeftBottom) {
        this.radiusLeftBottom = radiusLeftBottom;
    }

    public int getRadiusRightTop() {
        return radiusRightTop;
    }

    public void setRadiusRightTop(int radiusRightTop) {
        this.radiusRightTop = radiusRightTop;
    }

    public int getRadiusRightBottom() {
        return radiusRightBottom;
    }

    public void setRadiusRightBottom(int radiusRightBottom) {
        this.radiusRightBottom = radiusRightBottom;
    }

    public LayerImageConfigModel(int panelType, int paramsW, int paramsH, int topMargin, int leftMargin, int radiusLeftTop, int radiusLeftBottom, int radiusRightTop, int radiusRightBottom) {
        this.panelType = panelType;
        this.paramsW = paramsW;
        this.paramsH = paramsH;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.radiusLeftTop = radiusLeftTop;
        this.radiusLeftBottom = radiusLeftBottom;
        this.radiusRightTop = radiusRightTop;
        this.radiusRightBottom = radiusRightBottom;
    }

    /**
     * Leaves all four radii at 0; for example, new LayerImageConfigModel(SQUARENESS, 200, 100, 10,
     * 20) gives radii 0, 0, 0 and 0.
     */
    public LayerImageConfigModel( int panelType, int paramsW, int paramsH, int topMargin, int leftMargin) {
        this.panelType = panelType;
        this.paramsW = paramsW;
        this.paramsH = paramsH;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
    }

    public int getPanelType() {
        return panelType;
    }

    public void setPanelType(int panelType) {
        this.panelType = panelType;
    }

    public int getParamsW() {
        return paramsW;
    }

    public void setParamsW(int paramsW) {
        this.paramsW = paramsW;
    }

    public int getParamsH() {
        return paramsH;
    }

    public void setParamsH(int paramsH) {
        this.paramsH = paramsH;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }
}
