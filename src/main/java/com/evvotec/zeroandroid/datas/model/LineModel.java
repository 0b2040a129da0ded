/*
 * Holds a single line of text, set through the constructor.
 */
package com.evvotec.zeroandroid.datas.model;

public class LineModel{
    public String str;
    
    public LineModel(String text){
        this.str = text;
    }
}
