/*
 * Response wrapper whose data holds a corpus list and paging info.
 */
package com.evvotec.zeroandroid.datas.model;

import java.util.List;

public class TextCategoryModel extends BaseModel{
    public class TextCategoryData{
        public List<TextCategoryInfo> corpus_list;
        
        // 分页信息
        public PageInfo page_info;
    }
    
    public TextCategoryData data;
}
