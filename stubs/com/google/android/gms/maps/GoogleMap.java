/*
 * Stand-in for Google Maps' map (a map service no reachable registry serves): it draws nothing, so it
 * keeps nothing and is never long-clicked.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    final UiSettings uiSettings = new UiSettings();

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }

    public void clear() {
    }

    public void moveCamera(CameraUpdate update) {
    }
}
