/*
 * Pairs a list of text category entries with the paging details of that list.
 */
package com.evvotec.zeroandroid.datas.bean;

import com.evvotec.zeroandroid.datas.model.PageInfo;
import com.evvotec.zeroandroid.datas.model.TextCategoryInfo;

import java.util.List;

public class TextCategoryData {

    public List<TextCategoryInfo> corpus_list;
    public PageInfo page_info;

}
