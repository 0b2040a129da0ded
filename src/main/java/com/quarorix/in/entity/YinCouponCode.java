package com.quarorix.in.entity;

import java.io.Serializable;

/** A coupon that the user holds: the code's id and its coupon. */
public class YinCouponCode implements Serializable {
    /**
     * The code's own id, which is distinct from its coupon's id.
     */
    private long id;
    private YinCoupon coupon;

    public long getId() {
        return id;
    }

    public YinCoupon getCoupon() {
        return coupon;
    }
}
