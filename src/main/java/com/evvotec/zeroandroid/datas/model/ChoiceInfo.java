/*
 * Carries one entry's two images, type, status, timestamps and id, all as strings.
 */
package com.evvotec.zeroandroid.datas.model;

public class ChoiceInfo {
    public String choice_image;
    public String type;
    public String status;
    public String created_at;
    public String updated_at;
    public String _id;
    public String date_image;
}
