/*
 * Converts between coordinates and place text with Android's Geocoder in the default locale:
 * point2address joins the first result's address lines, and address2point returns the first
 * match's coordinates.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 緯度・経度と地名を相互に変換するユーティリティ
 * 
 */
public class ReverseGeocode {
    static final String tag = "ReverseGeocode";

    public static String point2address(final double latitude, final double longitude, final Context context) throws IOException {
        String string = new String();

        Log.d(tag, "Start point2adress");
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        // Up to five candidates are requested but only the first is used; an IOException from the
        // lookup propagates to the caller, while no match returns an empty string.
        List<Address> list_address = geocoder.getFromLocation(latitude, longitude, 5);

        if (!list_address.isEmpty()) {
            Address address = list_address.get(0);

            StringBuffer strbuf = new StringBuffer();
            int i = 0;
            // Address lines are read from index 0 until getAddressLine returns null, each followed
            // by a space, so lines "A" and "B" give "A B ".
            while (true) {
                String buf = address.getAddressLine(i);
                if (buf == null) {
                    break;
                }
                Log.d(tag, "loop no." + i);
                strbuf.append(buf + " ");
                i++;
            }
            string = strbuf.toString();
        } else {
            Log.d(tag, "Fail Geocoding");
        }
        Log.d(tag, string);
        return string;
    }

    public static LatLng address2point(final String sAddress, final Context context) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        LatLng location = null;

        try {
            // get(0) throws on an empty result; the catch turns that, and any lookup error, into
            // null.
            Address address = geocoder.getFromLocationName(sAddress, 1).get(0);
            double lat = address.getLatitude();
            double lng = address.getLongitude();
            location = new LatLng(lat, lng);

        } catch (Exception e) {
            // 取得できなければnullを返す
        }
        return location;
    }
}
