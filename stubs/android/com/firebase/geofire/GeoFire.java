// Stand-in for the GeoFire location-query library, working over the in-memory Firebase Realtime
// Database stand-in. Each child of the reference is a location stored as {"l": [lat, lng]}.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

public class GeoFire {
    private final DatabaseReference reference;

    public GeoFire(DatabaseReference reference) {
        this.reference = reference;
    }

    /** A query for the children within radius kilometres of center. */
    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(reference, center, radius);
    }
}
