/*
 * Stand-in for the Baidu map and location SDK, which is not served: a map renderer, a location
 * device and a geocoding server are not rebuilt. Only the members the app calls are here.
 */
package com.baidu.location;

import java.util.List;

/**
 * One fix: its coordinates, type and, when asked for, its address.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final String time;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float speed;
    private final int satelliteNumber;
    private final double altitude;
    private final float direction;
    private final Address address;

    public BDLocation(int locType, String time, double latitude, double longitude, float radius, float speed,
                      int satelliteNumber, double altitude, float direction, Address address) {
        this.locType = locType;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.speed = speed;
        this.satelliteNumber = satelliteNumber;
        this.altitude = altitude;
        this.direction = direction;
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getDirection() {
        return direction;
    }

    /**
     * The mobile operator; unknown here.
     */
    public int getOperators() {
        return 0;
    }

    /**
     * Always null in this stub, even when the option asks for a description, while the Baidu SDK
     * then fills it in with text about the place.
     */
    public String getLocationDescribe() {
        return null;
    }

    /**
     * Always null here, while the SDK returns a list of nearby points of interest when the option
     * asks for them.
     */
    public List<Poi> getPoiList() {
        return null;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address.address;
    }

    public String getProvince() {
        return address.province;
    }

    public String getCity() {
        return address.city;
    }

    public String getDistrict() {
        return address.district;
    }

    public String getStreet() {
        return address.street;
    }

    public String getStreetNumber() {
        return address.streetNumber;
    }
}
