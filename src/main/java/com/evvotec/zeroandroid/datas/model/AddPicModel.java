/*
 * Response wrapper whose data holds a single AddPicInfo.
 */
package com.evvotec.zeroandroid.datas.model;

public class AddPicModel extends BaseModel{
    public AddPicInfo data;
}
