/*
 * Configures the photo book with two pickers. The main picker takes up to 24 interior images of
 * 1360 square, allows repeats and shows a low-resolution warning. The cover picker takes one
 * stretchable, deletable image of 2000 square. The product size is 2000 by 2000, and initialize
 * clears page crop state after the base cleanup.
 */
package com.quarorix.in.b;

import android.content.Context;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.PhBookListActivity;
import com.quarorix.in.activity.PhbookCoverActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.picker.PickConfig;
import com.quarorix.in.picker.PickerActivity;

/**
 * 相册本产品配置
 * 
 */
public class PhBookConfig extends ProductConfig {

	public PhBookConfig(){
		type = 4;		// 相册本
		key = "phbook";
		setPicker(ProductConfig.SLOT_MAIN,new PickConfig() {
			@Override
			public void configure() {
				setMinWidth(1360);
				setMinHeight(1360);
				setMaxCount(24);
				setAllowStretch(false);
				setAllowRepeat(true);
				setAllowDelete(false);
				setNextActivity(PhBookListActivity.class);
				setLowResTitle("选择图片分辨率低");
				setLowResMessage("图片分辨率低可能会造成最终印制的\n图片显示模糊,色彩失真,并且影响排版,确认仍要选择该张图片吗");
			}

			@Override
			public boolean isAcceptable(QuarorixGalleryItem images) {
				// Accepts an image when its width or its height reaches 1360, so 1500 by 1000
				// passes.
				super.isAcceptable(images);
				return images.getWidth() >= getMinWidth()
						|| images.getHeight() >= getMinHeight();
			}
		});

		// Used once setPickIndex selects slot 1, after which the hint and the required text count
		// 1 image.
		setPicker(ProductConfig.SLOT_COVER,new PickConfig() {
			@Override
			public void configure() {
				setMinWidth(2000);
				setMinHeight(2000);
				setMaxCount(1);
				setAllowStretch(true);
				setAllowRepeat(false);
				setAllowDelete(true);
				setNextActivity(PhbookCoverActivity.class);
			}
		});
		setSize(2000,2000);
	}

	@Override
	public String getPickHint(int checkCount) {
		return checkCount > 0 ? checkCount + "/" + getCurrentPicker().getMaxCount() : "选择" + getCurrentPicker().getMaxCount() + "张图片";
	}

	@Override
	public Class<?> getPickActivity() {
		return PickerActivity.class;
	}

	@Override
	public void initialize(Context context) {
		// The base reset and cache clearing run before crop state is cleared.
		super.initialize(context);

		QuarorixInApplication.
				getInstance().
				getController().getPageController().clearCropState();
	}

	@Override
	public String formatLabel(int checkCount, ProductInfo productInfo, int aim) {
		// A positive aim adds "  x aim" after the name.
		return super.formatLabel(checkCount, productInfo, aim) + (aim <= 0 ? "" : "  x " + aim);
	}

}
