/*
 * Holds three entries named first, second and third, each of its own inner type; the second and
 * third types share most fields and carry a user, while the first has only text, links and a
 * source.
 */
package com.evvotec.zeroandroid.datas.bean;

import com.evvotec.zeroandroid.datas.model.UserInfoModel;

import java.io.Serializable;

public class ReaderDailyInfoModel {

    public TypeModel0 first;
    public TypeModel1 second;
    public TypeModel2 third;

    public class TypeModel0 {
        public String text;
        public String url;
        public String shareUrl;
        public String source;
    }

    /**
     * Of the three inner types, only this one implements Serializable.
     */
    public class TypeModel1 implements Serializable {
        public String title;
        public String mark;
        public String url;
        public String text;
        public String shareUrl;
        public String id;
        public UserInfoModel user;
    }

    public class TypeModel2 {
        public String title;
        public String mark;
        public String url;
        public String text;
        public UserInfoModel user;
        public String id;
        public String shareUrl;
    }

}
