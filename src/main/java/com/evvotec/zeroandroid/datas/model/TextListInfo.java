/*
 * Carries one text entry on top of BaseInfo, linked to its corpus by an int corpus_id.
 */
package com.evvotec.zeroandroid.datas.model;

public class TextListInfo extends BaseInfo {

    public int corpus_id;
    public String text_id;
    public String corpus_content;
    public String corpus_author;
    public int zero_id;
}
