/*
 * Stand-in for the Baidu map and location SDK, which is not served: a map renderer, a location
 * device and a geocoding server are not rebuilt. Only the members the app calls are here.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    private String address;
    private AddressComponent addressDetail;
    private LatLng location;

    ReverseGeoCodeResult(ERRORNO error) {
        this.error = error;
    }

    ReverseGeoCodeResult(String address, AddressComponent addressDetail, LatLng location) {
        this.address = address;
        this.addressDetail = addressDetail;
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public LatLng getLocation() {
        return location;
    }
}
