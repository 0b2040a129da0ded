/*
 * Base class for every product configuration here. It holds the product's type, key, business id,
 * server product info, size and home activity, plus a fixed array of picker configs indexed by
 * slot. getCurrentPicker returns the slot chosen by setPickIndex, and the default texts, title,
 * subtitle and acceptance check all read from that picker, so switching slots changes them
 * together. Subclasses replace pickers in their constructors after this constructor has filled
 * every slot with an empty PickConfig.
 */
package com.quarorix.in.b;

import android.content.Context;

import com.quarorix.in.activity.HomeProductActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.picker.PickConfig;
import com.quarorix.in.sdk.QuarorixInSDK;
import com.quarorix.in.util2.AppInstallUtils;
import com.quarorix.in.util2.LomoFileUtil;

/**
 * 印初始化规则配置
 *
 */
public abstract class ProductConfig implements ProductSpec{

    /**
     * These are indexes into pickers. SLOT_LIMIT is the array length, not a usable slot.
     */
    public static final int SLOT_MAIN = 0;      // pickConfig数组中使用的索引
    public static final int SLOT_COVER = 1;
    public static final int SLOT_LIMIT = 2;

    /**
     * Set by each subclass constructor, and each shown subclass uses a different value.
     */
    protected int type;
    protected String key;
    protected long bizId;
    protected ProductInfo productInfo;

    private int width;
    private int height;

    protected PickConfig[] pickers = new PickConfig[SLOT_LIMIT];
    /**
     * Starts at 0, so setCurrentPicker inside a subclass constructor writes slot 0.
     */
    protected int pickIndex = 0;

    /**
     * The default home screen. FaPhBookConfig replaces it through setActivityClass.
     */
    protected Class<?> activityClass = HomeProductActivity.class;   // 该商品所对应的主Activity

    public ProductConfig(){
        // Fills every slot first, so getPicker returns a non-null config even for a product that
        // sets only one slot.
        for (int i = 0; i < SLOT_LIMIT; i++) {
            pickers[i] = new PickConfig() {
                @Override
                public void configure() {

                }
            };
        }
    }

    /**
     * 设置当前所使用的选择器配置索引值
     * @param index             所使用的pickConfig的索引
     */
    public void setPickIndex(int index){
        // An index of 2 or more throws. A valid index is stored locally, then passed to the SDK
        // config and followed by saveConfig on every call.
        if(index < pickers.length){
            pickIndex = index;
            QuarorixInSDK.getInstance().getConfig().setCurPickIndex(pickIndex);
            QuarorixInSDK.getInstance().saveConfig();
        } else{
            throw new ArrayIndexOutOfBoundsException("setPickConfig error!");
        }
    }

    /**
     * 获得当前所使用的选择器配置索引
     */
    public int getPickIndex(){
        return pickIndex;
    }

    public PickConfig getCurrentPicker(){
        return pickers[pickIndex];
    }
    public PickConfig getPicker(int index){
        return pickers[index];
    }
    public void setCurrentPicker(PickConfig picker){
        // Writes the slot chosen by pickIndex, so calling this after setPickIndex(1) replaces the
        // cover picker.
        pickers[pickIndex] = picker;
    }

    public void setPicker(int index,PickConfig picker){
        if(index < pickers.length){
            pickers[index] = picker;
        } else{
            throw new ArrayIndexOutOfBoundsException("setPickConfig error!");
        }
    }

    public int getType(){
        return this.type;
    }

    public void setProductInfo(ProductInfo productInfo){
        this.productInfo = productInfo;
    }

    /**
     * 获取ProductInfo对象
     */
    public ProductInfo getProductInfo(){
        return productInfo;
    }

    public String getKey(){
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setBizId(long bizId){
        this.bizId = bizId;
    }
    public long getBizId(){
        return bizId;
    }

    @Override
    public String getPickHint(int checkCount){
        // Placeholder text, which every shown subclass overrides.
        return "选择" + "xx" + "张图片";
    }

    @Override
    public String getReplaceLabel() {
        return "选择替换图片";
    }


    @Override
    public String getRequiredText(){
        // Both this text and getSelectedText quote the current picker's max count, not the number
        // of images actually picked.
        return "您需要选择" + getCurrentPicker().getMaxCount() + "张图片";
    }



    @Override
    public String getSelectedText(){
        return "你已选择" + getCurrentPicker().getMaxCount() + "张图片";
    }

    @Override
    public String getTitle(){
        return getCurrentPicker().getTitle();
    }

    @Override
    public String getSubtitle(){
        return getCurrentPicker().getSubtitle();
    }

    @Override
    public boolean isAcceptable(QuarorixGalleryItem item) {
        // A subclass that overrides isAcceptable, such as SixInchPhotoConfig, bypasses this
        // delegation.
        return getCurrentPicker().isAcceptable(item);
    }


    /**
     * 初始化
     *
     * @param context 上下文
     */
    @Override
    public void initialize(Context context) {
        // Overriding subclasses call this first and then add their own cleanup.
        AppInstallUtils.reset();

        LomoFileUtil.clearThumbCacheAsync(context);
    }

    /**
     * 是否需要剪切图片
     *
     * @return 是否需要剪切
     */
    @Override
    public boolean isCropEnabled() {
        // 默认不需要剪切
        return false;
    }

    /**
     * 设置产品主页Activity
     *
     * @param activityClass 主Activity
     */
    public void setActivityClass(Class<?> activityClass){
        this.activityClass = activityClass;
    }

    /**
     * 获得产品主页Activity
     *
     * @return 主Activity
     */
    public Class<?> getActivityClass(){
        return activityClass;
    }

    public String formatLabel(int checkCount, ProductInfo productInfo,int aim) {
        // The argument takes precedence over the stored product info. With both null the label is
        // an empty string.
        return productInfo != null ? productInfo.getName() : (this.productInfo != null ? this.productInfo.getName() : "");
    }


    public void setSize(int width,int height){
        // Stays 0 by 0 for configs whose constructors never call setSize.
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }



}
