package com.valdevex.technogenr.ridertaxi.Model.geocodingAPI;

import com.valdevex.technogenr.ridertaxi.Model.PlacesAPI.Results;

import java.util.ArrayList;

/**
 * Reply of the reverse geocoding service.
 */
public class GeoCodingAPI {
    public ArrayList<Results> results;
}
