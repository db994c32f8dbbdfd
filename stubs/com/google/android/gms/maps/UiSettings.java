/* Stand-in for Google Maps' UI settings (see GoogleMap). */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
