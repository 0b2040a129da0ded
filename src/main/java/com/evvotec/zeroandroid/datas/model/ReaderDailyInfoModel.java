/*
 * Three entries of different shapes, first, second and third, with no BaseModel fields;
 * ReaderDailyModel wraps it as data.
 */
package com.evvotec.zeroandroid.datas.model;

public class ReaderDailyInfoModel{
    /**
     * Same fields as TypeModel1 plus text.
     */
    public class TypeModel2{
        public String id;
        public String url;
        public String mark;
        public String text;
        public String title;
        public String shareUrl;
        public UserInfoModel user;
    }
    
    public class TypeModel1{
        public String id;
        public String url;
        public String mark;
        public String title;
        public String shareUrl;
        public UserInfoModel user;
    }
    
    /**
     * No id or user, unlike the other two types, but it adds a source.
     */
    public class TypeModel0{
        public String url;
        public String text;
        public String source;
        public String shareUrl;
    }
    
    public TypeModel0 first;
    
    public TypeModel1 second;
    
    public TypeModel2 third;
}
