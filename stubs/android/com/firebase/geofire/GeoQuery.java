// Stand-in for the GeoFire location-query library: a circle query over the children of one
// reference of the in-memory Firebase Realtime Database stand-in. Adding a listener reads the
// children once (so delivery is on the main looper) and reports every child whose "l" lies within
// the radius (great-circle distance), nearest first, by onKeyEntered, then onGeoQueryReady. Later
// changes are not followed, so onKeyExited and onKeyMoved are never called.
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GeoQuery {
    private static final double EARTH_RADIUS_KM = 6371.0;

    private final DatabaseReference reference;
    private final GeoLocation center;
    private final double radius;
    private final List<GeoQueryEventListener> listeners = new ArrayList<GeoQueryEventListener>();

    GeoQuery(DatabaseReference reference, GeoLocation center, double radius) {
        this.reference = reference;
        this.center = center;
        this.radius = radius;
    }

    public void addGeoQueryEventListener(final GeoQueryEventListener listener) {
        listeners.add(listener);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Found> found = new ArrayList<Found>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    GeoLocation location = locationOf(child.getValue());
                    if (location != null) {
                        double km = distanceKm(center, location);
                        if (km <= radius) {
                            found.add(new Found(child.getKey(), location, km));
                        }
                    }
                }
                Collections.sort(found, new Comparator<Found>() {
                    @Override
                    public int compare(Found a, Found b) {
                        return Double.compare(a.km, b.km);
                    }
                });
                for (Found f : found) {
                    if (!listeners.contains(listener)) {
                        return;
                    }
                    listener.onKeyEntered(f.key, f.location);
                }
                if (listeners.contains(listener)) {
                    listener.onGeoQueryReady();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (listeners.contains(listener)) {
                    listener.onGeoQueryError(databaseError);
                }
            }
        });
    }

    /** Removed listeners get nothing more, not even the rest of a pass already under way. */
    public void removeAllListeners() {
        listeners.clear();
    }

    /** {"l": {"0": lat, "1": lng}} or {"l": [lat, lng]}; null when the child holds no location. */
    private static GeoLocation locationOf(Object value) {
        if (!(value instanceof Map)) {
            return null;
        }
        Object l = ((Map<?, ?>) value).get("l");
        Object lat = null;
        Object lng = null;
        if (l instanceof Map) {
            lat = ((Map<?, ?>) l).get("0");
            lng = ((Map<?, ?>) l).get("1");
        } else if (l instanceof List && ((List<?>) l).size() >= 2) {
            lat = ((List<?>) l).get(0);
            lng = ((List<?>) l).get(1);
        }
        if (lat instanceof Number && lng instanceof Number) {
            return new GeoLocation(((Number) lat).doubleValue(), ((Number) lng).doubleValue());
        }
        return null;
    }

    /** Haversine distance. */
    private static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private static class Found {
        final String key;
        final GeoLocation location;
        final double km;

        Found(String key, GeoLocation location, double km) {
            this.key = key;
            this.location = location;
            this.km = km;
        }
    }
}
