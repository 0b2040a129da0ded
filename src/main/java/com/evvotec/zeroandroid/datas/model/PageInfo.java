/*
 * Size and count are strings while the current and next pages are ints, so compare them only after
 * parsing.
 */
package com.evvotec.zeroandroid.datas.model;

public class PageInfo {

    public String page_size;
    public String page_count;
    public int page_current;
    public int page_next;

}
