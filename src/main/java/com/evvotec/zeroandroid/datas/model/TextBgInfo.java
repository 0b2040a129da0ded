/*
 * Pairs a background resource id with a title.
 */
package com.evvotec.zeroandroid.datas.model;

public class TextBgInfo{
    public int    bgRes;
    public String title;
    
    public TextBgInfo(int bgRes, String title){
        this.bgRes = bgRes;
        this.title = title;
    }
}
