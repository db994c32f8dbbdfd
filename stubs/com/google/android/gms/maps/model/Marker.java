/* Stand-in for Google Maps' marker (see com.google.android.gms.maps.GoogleMap): its place and title. */
package com.google.android.gms.maps.model;

public final class Marker {
    final LatLng position;
    final String title;
    boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
