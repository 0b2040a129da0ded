/*
 * Configures the type 7 product under key "pshell": a single stretchable image of at least 500 by
 * 900 that leads to PShellEditActivity. The pick flow starts at PShellAttriSelectActivity and
 * cropping is enabled. setSize is never called, so the width and height stay 0.
 */
package com.quarorix.in.b;

import com.quarorix.in.activity.PShellAttriSelectActivity;
import com.quarorix.in.activity.PShellEditActivity;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.picker.PickConfig;

/**
 * 时光卷
 */
public class PShellConfig extends ProductConfig {

    public PShellConfig(){
        type = 7;
        key = "pshell";
        setCurrentPicker(new PickConfig() {
            @Override
            public void configure() {
                setMinWidth(500);
                setMinHeight(900);
                setMaxCount(1);
                setAllowStretch(true);
                setAllowRepeat(false);
                setAllowDelete(false);
                setNextActivity(PShellEditActivity.class);
            }
        });
    }
    @Override
    public String getPickHint(int checkCount) {
        // The max count is 1, so the hint reads "1/1" once an image is checked.
        return checkCount > 0 ? checkCount + "/" + getCurrentPicker().getMaxCount() : "选择" + getCurrentPicker().getMaxCount() + "张图片";
    }

    @Override
    public Class<?> getPickActivity() {
        return PShellAttriSelectActivity.class;
    }
    @Override
    public boolean isCropEnabled() {
        return true;
    }
    @Override
    public String formatLabel(int checkCount, ProductInfo productInfo, int aim) {
        // A positive aim adds "  x aim" after the name, and aim 0 or less leaves the name alone.
        return super.formatLabel(checkCount, productInfo, aim) + (aim <= 0 ? "" : "  x " + aim);
    }
}
