/*
 * Declares distinct int tag constants that callers can compare or switch on to tell event kinds
 * apart.
 */
package com.evvotec.zeroandroid.datas.eventbus;

public class EventBusTag {

    public static final int ADDDEL = 0x101;

    public static final int ADDTEXT = 0x102;

    public static final int ADDIMAGE = 0x103;

    public static final int WEB_IMAGE = 0x104;

    public static final int LOCAL_IMAGE = 0x105;

    public static final int QUICKEDIT = 0x106;

    public static final int SHOWPANELTHREE = 0x107;

    public static final int RESTOREVIEWS = 0x108;

    public static final int SEEKBAR_TEXTSIZE = 0x109;

    /**
     * Hex 0x110 is 272, seven above 0x109 (265), so these values do not form a contiguous range.
     */
    public static final int RESETPANEL = 0x110;

    public static final int CHANGELONGTEXTBG = 0x111;
}
