/*
 * Configures the type 3 product. In the shown code it shares the "pshell" key, single-image
 * picker, start activity, label format and cropping with PShellConfig, and only its type number
 * differs.
 */
package com.quarorix.in.b;

import com.quarorix.in.activity.PShellAttriSelectActivity;
import com.quarorix.in.activity.PShellEditActivity;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.picker.PickConfig;

/** 
 * @Description: 时光卷
 */
public class PShellSimpleConfig extends ProductConfig {

	public PShellSimpleConfig(){
		type = 3;
		// getKey returns the same value as PShellConfig's, so only getType tells the two apart.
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
		// The max count is 1, so a checked image gives "1/1".
		return checkCount > 0 ? checkCount + "/" + getCurrentPicker().getMaxCount() : "选择" + getCurrentPicker().getMaxCount() + "张图片";
	}

	@Override
	public Class<?> getPickActivity() {
		return PShellAttriSelectActivity.class;
	}
	
	@Override
	public String formatLabel(int checkCount, ProductInfo productInfo, int aim) {
		// A positive aim adds "  x aim" after the name.
		return super.formatLabel(checkCount, productInfo, aim) + (aim <= 0 ? "" : "  x " + aim);
	}
	
	@Override
	public boolean isCropEnabled() {
		return true;
	}
}
