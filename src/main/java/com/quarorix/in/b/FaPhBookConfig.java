/*
 * Configures the fabric photo book with two pickers. The main picker takes up to 24 interior
 * images, allows repeats and shows a low-resolution warning, and the cover picker takes one
 * stretchable, deletable image. Setting product info rebuilds the cover list from each attribute
 * group's JSON, reading a thumbnail URL, a color value and a color name, and then asks
 * FabricBookCoverController to preload covers. initialize clears page crop state after the base
 * cleanup, and the home screen is FabricHomeActivity instead of the base default.
 */
package com.quarorix.in.b;

import android.content.Context;
import android.graphics.Color;

import com.quarorix.in.activity.FaPhBookCoverActivity;
import com.quarorix.in.activity.FaPhBookListActivity;
import com.quarorix.in.activity.FabricHomeActivity;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.controller.FabricBookCoverController;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.PhBookCover;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.YinAttrGroup;
import com.quarorix.in.picker.PickConfig;
import com.quarorix.in.picker.PickerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fabric 相册本
 */
public class FaPhBookConfig extends ProductConfig {

    /**
     * Rebuilt on each setProductInfo call, with one entry per attribute group in group order.
     */
    private List<PhBookCover> covers;

    public FaPhBookConfig() {
        type = 6;
        key = "faphbook";
        // Slot 0 holds the interior-page picker, and setPickIndex decides which slot
        // getCurrentPicker returns.
        setPicker(SLOT_MAIN, new PickConfig() {
            @Override
            public void configure() {
                setMinWidth(1360);
                setMinHeight(1360);
                setMaxCount(24);
                setAllowStretch(false);
                setAllowRepeat(true);
                setAllowDelete(false);
                setNextActivity(FaPhBookListActivity.class);
                setLowResTitle("选择图片分辨率低");
                setLowResMessage("图片分辨率低可能会造成最终印制的\n图片显示模糊,色彩失真,并且影响排版,确认仍要选择该张图片吗");
            }

            @Override
            public boolean isAcceptable(QuarorixGalleryItem images) {
                // Accepts an image when either its width or its height reaches 1360, so a 1400 by
                // 800 image passes.
                super.isAcceptable(images);
                return images.getWidth() >= getMinWidth()
                        || images.getHeight() >= getMinHeight();
            }
        });
        // Slot 1 holds the single cover image picker, where the cover may be stretched and
        // deleted.
        setPicker(SLOT_COVER, new PickConfig() {
            @Override
            public void configure() {
                setMinWidth(1046);
                setMinHeight(791);
                setMaxCount(1);
                setAllowStretch(true);
                setAllowRepeat(false);
                setAllowDelete(true);
                setNextActivity(FaPhBookCoverActivity.class);
            }
        });
        // The product size matches the cover picker's minimum, not the 1360 square used for
        // interior pages.
        setSize(1046, 791);
        setActivityClass(FabricHomeActivity.class);
    }

    @Override
    public String getPickHint(int checkCount) {
        // Reads whichever slot is current, so the count shown is 24 on the main picker and 1 on
        // the cover picker.
        return checkCount > 0 ? checkCount + "/" + getCurrentPicker().getMaxCount() : "选择" + getCurrentPicker().getMaxCount() + "张图片";
    }

    @Override
    public Class<?> getPickActivity() {
        return PickerActivity.class;
    }

    @Override
    public void initialize(Context context) {
        // The base reset and thumbnail cache clearing run before the page controller's crop state
        // is cleared.
        super.initialize(context);

        QuarorixInApplication.
        getInstance().
                getController().getPageController().clearCropState();
    }

    @Override
    public void setProductInfo(ProductInfo productInfo) {
        super.setProductInfo(productInfo);
        // The list object is reused, so a list obtained earlier from getCovers is emptied and
        // refilled in place.
        if (covers != null) {
            covers.clear();
        } else {
            covers = new ArrayList<PhBookCover>();
        }
        // A null product or a null group list leaves covers empty and skips the preload.
        if (productInfo != null && productInfo.getYinAttrGroup() != null) {
            for (YinAttrGroup yinGroup : productInfo.getYinAttrGroup()) {
                int color = 0;
                String tag = null;
                String cover = null;
                try {
                    // attrGroupImage is a JSON array of name/value objects, and only the first
                    // "thumbnail_picture" entry is kept as the cover URL.
                    JSONArray array = new JSONArray(yinGroup.getAttrGroupImage());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = (JSONObject) array.get(i);
                        if (obj.get("name").equals("thumbnail_picture")) {
                            cover = (String) obj.get("value");
                            break;
                        }
                    }
                    // The group name is also a name/value JSON array. The "颜色值" entry holds a hex
                    // color with a 0x prefix that is rewritten for Color.parseColor, so "0xFF0000"
                    // becomes "#FF0000". The "颜色名" entry supplies the tag.
                    array = new JSONArray(yinGroup.getName());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = (JSONObject) array.get(i);
                        if (obj.get("name").equals("颜色值")) {
                            color = Color.parseColor(obj.get("value").toString().replaceFirst("0x", "#"));
                        } else if (obj.get("name").equals("颜色名")) {
                            tag = obj.get("value").toString();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // A malformed array or a bad color string stops parsing partway, yet the group is
                // still added with whatever was read. Color defaults to 0, and tag and cover
                // default to null.
                covers.add(new PhBookCover(yinGroup.getId(), color, tag, cover));
            }

            // Runs once after all groups are added, and only when product data was present.
            FabricBookCoverController.preloadCovers();
        }
    }

    public List<PhBookCover> getCovers() {
        return covers;
    }

    @Override
    public String formatLabel(int checkCount, ProductInfo productInfo, int aim) {
        // A positive aim adds "  x aim" after the name, so aim 3 gives "N  x 3".
        return super.formatLabel(checkCount, productInfo, aim) + (aim <= 0 ? "" : "  x " + aim);
    }
}
