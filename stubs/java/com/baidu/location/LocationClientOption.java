/*
 * Stand-in for the Baidu map and location SDK, which is not served: a map renderer, a location
 * device and a geocoding server are not rebuilt. Only the members the app calls are here.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean openGps;
    boolean needAddress;
    String coorType = "gcj02";
    int scanSpan;
    int autoNotifyMinTime;
    int autoNotifyMinDistance;
    boolean enableSimulateGps;
    boolean needLocationDescribe;
    boolean needAltitude;
    boolean needLocationPoiList;

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * Milliseconds between fixes; below 1000, one fix only.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /**
     * Fixes come after at least this time and this distance.
     */
    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int sensitivity) {
        this.autoNotifyMinTime = minTimeInterval;
        this.autoNotifyMinDistance = minDistance;
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
        this.enableSimulateGps = enableSimulateGps;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    public void setIsNeedAltitude(boolean needAltitude) {
        this.needAltitude = needAltitude;
    }

    public void setIsNeedLocationPoiList(boolean needLocationPoiList) {
        this.needLocationPoiList = needLocationPoiList;
    }
}
