/*
 * Carries one picture list entry; all five fields, sizes included, are strings.
 */
package com.evvotec.zeroandroid.datas.model;

public class PicListInfo {

    public String hight;
    public String id;
    public String url;
    public String width;
    public String f_id;
}
