/*
 * Configures the T-shirt product: one stretchable image of at least 100 by 100 that leads to
 * TshirtEditActivity. setSize is never called.
 */
package com.quarorix.in.b;

import com.quarorix.in.activity.TshirtEditActivity;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.picker.PickConfig;
import com.quarorix.in.picker.PickerActivity;

/**
 * T恤配置文件
 * 
 */
public class TshirtConfig extends ProductConfig{
	public TshirtConfig(){
		type = 2;
		key = "tshirt";
		setCurrentPicker(new PickConfig() {
			@Override
			public void configure() {
				setMinWidth(100);
				setMinHeight(100);
				setMaxCount(1);
				setAllowStretch(true);
				setAllowDelete(false);
				setNextActivity(TshirtEditActivity.class);
			}
		});
	}

	@Override
	public String getPickHint(int checkCount) {
		// The max count is 1, so a checked image gives "1/1".
		return checkCount > 0 ? checkCount + "/" + getCurrentPicker().getMaxCount() : "选择" + getCurrentPicker().getMaxCount() + "张图片";
	}
	
	@Override
	public Class<?> getPickActivity() {
		return PickerActivity.class;
	}

	/**
	 * Prefixes the count with "件" and ignores aim, so 1 image gives "1件" followed by the name.
	 */
	@Override
	public String formatLabel(int checkCount, ProductInfo productInfo,int aim) {
		return checkCount + "件" + super.formatLabel(checkCount, productInfo, aim);
	}

}
