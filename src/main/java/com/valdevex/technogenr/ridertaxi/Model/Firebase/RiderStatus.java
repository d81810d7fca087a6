/*
 * Bean for the rider's trip state, with a nested Coupon for the discount and a nested History for
 * the trip. Absent doubles read as 0.0 and absent objects as null.
 */
package com.valdevex.technogenr.ridertaxi.Model.Firebase;

import com.valdevex.technogenr.ridertaxi.Model.RoadlAPI.Coupon;

/**
 * The rider's trip state under RiderStatus/<riderID>, written by the driver's side.
 */
public class RiderStatus {
    /**
     * Plain text; evaluateStatus reacts only to its five exact upper-case values and ignores
     * anything else.
     */
    private String status;
    /**
     * A missing pickup reads as 0.0, 0.0, not null, so absence cannot be told from those
     * coordinates.
     */
    private double pickupLat;
    private double pickupLng;
    private String driverID;
    /**
     * Holds a whole Coupon object inside the status record, not just its code.
     */
    private Coupon discount;
    private History trip;
    private String paymentMode;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getPickupLat() {
        return pickupLat;
    }

    public void setPickupLat(double pickupLat) {
        this.pickupLat = pickupLat;
    }

    public double getPickupLng() {
        return pickupLng;
    }

    public void setPickupLng(double pickupLng) {
        this.pickupLng = pickupLng;
    }

    public String getDriverID() {
        return driverID;
    }

    public void setDriverID(String driverID) {
        this.driverID = driverID;
    }

    public Coupon getDiscount() {
        return discount;
    }

    public void setDiscount(Coupon discount) {
        this.discount = discount;
    }

    public History getTrip() {
        return trip;
    }

    public void setTrip(History trip) {
        this.trip = trip;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}
