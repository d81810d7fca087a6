/*
 * Holds the location nested inside one place result's geometry.
 */
package com.valdevex.technogenr.ridertaxi.Model.PlacesAPI;

public class Geometry {
    public Location location;
}
