/*
 * Replaces the platform Geocoder in tests that register it as a shadow, and answers both lookups
 * from one shared static list of places filled by place().
 */
package com.branelor.modules.baidumap;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoding service for tests: the platform Geocoder answers from a list of places,
 * by name or by the nearest place within about a kilometre.
 */
@Implements(Geocoder.class)
public class GeocodingBackend {

    /**
     * The list is shared by every test in the process, so callers clear it before adding places;
     * results come back in the order the places were added.
     */
    static final List<Address> places = new ArrayList<>();

    /**
     * Each place gets fixed country, admin area, locality and sub-locality values, and the stored
     * address is returned so a test can set more fields on it.
     */
    static Address place(String line, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setCountryName("China");
        address.setAdminArea("Beijing");
        address.setLocality("Beijing");
        address.setSubLocality("Dongcheng");
        places.add(address);
        return address;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            // The match is a box of 0.01 degrees on each axis with strict bounds, so a point
            // exactly 0.01 away is not found.
            if (Math.abs(place.getLatitude() - latitude) < 0.01 && Math.abs(place.getLongitude() - longitude) < 0.01) {
                found.add(place);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            // The first address line is matched as a substring, ignoring case, so a query of
            // tiananmen finds Tiananmen Square, Dongcheng, Beijing.
            if (place.getAddressLine(0).toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) {
                found.add(place);
            }
        }
        return found;
    }
}
