/*
 * Holds one address as a Serializable bean. The id has only a getter, so deserialization sets it.
 * The default flag and receiver fields can be changed in place.
 */
package com.quarorix.in.entity;

import java.io.Serializable;

/** A delivery address of the user (the server's consign): receiver, phone, province, city, district and street. */
public class YinConsign implements Serializable {
    /**
     * Stays 0 until filled, because no setter exists.
     */
    private long id;
    private boolean isDefault;
    private String receiverName;
    private String receiverPhone;
    private String receiverPro;
    private String receiverCity;
    private String receiverReg;
    /**
     * The street part, kept apart from the province, city and district fields.
     */
    private String receiverAddress;

    public long getId() {
        return id;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    /**
     * Changes only this object. Other addresses keep their own flags, so marking one default here
     * does not clear the rest.
     */
    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverPro() {
        return receiverPro;
    }

    public void setReceiverPro(String receiverPro) {
        this.receiverPro = receiverPro;
    }

    public String getReceiverCity() {
        return receiverCity;
    }

    public void setReceiverCity(String receiverCity) {
        this.receiverCity = receiverCity;
    }

    public String getReceiverReg() {
        return receiverReg;
    }

    public void setReceiverReg(String receiverReg) {
        this.receiverReg = receiverReg;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }
}
