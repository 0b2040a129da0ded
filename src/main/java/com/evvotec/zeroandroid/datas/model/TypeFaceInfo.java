/*
 * Describes one typeface by URL, a general name plus Android and iOS names, and three image
 * fields, all strings.
 */
package com.evvotec.zeroandroid.datas.model;

public class TypeFaceInfo {

    public String url;
    public String font_name;
    public String font_img;
    public String font_name_for_android;
    public String font_name_for_ios;
    public String font_img_normal;
    public String font_img_selected;
}
