/*
 * Carries a panel type and optional size and margin values between screens. It is Serializable, so
 * MainShowFragment can put it in an Intent extra and FixedPanelActivity can read it back. The
 * one-argument constructor leaves width, height and both margins at zero, and the shown callers
 * only read the type.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import java.io.Serializable;

public class CustomPanelConfigModel implements Serializable{
    private int panelType;
    /**
     * Width and height stay zero unless they are set through the five-argument constructor or the
     * setters.
     */
    private int ParamsW;
    private int ParamsH;
    private int topMargin;
    private int leftMargin;

    public CustomPanelConfigModel(int panelType, int paramsW, int paramsH, int topMargin, int leftMargin) {
        this.panelType = panelType;
        ParamsW = paramsW;
        ParamsH = paramsH;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
    }
    public CustomPanelConfigModel (int panelType) {
        this.panelType = panelType;
    }
    public int getPanelType() {
        return panelType;
    }

    public void setPanelType(int panelType) {
        this.panelType = panelType;
    }

    public int getParamsW() {
        return ParamsW;
    }

    public void setParamsW(int paramsW) {
        ParamsW = paramsW;
    }

    public int getParamsH() {
        return ParamsH;
    }

    public void setParamsH(int paramsH) {
        ParamsH = paramsH;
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
