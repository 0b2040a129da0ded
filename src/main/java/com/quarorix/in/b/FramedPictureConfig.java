/*
 * Configures the framed picture product: frame models parsed from product attribute groups, a main
 * picker whose size limits and count applyCount resets for 1, 4 or 9 openings, and a holder for
 * the chosen images. The pick flow starts at FramedPictureCountSelectActivity and cropping is
 * enabled. initialize clears page crop state after the base cleanup. Each model takes its id,
 * three image URLs, a shape name and an opening count from the group JSON.
 */
package com.quarorix.in.b;

import android.content.Context;

import com.quarorix.in.activity.FramedPictureCountSelectActivity;
import com.quarorix.in.activity.FramedPictureEditActivity;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.FPModel;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.YinAttrGroup;
import com.quarorix.in.picker.PickConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相框相关的配置
 * 
 */
public class FramedPictureConfig extends ProductConfig {

	/**
	 * Rebuilt by setProductInfo, with one model per attribute group in group order.
	 */
	private List<FPModel> models;
    /**
     * Set and read by callers; this class never fills it itself.
     */
    private List<QuarorixGalleryItem> images;

	/**
	 * 上传的照片
     */
    public void setImages(List<QuarorixGalleryItem> images) {
        this.images = images;
    }

	/**
	 * 上传的照片
     */
    public List<QuarorixGalleryItem> getImages(){
        return images;
    }

	/**
	 * 按相框张数设定图像长宽与张数
     */
	public void applyCount(int count){
		// Changes the slot 0 picker in place, so the new limits hold until applyCount runs again
		// or the picker is replaced.
		PickConfig config = getPicker(ProductConfig.SLOT_MAIN);
		// More openings allow smaller images: 9 needs 804 square, 4 needs 1205 and 1 needs 1914.
		// Any other count throws before the picker is changed.
		switch (count){
			case 9:
				config.setMinWidth(804);
				config.setMinHeight(804);
				config.setMaxCount(9);
				break;
			case 4:
				config.setMinWidth(1205);
				config.setMinHeight(1205);
				config.setMaxCount(4);
				break;
			case 1:
				config.setMinWidth(1914);
				config.setMinHeight(1914);
				config.setMaxCount(1);
				break;
			default:
				throw new IllegalArgumentException("count must in the range of {1, 4, 9}");
		}
		// Built from the limits just set, so count 4 gives a message quoting 1205 x 1205 px.
		config.setLowResMessage("为保证图片的印刷质量，\n请选择尺寸不小于" + config.getMinWidth() + " x " + config.getMinHeight() + " px的图片。");
	}

	public FramedPictureConfig(){
		type = 8;
		key = "framedPicture";
		// These defaults hold until applyCount runs: one image of 1396 square.
		setPicker(SLOT_MAIN,new PickConfig() {
			@Override
			public void configure() {
				setMinWidth(1396);
				setMinHeight(1396);
				setMaxCount(1);
				setAllowStretch(false);
				setAllowRepeat(false);
				setAllowDelete(false);
				setNextActivity(FramedPictureEditActivity.class);
			}

			@Override
			public boolean isAcceptable(QuarorixGalleryItem images) {
				// Passes an image when its width or its height reaches the minimum, so 1500 by 900
				// passes against 1396.
				super.isAcceptable(images);
				return images.getWidth() >= getMinWidth() || images.getHeight() >= getMinHeight();
			}
		});
		// The product size stays 1046 by 791 whatever count is applied.
		setSize(1046, 791);
	}

	@Override
	public String getPickHint(int checkCount) {
		return checkCount > 0 ? checkCount + "/" + getCurrentPicker().getMaxCount() : "选择" + getCurrentPicker().getMaxCount() + "张图片";
	}

	@Override
	public Class<?> getPickActivity() {
		return FramedPictureCountSelectActivity.class;
	}

	@Override
	public boolean isCropEnabled() {
		return true;
	}

	@Override
	public void initialize(Context context) {
		super.initialize(context);

		// This resets the cover controller, the same one the photo book configs use.
		QuarorixInApplication.getInstance().getController().getPageController().clearCropState();
	}

	@Override
	public void setProductInfo(ProductInfo productInfo){
		super.setProductInfo(productInfo);

		// The list object is reused, so a list taken earlier from getModels is emptied and
		// refilled in place.
		if (models != null) {
			models.clear();
		} else {
			models = new ArrayList<FPModel>();
		}

		if (productInfo != null && productInfo.getYinAttrGroup() != null) {
			for (YinAttrGroup yinGroup : productInfo.getYinAttrGroup()) {
				FPModel model = new FPModel();
				model.setId(yinGroup.getId());
				try {
					// thumbnail_picture sets the frame image, detail_picture the cover image and
					// reserve_picture the indicator image. A later duplicate name overwrites the
					// earlier value.
					JSONArray array = new JSONArray(yinGroup.getAttrGroupImage());
					for (int i = 0 ; i < array.length() ; i++) {
						JSONObject obj = (JSONObject) array.get(i);
						if (obj.get("name").equals("thumbnail_picture")) {
							model.setFrameImage((String) obj.get("value"));
						} else if (obj.get("name").equals("detail_picture")) {
							model.setCoverImage((String) obj.get("value"));
						} else if (obj.get("name").equals("reserve_picture")) {
							model.setIndicatorImage((String) obj.get("value"));
						}
					}
					// The name field holds shape attributes: "形状" sets the model name and "形状个数"
					// sets the opening count.
					array = new JSONArray(yinGroup.getName());
					for (int i = 0 ; i < array.length() ; i++) {
						JSONObject obj = (JSONObject) array.get(i);
						if (obj.get("name").equals("形状")) {
							model.setName(obj.get("value").toString());
						} else if (obj.get("name").equals("形状个数")) {
							model.setCount(obj.getInt("value"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// A parse error stops reading this group partway, but the partly filled model is
				// still added.
				models.add(model);
			}
		}
	}

	@Override
	public String formatLabel(int checkCount, ProductInfo productInfo, int aim) {
		return super.formatLabel(checkCount, productInfo, aim) + (aim <= 0 ? "" : "  x " + aim);
	}

	public List<FPModel> getModels() {
		return models;
	}
}
