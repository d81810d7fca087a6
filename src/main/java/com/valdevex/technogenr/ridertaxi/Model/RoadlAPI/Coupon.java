package com.valdevex.technogenr.ridertaxi.Model.RoadlAPI;

/**
 * A coupon from the coupons endpoint, where discount is a whole percentage. As Common.discount
 * it holds a fraction string instead: "0" means no discount.
 */
public class Coupon {
    public String id;
    public String code;
    public String discount;

    public String getDiscount() {
        return discount;
    }
}
