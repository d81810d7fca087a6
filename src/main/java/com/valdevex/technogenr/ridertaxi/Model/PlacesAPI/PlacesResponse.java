package com.valdevex.technogenr.ridertaxi.Model.PlacesAPI;

import java.util.ArrayList;

/**
 * Reply of the Places text search.
 */
public class PlacesResponse {
    public ArrayList<Results> results;
}
