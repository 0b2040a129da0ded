/*
 * Adds label, nickname, sign and avatar URL strings to BaseInfo's fields.
 */
package com.evvotec.zeroandroid.datas.model;

public class UserInfoModel extends BaseInfo {

    public String label;
    public String nickname;
    public String sign;
    public String avatarUrl;

}
