package com.valdevex.technogenr.ridertaxi.Model.RoadlAPI;

/**
 * Fare rates from the prices endpoint.
 */
public class Prices {
    public double baseFare;
    public double pricePerKm;
    public double pricePerMin;
}
