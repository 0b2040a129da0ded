package com.quarorix.in.entity;

/** A row of the coupon list: the held coupon, its code's id, and whether it can be used for this order. */
public class CouponInfo {
    private final YinCoupon coupon;
    private final long id;
    private final boolean enable;

    /**
     * Without an enable flag, the coupon counts as usable for this order.
     */
    public CouponInfo(YinCoupon coupon, long id) {
        this(coupon, id, true);
    }

    public CouponInfo(YinCoupon coupon, long id, boolean enable) {
        this.coupon = coupon;
        this.id = id;
        this.enable = enable;
    }

    public YinCoupon getYinCoupon() {
        return coupon;
    }

    public long getId() {
        return id;
    }

    public boolean isEnable() {
        return enable;
    }
}
