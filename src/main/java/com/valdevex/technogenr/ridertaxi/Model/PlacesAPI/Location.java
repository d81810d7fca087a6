package com.valdevex.technogenr.ridertaxi.Model.PlacesAPI;

/**
 * Coordinates kept as text, as the places list parses them with Double.valueOf.
 */
public class Location {
    public String lat;
    public String lng;
}
