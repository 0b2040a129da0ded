/*
 * Adds paging details and a list of boxes, each wrapping one ZeroAdInfo, to BaseModel's code and
 * message.
 */
package com.evvotec.zeroandroid.datas.bean;

import com.evvotec.zeroandroid.datas.model.BaseModel;
import com.evvotec.zeroandroid.datas.model.PageInfo;
import com.evvotec.zeroandroid.datas.model.ZeroAdInfo;

import java.util.List;

public class ZeroAdInfoModel extends BaseModel {

    public PageInfo pageInfo;
    public List<ZeroAdBox> zeroAdList;

    public class ZeroAdBox {

        public ZeroAdInfo zeroAd;

    }
}
