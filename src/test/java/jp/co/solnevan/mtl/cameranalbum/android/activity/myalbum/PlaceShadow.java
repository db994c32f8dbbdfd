/*
 * Replaces Geocoder lookups with one static list of places that every Geocoder instance shares.
 * getFromLocation returns at most the single nearest place, and getFromLocationName returns the
 * places whose first address line contains the name.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Geocoder for every instance the app makes (Robolectric's ShadowGeocoder answers per instance): the
 * places added, looked up by position (nearest) or by name (address line containing it).
 */
@Implements(Geocoder.class)
public class PlaceShadow {

    /**
     * Static, so it is shared across instances and lasts until reset clears it.
     */
    private static final List<Address> places = new ArrayList<Address>();

    static void addPlace(String line, double lat, double lng) {
        Address a = new Address(Locale.JAPAN);
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lng);
        places.add(a);
    }

    @Resetter
    public static void reset() {
        places.clear();
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        List<Address> found = new ArrayList<Address>();
        Address best = null;
        for (Address a : places) {
            // Strict less-than keeps the earlier place on a tie; with no places the result stays
            // empty.
            if (best == null || dist(a, lat, lng) < dist(best, lat, lng)) {
                best = a;
            }
        }
        if (best != null) {
            found.add(best);
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<Address>();
        for (Address a : places) {
            // The substring match is case-sensitive and runs in insertion order; once max places
            // are found the rest are skipped, so a max of 0 yields an empty list.
            if (found.size() < max && a.getAddressLine(0).contains(name)) {
                found.add(a);
            }
        }
        return found;
    }

    /**
     * Sum of the absolute degree differences: for example, (35.0, 139.0) against (35.1, 139.2)
     * gives 0.1 + 0.2 = 0.3.
     */
    private static double dist(Address a, double lat, double lng) {
        return Math.abs(a.getLatitude() - lat) + Math.abs(a.getLongitude() - lng);
    }
}
