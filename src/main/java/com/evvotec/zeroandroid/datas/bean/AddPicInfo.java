/*
 * Holds one picture entry; every field, its size included, is a string.
 */
package com.evvotec.zeroandroid.datas.bean;

public class AddPicInfo {
    public String id;
    public String url;
    public String width;
    public String height;
    public String f_id;
}
