/*
 * Response wrapper whose data holds a user, an album, paging info and the album's image list.
 */
package com.evvotec.zeroandroid.datas.model;

import java.util.List;

public class AlbumDetailModel extends BaseModel{
    public AlbumDetailsInfo data;

    public class AlbumDetailsInfo{
        public User user;
        public Album album;

        public PageInfo page_info;

        public List<ImageInfo> album_image_list;
    }
}
