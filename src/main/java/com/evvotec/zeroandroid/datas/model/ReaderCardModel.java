/*
 * Response wrapper whose data holds an ad, a Card1, a list of Card2, a Card3 and a share URL.
 */
package com.evvotec.zeroandroid.datas.model;

import java.util.List;

public class ReaderCardModel extends BaseModel{
    /**
     * The visible flag sits next to the link, image URL and description.
     */
    public class Ad{
        public boolean visible;
        public String link;
        public String url;
        public String description;
    }
    
    public class Card1{
        public String id;
        public String title;
        public String url;
        public String text;
        public UserInfoModel user;
    }
    
    public class Card2{
        public String url;
        public String bgImageUrl;
        public String text;
    }
    
    /**
     * The share and read counts are strings, so they must be parsed before any arithmetic.
     */
    public class Card3{
        public String shareCount;
        public UserInfoModel user;
        public String readCount;
    }
    
    public class ReaderCardsInfo{
        public Ad ad;
        public Card3 card3;
        /**
         * The only list in the payload; like the other fields, it stays null when it is never set.
         */
        public List<Card2> card2;
        public Card1 card1;
        public String shareUrl;
    }
    
    public ReaderCardsInfo data;
}
