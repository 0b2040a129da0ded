/*
 * Gathers one album, its user, the paging details and the album's image list into a single result
 * object.
 */
package com.evvotec.zeroandroid.datas.bean;

import com.evvotec.zeroandroid.datas.model.Album;
import com.evvotec.zeroandroid.datas.model.ImageInfo;
import com.evvotec.zeroandroid.datas.model.PageInfo;
import com.evvotec.zeroandroid.datas.model.User;

import java.util.List;

public class AlbumDetailData {

    public Album album;

    public User user;

    public PageInfo page_info;

    public List<ImageInfo> album_image_list;

}
