/*
 * Bean for a rider or driver record; every field is a String, so the rating and car number need
 * parsing or splitting before display.
 */
package com.valdevex.technogenr.ridertaxi.Model.Firebase;

/**
 * A rider or driver record (RidersInformation, DriversInformation). rates holds the average as a number string.
 */
public class User {
    private String name;
    private String phone;
    private String avatarUrl;
    /**
     * In the home test a driver stored with rates "5" shows a rating bar at 5 stars.
     */
    private String rates;
    private String carName;
    /**
     * Shown split over two views in the driver card.
     */
    private String carNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getRates() {
        return rates;
    }

    public void setRates(String rates) {
        this.rates = rates;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }
}
