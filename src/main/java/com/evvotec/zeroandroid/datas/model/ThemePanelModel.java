/*
 * Response wrapper whose data holds paging info and a list of panel backgrounds.
 */
package com.evvotec.zeroandroid.datas.model;

import java.util.List;

public class ThemePanelModel extends BaseModel{
    public class ThemePanelInfo{
        public PageInfo page_info;
        public List<DPanelBgInfo> panel_bg_list;
    }
    public ThemePanelInfo data;
}
