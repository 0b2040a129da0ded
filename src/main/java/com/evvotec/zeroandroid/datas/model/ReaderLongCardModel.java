/*
 * Response wrapper whose data splits a card into top, middle and bottom parts, plus an ad, an id
 * and a share URL.
 */
package com.evvotec.zeroandroid.datas.model;

public class ReaderLongCardModel extends BaseModel{
    /**
     * Width and height are strings and must be parsed before they are used as sizes.
     */
    public class Middle{
        public String link;
        public String height;
        public String width;
    }
    
    public class Top{
        public String title;
        public UserInfoModel user;
    }
    
    /**
     * The counts are strings, the same as Card3 in ReaderCardModel.
     */
    public class Bottom{
        public String shareCount;
        public UserInfoModel user;
        public String readCount;
    }
    
    public class Ad{
        public boolean visible;
        public String link;
        public String url;
        public String description;
    }
    
    public class ReaderLongCardInfo{
        public String id;
        public Top top;
        public Middle middle;
        public Bottom bottom;
        public Ad ad;
        public String shareUrl;
    }
    
    public ReaderLongCardInfo data;
}
