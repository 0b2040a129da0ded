/*
 * Configures the six-inch print product: a picker with no practical count limit for images of at
 * least 900 by 600 in either orientation, cropping enabled, and labels that begin with the image
 * count.
 */
package com.quarorix.in.b;

import com.quarorix.in.activity.LomoCardListActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.picker.PickConfig;
import com.quarorix.in.picker.PickerActivity;

public class SixInchPhotoConfig extends ProductConfig{

    public SixInchPhotoConfig(){
        type = 1;
        key = "6inpic";
        setCurrentPicker(new PickConfig() {
            @Override
            public void configure() {
                setMinWidth(900);
                setMinHeight(600);
                // Integer.MAX_VALUE removes the count limit, and getPickHint shows no "/max" part
                // for this product.
                setMaxCount(Integer.MAX_VALUE);
                setAllowStretch(false);
                setAllowRepeat(false);
                setAllowDelete(false);
                setNextActivity(LomoCardListActivity.class);
            }
        });

    }

    @Override
    public String getPickHint(int checkCount) {
        // Three checked images give "3张图片", and zero gives a plain pick prompt with no number.
        return checkCount > 0 ? checkCount + "张图片" : "选择图片";
    }

    @Override
    public Class<?> getPickActivity() {
        return PickerActivity.class;
    }

    /**
     * Reads the current picker's limits directly instead of calling its isAcceptable. A 600 by 900
     * portrait passes through the second clause, while 1000 by 500 fails both because 500 is under
     * 600.
     */
    @Override
    public boolean isAcceptable(QuarorixGalleryItem item) {
        // 宽高均不小于最小尺寸，允许横竖互换
        return item.getWidth() >= getCurrentPicker().getMinWidth() && item.getHeight() >= getCurrentPicker().getMinHeight()
                || item.getWidth() >= getCurrentPicker().getMinHeight()  && item.getHeight() >= getCurrentPicker().getMinWidth() ;
    }

    @Override
    public boolean isCropEnabled() {
        return true;        // 6寸图片需要裁剪
    }

    @Override
    public String formatLabel(int checkCount, ProductInfo productInfo,int aim) {
        // 6寸照片下方小标签显示格式为 15张 6寸 x 2
        return checkCount + "张" + super.formatLabel(checkCount, productInfo,aim) + (aim <=0 ?"":"  x " + aim);
    }
}
