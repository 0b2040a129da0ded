/*
 * Response wrapper whose data holds a list of album boxes and paging info.
 */
package com.evvotec.zeroandroid.datas.model;

import java.util.ArrayList;

public class PicCategoryModel extends BaseModel{
    public class PicCategory{
        public ArrayList<AlbumBox> album_list;
        public PageInfo page_info;
    }

    public PicCategory data;
}
