package com.valdevex.technogenr.ridertaxi.Model.PlacesAPI;

/**
 * One place. iconPlace is a drawable id for the default list, 0 for search results.
 */
public class Results {
    public Geometry geometry;
    public String formatted_address;
    public int iconPlace;
}
