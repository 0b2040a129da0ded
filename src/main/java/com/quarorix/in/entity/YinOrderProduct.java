package com.quarorix.in.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/** A line of an order: the product, its attribute group (size, model), count, price and uploaded images. */
public class YinOrderProduct implements Serializable {
    private long productId;
    private String productName;
    private int num;
    /**
     * BigDecimal keeps the price exact. Compare prices with compareTo, because equals also
     * compares scale, so 10.0 and 10.00 are not equal.
     */
    private BigDecimal retailPrice;
    private ProductInfo product;
    private YinAttrGroup attrGroup;
    private String attrGroupName;
    private int orderProductSize;
    /**
     * productContent is the raw text and yinProductContent a parsed form; nothing here keeps the
     * two in step.
     */
    private String productContent;
    private YinProductContent yinProductContent;

    /** The images of a line, as the server keeps them. */
    public static class YinProductContent implements Serializable {
        private String thumbnail;
        private List<String> images;
        private int totalImageNum;

        public String getThumbnail() {
            return thumbnail;
        }

        public List<String> getImages() {
            return images;
        }

        public int getTotalImageNum() {
            return totalImageNum;
        }
    }

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getNum() {
        return num;
    }

    /**
     * Only num can be changed here; the price and product stay as they were received.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public BigDecimal getRetailPrice() {
        return retailPrice;
    }

    public ProductInfo getProduct() {
        return product;
    }

    public YinAttrGroup getAttrGroup() {
        return attrGroup;
    }

    public String getAttrGroupName() {
        return attrGroupName;
    }

    /** The number of pictures of this line (its size as a product of several prints). */
    public int getOrderProductSize() {
        return orderProductSize;
    }

    public String getProductContent() {
        return productContent;
    }

    public YinProductContent getYinProductContent() {
        return yinProductContent;
    }
}
