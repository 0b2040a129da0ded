/*
 * Pairs a page of album boxes, each an album with its user, with the paging details for that page.
 */
package com.evvotec.zeroandroid.datas.bean;

import com.evvotec.zeroandroid.datas.model.AlbumBox;
import com.evvotec.zeroandroid.datas.model.PageInfo;

import java.util.ArrayList;

public class PicCategoryData {

    public ArrayList<AlbumBox> album_list;

    public PageInfo page_info;

}
