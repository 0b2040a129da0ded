package com.quarorix.in.sdk;

import com.quarorix.in.entity.ProductInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's settings for the shop (app id, market, signed-in user) and the shop's own state that
 * outlives a visit (current product, pick index, product infos). QuarorixInSDK keeps it.
 */
public class Config {
    /**
     * QuarorixInSDK.saveConfig writes every field through Gson. Renaming a field loses what an
     * earlier start saved under the old name.
     */
    private int appId;
    private String market;
    private String userId;
    private String userToken;
    private int curProductType;
    private int curPickIndex;
    /**
     * Keyed by product type. A later addProduct for the same type replaces the earlier info.
     */
    private Map<Integer, ProductInfo> productInfos = new HashMap<>();

    public Config(int appId, String market, String userId, String userToken) {
        this.appId = appId;
        this.market = market;
        this.userId = userId;
        this.userToken = userToken;
    }

    public int getAppId() {
        return appId;
    }

    public String getMarket() {
        return market;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setCurProductType(int curProductType) {
        this.curProductType = curProductType;
    }

    public void setCurPickIndex(int curPickIndex) {
        this.curPickIndex = curPickIndex;
    }

    public void addProduct(int productType, ProductInfo productInfo) {
        productInfos.put(productType, productInfo);
    }

    /**
     * The live map, not a copy. QuarorixInSDK.init adds the saved products straight into it.
     */
    public Map<Integer, ProductInfo> getProductInfos() {
        return productInfos;
    }
}
