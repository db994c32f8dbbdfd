/*
 * Stand-in for Google Maps' map (a map service no reachable registry serves): it keeps its markers,
 * camera and long-click listener, and draws nothing.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    final List<Marker> markers = new ArrayList<Marker>();
    final UiSettings uiSettings = new UiSettings();
    CameraUpdate camera;
    OnMapLongClickListener longClickListener;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }
}
