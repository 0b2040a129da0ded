/*
 * Holds a numeric result code together with its message.
 */
package com.evvotec.zeroandroid.datas.model;

public class ResultInfo {

    public int result_code;
    public String result_msg;

}
