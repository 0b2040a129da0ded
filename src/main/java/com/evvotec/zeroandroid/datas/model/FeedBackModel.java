/*
 * Response wrapper whose data holds one feedback entry: id, message, contact and the two
 * timestamps as strings.
 */
package com.evvotec.zeroandroid.datas.model;

public class FeedBackModel extends BaseModel{
    public class FeedBackInfo{
        public String _id;
        public String feedback_msg;
        public String feedback_contact;
        public String created_at;
        public String updated_at;
    }

    public FeedBackInfo data;
}
