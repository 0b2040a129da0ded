/*
 * Response wrapper whose data is a ReaderDailyInfoModel.
 */
package com.evvotec.zeroandroid.datas.model;

public class ReaderDailyModel extends BaseModel{
    public ReaderDailyInfoModel data;
}
