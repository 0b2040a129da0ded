/*
 * Response wrapper whose data holds the user, their create info and a result.
 */
package com.evvotec.zeroandroid.datas.model;

public class UserModel extends BaseModel{

    public class UserInfo{
        public User       user;
        public UserCreate user_create;
        public ResultInfo result;
    }

    public UserInfo data;
}
