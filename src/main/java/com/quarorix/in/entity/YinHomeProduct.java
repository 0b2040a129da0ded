package com.quarorix.in.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the home list or of a column: a product, or a column when opened as a list.
 * imageUrls is a JSON string of [{url}]; the screens split it into the home image and the banner.
 */
public class YinHomeProduct implements Serializable {
    private long id;
    private long productId;
    private String productName;
    private String imageUrls;
    private String onlineVersion;
    private String restrictVersion;
    private ProductInfo productInfo;
    private String homeUrl;
    /**
     * Starts as an empty list, and the getter returns this list itself, so callers add detail urls
     * to it in place.
     */
    private List<String> detailUrls = new ArrayList<>();

    public long getId() {
        return id;
    }

    /**
     * id names the home entry or column, while productId names the product; the two differ.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getImageUrls() {
        return imageUrls;
    }

    public String getOnlineVersion() {
        return onlineVersion;
    }

    public String getRestrictVersion() {
        return restrictVersion;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public List<String> getDetailUrls() {
        return detailUrls;
    }
}
