package com.evvotec.zeroandroid.datas.model;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A panel background as the server lists it (preview image and full image) and as it is kept in
 * the database.
 */
public class DPanelBgInfo extends DataSupport implements Serializable {
    /**
     * These snake_case names are the LitePal column names. Renaming a field changes the stored
     * column and breaks reading existing rows.
     */
    private String zero_panel_bg_preview;
    private String bg_image_for_ios;

    public String getZero_panel_bg_preview() {
        return zero_panel_bg_preview;
    }

    public void setZero_panel_bg_preview(String zero_panel_bg_preview) {
        this.zero_panel_bg_preview = zero_panel_bg_preview;
    }

    public String getBg_image_for_ios() {
        return bg_image_for_ios;
    }

    public void setBg_image_for_ios(String bg_image_for_ios) {
        this.bg_image_for_ios = bg_image_for_ios;
    }
}
