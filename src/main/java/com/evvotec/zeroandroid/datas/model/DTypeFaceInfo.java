/*
 * Stores one typeface entry as a LitePal DataSupport record with a local path, URL, image, display
 * name, download fields and four spare string fields, expand1 to expand4. Unlike DFontInfo, it
 * keeps download progress as a string and is not Serializable.
 */
package com.evvotec.zeroandroid.datas.model;

import org.litepal.crud.DataSupport;

public class DTypeFaceInfo extends DataSupport{

    /**
     * Fields have only getters and setters; with no constructor declared, Java's default one
     * builds an instance with null strings and zero ints.
     */
    private String fontLocalPath;

    private String fontUrl;

    private String fontImage;

    private String fontShowName;

    /**
     * Kept as a String, so any numeric use needs parsing, and the caller must handle null or
     * non-numeric text.
     */
    private String downloadProgress;

    /**
     * downloadType and urlType are plain ints, and no allowed range is checked here.
     */
    private int downloadType;

    private int urlType;

    /**
     * expand1 to expand4 carry no meaning in this class; each is only stored and returned as set.
     */
    private String expand1;

    private String expand2;

    private String expand3;

    private String expand4;

    public String getExpand1() {
        return expand1;
    }

    public void setExpand1(String expand1) {
        this.expand1 = expand1;
    }

    public String getExpand2() {
        return expand2;
    }

    public void setExpand2(String expand2) {
        this.expand2 = expand2;
    }

    public String getExpand3() {
        return expand3;
    }

    public void setExpand3(String expand3) {
        this.expand3 = expand3;
    }

    public String getExpand4() {
        return expand4;
    }

    public void setExpand4(String expand4) {
        this.expand4 = expand4;
    }

    public int getUrlType() {
        return urlType;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public String getFontImage() {
        return fontImage;
    }

    public void setFontImage(String fontImage) {
        this.fontImage = fontImage;
    }

    public String getFontLocalPath() {
        return fontLocalPath;
    }

    public void setFontLocalPath(String fontLocalPath) {
        this.fontLocalPath = fontLocalPath;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public String getFontShowName() {
        return fontShowName;
    }

    public void setFontShowName(String fontShowName) {
        this.fontShowName = fontShowName;
    }

    public String getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(String downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }
}
