/*
 * Response wrapper whose data holds the list of ChoiceInfo choices.
 */
package com.evvotec.zeroandroid.datas.model;

import java.util.ArrayList;

public class RecommendModel extends BaseModel{
    public class RecommendInfo{
        public ArrayList<ChoiceInfo> choices;
    }
    
    public RecommendInfo data;
}
