package com.evvotec.zeroandroid.datas.model;

/**
 * One piece of a long text: type "M" is an image (str is its path) and "E" is text.
 */
public class DViewItem {
    private String type;
    private String str;

    public DViewItem(String type, String str) {
        this.type = type;
        this.str = str;
    }

    public String getType() {
        return type;
    }

    public String getStr() {
        return str;
    }

    @Override
    public String toString() {
        // Gives, for example, "M:/sdcard/a.jpg" or "E:hello". Type and str are fixed at
        // construction.
        return type + ":" + str;
    }
}
