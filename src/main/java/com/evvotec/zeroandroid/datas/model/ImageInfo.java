/*
 * Carries one image's id, URL, album id and zero_id on top of BaseInfo.
 */
package com.evvotec.zeroandroid.datas.model;

import java.io.Serializable;

public class ImageInfo extends BaseInfo implements Serializable{

    public int image_id;
    public String image_url;
    public int album_id;
    public int zero_id;


}
