/*
 * Bean for one trip, read and written only through its getters and setters. Everything but the
 * total is text, including distance, duration and both coordinate pairs, so screens that need
 * numbers must parse them.
 */
package com.valdevex.technogenr.ridertaxi.Model.Firebase;

/**
 * One trip, in RiderHistory/<riderID> and in RiderStatus.trip. locationStart and locationEnd are "lat,lng".
 */
public class History {
    /**
     * Plain text, used as the detail screen's title exactly as stored; no date parsing happens
     * here.
     */
    private String tripDate;
    private String driverName;
    private String driverID;
    /**
     * Free text; in the history test "Cancelled by driver" is listed as "Cancelled" with a fee of
     * ₹0, although total is 120.
     */
    private String status;
    /**
     * Uses the lower-case names evaluateCarType matches; the detail screen joins it with carName,
     * so "mini" and "Swift" show as "mini • Swift".
     */
    private String carType;
    private String carName;
    private String distance;
    private String time;
    /**
     * The only numeric field; 245.5 is shown as "₹245.50".
     */
    private double total;
    private String startAddress;
    private String endAddress;
    private String paymentMethod;
    /**
     * A "lat,lng" string: "20.41,84.28" becomes the start marker at LatLng(20.41, 84.28) on the
     * detail map.
     */
    private String locationStart;
    private String locationEnd;

    public String getTripDate() {
        return tripDate;
    }

    public void setTripDate(String tripDate) {
        this.tripDate = tripDate;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverID() {
        return driverID;
    }

    public void setDriverID(String driverID) {
        this.driverID = driverID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getLocationStart() {
        return locationStart;
    }

    public void setLocationStart(String locationStart) {
        this.locationStart = locationStart;
    }

    public String getLocationEnd() {
        return locationEnd;
    }

    public void setLocationEnd(String locationEnd) {
        this.locationEnd = locationEnd;
    }
}
