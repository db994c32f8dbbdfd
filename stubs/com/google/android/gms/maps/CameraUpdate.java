/* Stand-in for Google Maps' camera move (see GoogleMap). */
package com.google.android.gms.maps;

public final class CameraUpdate {
}
