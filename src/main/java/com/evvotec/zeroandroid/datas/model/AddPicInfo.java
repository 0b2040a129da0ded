/*
 * Fields of a picture: two ids, a URL, and width and height held as strings.
 */
package com.evvotec.zeroandroid.datas.model;

public class AddPicInfo{
    public String f_id;
    public String url;
    public String width;
    public String height;
    public String id;
}
