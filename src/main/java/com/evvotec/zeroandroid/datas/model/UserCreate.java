/*
 * Adds an album count to the fields of BaseInfo.
 */
package com.evvotec.zeroandroid.datas.model;

public class UserCreate extends BaseInfo{

    public int album_count;

}
