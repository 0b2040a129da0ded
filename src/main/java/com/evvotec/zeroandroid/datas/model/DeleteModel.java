/*
 * Adds a result code and message, held as ResultInfo, to BaseModel's own code and message.
 */
package com.evvotec.zeroandroid.datas.model;

public class DeleteModel extends BaseModel {

    public ResultInfo data;
}
