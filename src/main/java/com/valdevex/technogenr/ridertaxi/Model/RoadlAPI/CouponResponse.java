package com.valdevex.technogenr.ridertaxi.Model.RoadlAPI;

import java.util.ArrayList;

/**
 * Reply of the coupons endpoint; code "200" means the list is valid.
 */
public class CouponResponse {
    public String code;
    public ArrayList<Coupon> coupons;
}
