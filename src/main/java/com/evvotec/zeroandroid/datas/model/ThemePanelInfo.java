/*
 * Pairs a list of DPanelBgInfo entries with their paging details.
 */
package com.evvotec.zeroandroid.datas.model;

import java.util.List;

public class ThemePanelInfo {


    public PageInfo page_info;
    public List<DPanelBgInfo> panel_bg_list;

}
