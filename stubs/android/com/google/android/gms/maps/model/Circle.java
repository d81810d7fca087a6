// Stand-in for the Google Maps Android SDK: a circle on the plain GoogleMap stand-in (nothing is
// drawn; GoogleMap.getCircles lists the circles added).
package com.google.android.gms.maps.model;

public final class Circle {
}
