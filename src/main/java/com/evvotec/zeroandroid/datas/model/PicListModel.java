/*
 * Wraps a picture list and its paging details in data, under BaseModel's code and message.
 */
package com.evvotec.zeroandroid.datas.model;

import java.util.ArrayList;

public class PicListModel extends BaseModel {
    public PicList data;

    public class PicList{
        public ArrayList<PicListInfo> picList;
        public PageInfo page_info;
    }
}
