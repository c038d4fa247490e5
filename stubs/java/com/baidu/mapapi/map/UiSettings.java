/*
 * Stand-in for the Baidu map and location SDK, which is not served: a map renderer, a location
 * device and a geocoding server are not rebuilt. Only the members the app calls are here.
 */
package com.baidu.mapapi.map;

public class UiSettings {

    public void setCompassEnabled(boolean compassEnabled) {
    }
}
