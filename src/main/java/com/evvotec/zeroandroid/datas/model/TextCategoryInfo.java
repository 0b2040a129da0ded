/*
 * Carries one text category entry on top of BaseInfo; corpus_id is a string here, unlike
 * TextListInfo's int corpus_id.
 */
package com.evvotec.zeroandroid.datas.model;

public class TextCategoryInfo extends BaseInfo {


    public String corpus_id;
    public String corpus_title;
    public String corpus_desc;
    public String corpus_author;
    public String corpus_image_url;
    public int zero_id;
    public int use_count;

}
