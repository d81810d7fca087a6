/*
 * Bean for one favourite place, read and written through its getters and setters; lat and lng are
 * plain doubles, so an unset coordinate reads as 0.0 rather than null.
 */
package com.valdevex.technogenr.ridertaxi.Model.Firebase;

/**
 * A favourite place under RiderFavLocations/<riderID>.
 */
public class FavPlace {
    private String placeName;
    private double lat;
    private double lng;

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
