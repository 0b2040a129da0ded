/*
 * Configures the LOMO card product with one picker for up to 24 images of at least 500 by 500,
 * leading to LomoCardListActivity. setSize is never called, so getWidth and getHeight return 0.
 */
package com.quarorix.in.b;

import android.content.Context;

import com.quarorix.in.activity.LomoCardListActivity;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.picker.PickConfig;
import com.quarorix.in.picker.PickerActivity;

/**
 * LOMO小卡配置文件
 * 
 */
public class LomoConfig extends ProductConfig {
	public LomoConfig(){
		type = 0;		// lomo小卡
		key = "lomo";
		setCurrentPicker(new PickConfig() {
			@Override
			public void configure() {
				setMinWidth(500);
				setMinHeight(500);
				setMaxCount(24);
				setAllowStretch(false);
				setAllowRepeat(false);
				setAllowDelete(false);
				setNextActivity(LomoCardListActivity.class);
			}
		});
	}
	@Override
	public String getPickHint(int checkCount) {
		// With max count 24, five checked images give "5/24", and zero gives the prompt quoting
		// 24.
		return checkCount > 0 ? checkCount + "/" + getCurrentPicker().getMaxCount() : "选择" + getCurrentPicker().getMaxCount() + "张图片";
	}

	@Override
	public Class<?> getPickActivity() {
		return PickerActivity.class;
	}

	@Override
	public void initialize(Context context) {
		// Only the base reset and thumbnail cache clearing run for this product.
		super.initialize(context);
	}


	/**
	 * The count prefix is added even when aim is 0, so 8 images with aim 0 give "8张" followed by
	 * the name alone.
	 */
	@Override
	public String formatLabel(int checkCount, ProductInfo productInfo,int aim) {
		// lomo小卡标证显示为 8张 lomo卡纸 x 2
		return checkCount + "张" + super.formatLabel(checkCount, productInfo, aim) + (aim <= 0 ? "" : "  x " + aim);
	}
}
