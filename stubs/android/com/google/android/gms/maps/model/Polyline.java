// Stand-in for the Google Maps Android SDK: a route line. The app only declares a field of this
// type and never draws one.
package com.google.android.gms.maps.model;

public final class Polyline {
}
