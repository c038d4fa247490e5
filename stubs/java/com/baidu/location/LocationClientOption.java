/*
 * Stand-in for the Baidu map and location SDK, which is not served: a map renderer, a location
 * device and a geocoding server are not rebuilt. Only the members the app calls are here.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    boolean needAddress;
    int scanSpan;
    int autoNotifyMinTime;
    int autoNotifyMinDistance;

    public void setLocationMode(LocationMode locationMode) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setCoorType(String coorType) {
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
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
    }

    public void setIsNeedAltitude(boolean needAltitude) {
    }

    public void setIsNeedLocationPoiList(boolean needLocationPoiList) {
    }
}
