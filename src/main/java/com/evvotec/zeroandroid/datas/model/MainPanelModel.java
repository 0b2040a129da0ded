/*
 * Describes one page of a panel with an index, a type, an int image value, a name, a URL and an
 * arbitrary data object, all set together by the constructor and changeable later through setters.
 */
package com.evvotec.zeroandroid.datas.model;

import java.io.Serializable;

public class MainPanelModel implements Serializable{

    private int pageIndex;

    /**
     * pageType is a free int, and no set of allowed values is checked here.
     */
    private int pageType;

    private int pageShowImageRes;

    private String pageName;

    private String pageUrl;

    /**
     * Typed as Object, so callers must cast it back to whatever they stored, and it must itself be
     * Serializable for the whole model to serialize.
     */
    private Object pageDate;

    public int getPageShowImageRes() {
        return pageShowImageRes;
    }

    public void setPageShowImageRes(int pageShowImageRes) {
        this.pageShowImageRes = pageShowImageRes;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public Object getPageDate() {
        return pageDate;
    }

    public void setPageDate(Object pageDate) {
        this.pageDate = pageDate;
    }

    /**
     * Takes all six values in field order; no no-argument constructor exists.
     */
    public MainPanelModel(int pageIndex, int pageType, int pageShowImageRes, String pageName, String pageUrl, Object pageDate) {
        this.pageIndex = pageIndex;
        this.pageType = pageType;
        this.pageShowImageRes = pageShowImageRes;
        this.pageName = pageName;
        this.pageUrl = pageUrl;
        this.pageDate = pageDate;
    }
}
