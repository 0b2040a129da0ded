package com.quarorix.in.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

/** A coupon: its name, detail, validity and content (a JSON string, e.g. {"derate":"10"}). */
public class YinCoupon implements Serializable {
    private long id;
    private String couponName;
    private String couponDetail;
    private String couponContent;
    private long startTime;
    private long endTime;

    public long getId() {
        return id;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getCouponDetail() {
        return couponDetail;
    }

    public String getCouponContent() {
        return couponContent;
    }

    /** The content as a map of its values. */
    public Object getCouponContentObject() {
        // Parsed again on every call. Null content gives null, and malformed JSON makes Gson throw
        // JsonSyntaxException. JSON numbers come back as Double, while quoted values such as "10"
        // stay strings.
        return new Gson().fromJson(couponContent, HashMap.class);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
