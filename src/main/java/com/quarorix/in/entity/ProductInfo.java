/*
 * Holds a read-only product. Its fields have getters but no setters or constructor, so only
 * deserialization or reflection fills them.
 */
package com.quarorix.in.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/** A product as the server describes it: its type (a key of registerProducts), extras and attribute groups. */
public class ProductInfo implements Serializable {
    private String name;
    private int productType;
    private String ext;
    private boolean isSpike;
    private long spikeTime;
    /**
     * BigDecimal keeps the price exact in decimal; it stays null until filled.
     */
    private BigDecimal retailPrice;
    /**
     * May be null when no groups were filled, so check before iterating.
     */
    private List<YinAttrGroup> yinAttrGroup;

    public String getName() {
        return name;
    }

    public int getProductType() {
        return productType;
    }

    public String getExt() {
        return ext;
    }

    public boolean getIsSpike() {
        return isSpike;
    }

    public long getSpikeTime() {
        return spikeTime;
    }

    public BigDecimal getRetailPrice() {
        return retailPrice;
    }

    public List<YinAttrGroup> getYinAttrGroup() {
        return yinAttrGroup;
    }
}
