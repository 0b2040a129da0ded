/*
 * Describes one card as top, middle and bottom parts plus an ad, a share URL and an id, and
 * inherits BaseModel's code and message.
 */
package com.evvotec.zeroandroid.datas.bean;

import com.evvotec.zeroandroid.datas.model.BaseModel;
import com.evvotec.zeroandroid.datas.model.UserInfoModel;

public class ReaderLongCardInfo extends BaseModel{


    public Top top;
    public Middle middle;
    public Bottom bottom;

    public Ad ad;
    public String shareUrl;

    public String id;

    public class Top{
        public UserInfoModel user;
        public String title;

    }
    public class Middle{
        /**
         * Height and width are strings, so callers must parse them before doing any size
         * arithmetic.
         */
        public String height;
        public String link;
        public String width;
    }
    public class Bottom{

        public String shareCount;
        public UserInfoModel user;
        public String readCount;
    }
    public class Ad{
        public boolean visible;
        public String url;
        public String description;
        public String link;
    }
}
