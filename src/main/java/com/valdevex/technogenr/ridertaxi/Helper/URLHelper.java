package com.valdevex.technogenr.ridertaxi.Helper;

/**
 * Service addresses, read once from the system properties ridertaxi.api (the app's backend),
 * ridertaxi.maps (Google Maps web services) and ridertaxi.fcm (the push service).
 */
public class URLHelper {
    public static final String base = System.getProperty("ridertaxi.api", "http://127.0.0.1:8080/");
    public static final String maps_base = System.getProperty("ridertaxi.maps", "https://maps.googleapis.com/maps/api/");
    public static final String fcm_base = System.getProperty("ridertaxi.fcm", "https://fcm.googleapis.com/");

    public static final String get_prices = base + "prices";
    public static final String get_coupons = base + "coupons";
}
