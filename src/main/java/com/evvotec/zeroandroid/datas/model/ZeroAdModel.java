/*
 * Response wrapper whose data holds a list of ad boxes and paging info.
 */
package com.evvotec.zeroandroid.datas.model;

import java.util.List;

public class ZeroAdModel extends BaseModel{
    public class ZeroAdInfoModel{
        
        // 广告列表
        public List<ZeroAdBox> zeroAdList;
        
        // 分页信息
        public PageInfo pageInfo;
    }
    
    /**
     * Each list entry wraps one ZeroAdInfo under zeroAd instead of being the info itself.
     */
    public class ZeroAdBox{
        
        // 广告信息
        public ZeroAdInfo zeroAd;
    }
    
    public ZeroAdInfoModel data;
}
