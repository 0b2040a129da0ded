/*
 * Pairs a list of text entries with the paging details of that list.
 */
package com.evvotec.zeroandroid.datas.bean;

import com.evvotec.zeroandroid.datas.model.PageInfo;
import com.evvotec.zeroandroid.datas.model.TextListInfo;

import java.util.List;

public class TextListData {

    public List<TextListInfo> corpus_text_list;
    public PageInfo page_info;

}
