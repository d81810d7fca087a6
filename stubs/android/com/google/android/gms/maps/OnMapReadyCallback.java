// Stand-in for the Google Maps Android SDK (a renderer that needs Google Play services): called on
// the main looper with the plain GoogleMap stand-in of a SupportMapFragment.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
