/*
 * Stores one font entry as a LitePal DataSupport record: its id, local path, source URL, display
 * names and images, plus download progress and type fields. Two groups of int constants are
 * declared, status bit flags and font source kinds; callers pass them through the int setters,
 * because the class itself never reads them.
 */
package com.evvotec.zeroandroid.datas.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class DFontInfo extends DataSupport implements Serializable {
    /**
     * fontId is a long set only through setFontId; nothing here derives it.
     */
    private long fontId;

    /**
     * Each status value is a single bit: 0x01, 0x02, 0x04 and 0x08, then FINISHED = 0x08 << 1 =
     * 0x10 (16) and ERROR = 0x10 << 1 = 0x20 (32), so they can be tested with & or combined with
     * |.
     */
    public static final int STATUS_PENDDING = 0x01;

    public static final int STATUS_RUNNING = 0x02;

    public static final int STATUS_PAUSED = 0x04;

    public static final int STATUS_START = 0x08;

    public static final int STATUS_FINISHED = STATUS_START << 1;

    public static final int STATUS_ERROR = STATUS_FINISHED << 1;

    /**
     * Source kinds are 1, 2 and FileFONT = 2 << 1 = 4; because DEFAULTFONT equals STATUS_PENDDING
     * (both 1), a value alone does not tell which group it belongs to.
     */
    public static final int DEFAULTFONT = 0x01;

    public static final int ASSETSFONT = 0x02;

    public static final int FileFONT = ASSETSFONT << 1;

    private String fontLocalPath;

    private String fontUrl;

    private String fontImage;

    private String fontShowName;

    private String fontShowNameAndroid;

    private String font_img_normal;

    private String font_img_selected;

    /**
     * downloadProgress, progress and length are separate ints; nothing here links them or limits
     * them to a range such as 0 to 100.
     */
    private int downloadProgress;

    /**
     * downloadType and urlType are free ints that the class does not check against the constants
     * above.
     */
    private int downloadType;

    private int urlType;

    private int progress;

    private int length;

    public long getFontId() {
        return fontId;
    }

    public void setFontId(long fontId) {
        this.fontId = fontId;
    }

    public String getFont_img_normal() {
        return font_img_normal;
    }

    public void setFont_img_normal(String font_img_normal) {
        this.font_img_normal = font_img_normal;
    }

    public String getFont_img_selected() {
        return font_img_selected;
    }

    public void setFont_img_selected(String font_img_selected) {
        this.font_img_selected = font_img_selected;
    }

    public String getFontShowNameAndroid() {
        return fontShowNameAndroid;
    }

    public void setFontShowNameAndroid(String fontShowNameAndroid) {
        this.fontShowNameAndroid = fontShowNameAndroid;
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

    public String getFontImage() {
        return fontImage;
    }

    public void setFontImage(String fontImage) {
        this.fontImage = fontImage;
    }

    public String getFontShowName() {
        return fontShowName;
    }

    public void setFontShowName(String fontShowName) {
        this.fontShowName = fontShowName;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public int getUrlType() {
        return urlType;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public String toString() {
        // Prints every instance field except font_img_normal and font_img_selected; strings are
        // single-quoted, so a null shows as 'null'.
        return "DFontInfo{" +
                "fontId=" + fontId +
                ", fontLocalPath='" + fontLocalPath + '\'' +
                ", fontUrl='" + fontUrl + '\'' +
                ", fontImage='" + fontImage + '\'' +
                ", fontShowName='" + fontShowName + '\'' +
                ", fontShowNameAndroid='" + fontShowNameAndroid + '\'' +
                ", downloadProgress=" + downloadProgress +
                ", downloadType=" + downloadType +
                ", urlType=" + urlType +
                ", progress=" + progress +
                ", length=" + length +
                '}';
    }
}
