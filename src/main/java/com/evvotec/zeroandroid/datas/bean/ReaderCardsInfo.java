/*
 * Groups three card blocks, an ad block and a share URL; card2 is a list while every other block
 * is a single object.
 */
package com.evvotec.zeroandroid.datas.bean;

import com.evvotec.zeroandroid.datas.model.UserInfoModel;

import java.util.List;

public class ReaderCardsInfo {

    public Card1 card1;
    public List<Card2> card2;
    public Card3 card3;

    public Ad ad;
    public String shareUrl;

    /**
     * Card1, Card2, Card3 and Ad are non-static inner classes, so creating one directly needs an
     * enclosing ReaderCardsInfo instance.
     */
    public class Card1 {
        public String text;
        public String url;
        public String title;
        public UserInfoModel user;
        public String id;
    }

    public class Card2 {
        public String text;
        public String url;
        public String bgImageUrl;
    }

    public class Card3 {

        public String shareCount;
        public UserInfoModel user;
        public String readCount;

    }

    public class Ad {
        public boolean visible;
        public String url;
        public String description;
        public String link;
    }
}
