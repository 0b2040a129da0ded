/*
 * A panel type with its width, height, top margin and left margin. It implements Serializable, so
 * it can be stored in a Bundle or Intent extra.
 */
package com.evvotec.zeroandroid.datas.model;

import java.io.Serializable;

public class CustomPanelConfigModel implements Serializable{
    private int panelType;
    /**
     * The field names start in upper case, unlike the others, while the getters and setters use
     * the usual getParamsW and setParamsW names.
     */
    private int ParamsW;// 宽度决定
    private int ParamsH;// 高度决定
    private int topMargin;// 顶部空高
    private int leftMargin;// 左侧空宽

    /**
     * Takes all five values, in this order: type, width, height, top margin, left margin.
     */
    public CustomPanelConfigModel(int panelType, int paramsW, int paramsH, int topMargin, int leftMargin){
        this.panelType = panelType;
        ParamsW = paramsW;
        ParamsH = paramsH;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
    }

    /**
     * Only the type is set; width, height and both margins stay at 0.
     */
    public CustomPanelConfigModel(int panelType){
        this.panelType = panelType;
    }

    public int getPanelType(){
        return panelType;
    }

    public void setPanelType(int panelType){
        this.panelType = panelType;
    }

    public int getParamsW(){
        return ParamsW;
    }

    public void setParamsW(int paramsW){
        ParamsW = paramsW;
    }

    public int getParamsH(){
        return ParamsH;
    }

    public void setParamsH(int paramsH){
        ParamsH = paramsH;
    }

    public int getTopMargin(){
        return topMargin;
    }

    public void setTopMargin(int topMargin){
        this.topMargin = topMargin;
    }

    public int getLeftMargin(){
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin){
        this.leftMargin = leftMargin;
    }

}
