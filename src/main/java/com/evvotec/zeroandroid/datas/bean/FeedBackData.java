/*
 * Carries one feedback record with its text, contact and timestamps, all as strings.
 */
package com.evvotec.zeroandroid.datas.bean;

public class FeedBackData {
    public String _id;
    public String updated_at;
    public String feedback_msg;
    public String feedback_contact;
    public String created_at;
}
