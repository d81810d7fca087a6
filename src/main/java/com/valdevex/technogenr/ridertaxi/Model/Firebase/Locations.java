/*
 * Bean for the rider's saved places, each a LatLng that stays null until set, so readers must
 * check each one before use.
 */
package com.valdevex.technogenr.ridertaxi.Model.Firebase;

import com.google.android.gms.maps.model.LatLng;

/**
 * The rider's saved places under RiderLocations/<riderID>. Each may be null.
 */
public class Locations {
    /**
     * Public fields and getters give the same values; either can be used.
     */
    public LatLng home;
    public LatLng gym;
    public LatLng work;

    public LatLng getHome() {
        return home;
    }

    public void setHome(LatLng home) {
        this.home = home;
    }

    public LatLng getGym() {
        return gym;
    }

    public void setGym(LatLng gym) {
        this.gym = gym;
    }

    public LatLng getWork() {
        return work;
    }

    public void setWork(LatLng work) {
        this.work = work;
    }
}
