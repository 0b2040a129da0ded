/*
 * Bundles a user with a result code and message in one object.
 */
package com.evvotec.zeroandroid.datas.bean;

import com.evvotec.zeroandroid.datas.model.ResultInfo;
import com.evvotec.zeroandroid.datas.model.User;

public class UserInfoData {

    public User user;
    public ResultInfo result;

}
