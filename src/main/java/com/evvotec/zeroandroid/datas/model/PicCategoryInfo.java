/*
 * Carries one picture category entry; its sizes, id and texts are all strings, and it is
 * Serializable.
 */
package com.evvotec.zeroandroid.datas.model;

import java.io.Serializable;

public class PicCategoryInfo implements Serializable{

    public String height;
    public String id;
    public String url;
    public String width;
    public String content;
    public String describe;
    public String author;
}
