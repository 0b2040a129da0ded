/*
 * Plain data holder for one ad entry: id, action text, image URL and open URL, on top of BaseInfo.
 */
package com.evvotec.zeroandroid.datas.model;

/**
 * 广告模块信息类
 */

public class ZeroAdInfo extends BaseInfo{

    public String zeroAdId;
    public String actionText;
    public String imageUrl; /*图片地址*/
    public String openUrl;
}
