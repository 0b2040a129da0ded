/*
 * Response wrapper whose data holds paging info and a list of corpus texts.
 */
package com.evvotec.zeroandroid.datas.model;

import java.util.List;

public class TextListModel extends BaseModel{
    public class TextListData{
        public PageInfo page_info;
        public List<TextListInfo> corpus_text_list;
    }
    
    public TextListData data;
}
