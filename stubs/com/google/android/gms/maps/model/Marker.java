/* Stand-in for Google Maps' marker (see com.google.android.gms.maps.GoogleMap). */
package com.google.android.gms.maps.model;

public final class Marker {
    public void showInfoWindow() {
    }
}
