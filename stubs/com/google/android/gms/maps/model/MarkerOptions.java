/* Stand-in for Google Maps' marker options (see com.google.android.gms.maps.GoogleMap). */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
