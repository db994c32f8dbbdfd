/* Stand-in for Google Maps' UI settings (see GoogleMap). */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
