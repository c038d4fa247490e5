/*
 * Stand-in for the Baidu map and location SDK, which is not served: a map renderer, a location
 * device and a geocoding server are not rebuilt. Only the members the app calls are here.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Geocoding through the platform's Geocoder. Each answer comes on the main looper,
 * RESULT_NOT_FOUND when nothing is found.
 */
public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers still on their way to a destroyed coder are dropped.
     */
    public void destroy() {
        listener = null;
    }

    public boolean geocode(final GeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                List<Address> found = lookUp(option.address, 0, 0);
                listener.onGetGeoCodeResult(found.isEmpty()
                        ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND)
                        : new GeoCodeResult(line(found.get(0)),
                                new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude())));
            }
        });
        return true;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                List<Address> found = lookUp(null, option.location.latitude, option.location.longitude);
                if (found.isEmpty()) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND));
                    return;
                }
                Address address = found.get(0);
                ReverseGeoCodeResult.AddressComponent component = new ReverseGeoCodeResult.AddressComponent();
                component.province = address.getAdminArea();
                component.city = address.getLocality();
                component.district = address.getSubLocality();
                component.street = address.getThoroughfare();
                component.streetNumber = address.getSubThoroughfare();
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(line(address), component,
                        new LatLng(address.getLatitude(), address.getLongitude())));
            }
        });
        return true;
    }

    /**
     * Forward lookup for a name, reverse lookup for a point when the name is null.
     */
    private static List<Address> lookUp(String name, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(SDKInitializer.getContext());
        try {
            List<Address> found = name != null
                    ? geocoder.getFromLocationName(name, 1)
                    : geocoder.getFromLocation(latitude, longitude, 1);
            return found != null ? found : Collections.<Address>emptyList();
        } catch (IOException | IllegalArgumentException e) {
            return Collections.emptyList();
        }
    }

    private static String line(Address address) {
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
    }
}
