/*
 * Configures the pillow product: one stretchable image of at least 2312 square that leads to
 * PillowCropActivity, with cropping enabled. It also takes a cover URL and id from the thumbnail
 * entries in the product's attribute groups.
 */
package com.quarorix.in.b;

import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.YinAttrGroup;
import com.quarorix.in.picker.PickConfig;
import com.quarorix.in.picker.PickerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抱枕产品配置
 * 
 */
public class PillowConfig extends ProductConfig {

	/**
	 * Holds the thumbnail of the last group that has one. The value is not reset when product info
	 * changes, so an old value survives if the new data has no thumbnail.
	 */
	private String coverUrl;
	private long coverId;

	public PillowConfig() {
		type = 9;
		key = "pillow";
		setCurrentPicker(new PickConfig() {
			@Override
			public void configure() {
				setMinWidth(2312);
				setMinHeight(2312);
				setMaxCount(1);
				setAllowStretch(true);
				setAllowRepeat(false);
				setAllowDelete(false);
				setNextActivity(com.quarorix.in.activity.PillowCropActivity.class);
			}
		});

		setSize(2312, 2312);
	}
	
	@Override
	public String getPickHint(int checkCount) {
		return checkCount > 0 ? checkCount + "/" + getCurrentPicker().getMaxCount() : "选择" + getCurrentPicker().getMaxCount() + "张图片";
	}

	@Override
	public void setProductInfo(ProductInfo productInfo) {
		super.setProductInfo(productInfo);
		// Each group with a thumbnail_picture entry overwrites coverUrl and coverId, so with three
		// such groups the third one wins.
		if (productInfo != null && productInfo.getYinAttrGroup() != null) {
			for (YinAttrGroup yinGroup : productInfo.getYinAttrGroup()) {
				try {
					JSONArray array = new JSONArray(yinGroup.getAttrGroupImage());
					for (int i = 0 ; i < array.length() ; i++) {
						JSONObject obj = (JSONObject) array.get(i);
						if (obj.get("name").equals("thumbnail_picture")) {
							coverUrl = (String) obj.get("value");
							coverId = yinGroup.getId();
							// Stops at the first thumbnail within a group; later groups are still
							// read.
							break;
						}
					}
				} catch (JSONException e) {
					// A malformed group is logged and skipped, and the loop moves on to the next
					// group.
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Class<?> getPickActivity() {
		return PickerActivity.class;
	}

	@Override
	public boolean isCropEnabled() {
		return true;
	}

	@Override
	public String formatLabel(int checkCount, ProductInfo productInfo, int aim) {
		return super.formatLabel(checkCount, productInfo, aim) + (aim <= 0 ? "" : "  x " + aim);
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public long getCoverId() {
		return coverId;
	}

}
