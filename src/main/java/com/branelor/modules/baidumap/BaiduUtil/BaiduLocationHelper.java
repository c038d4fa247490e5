/*
 * Starts a Baidu location client as soon as it is constructed, asking for GPS, address data and
 * WGS84 coordinates every 5000 ms. Each fix arrives at the inner LocationReceiver, which builds a
 * log message and passes network fixes to the single LocationCallback. The callback is null until
 * setCallback is called, so it must be set before the first network fix arrives. stopLocation ends
 * the updates started by the constructor.
 */
package com.branelor.modules.baidumap.BaiduUtil;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationHelper {
    private LocationClient client = null;
    /**
     * This listener is registered with the client in startLocation, so it receives every fix.
     */
    public BDLocationListener locationListener = new LocationReceiver();
    private Context context;
    private LocationCallback callback = null;

    public BaiduLocationHelper(Context cxt) {
        this.context = cxt;
        // Location starts inside the constructor, before any callback can be set.
        startLocation();
    }

    private void startLocation() {
        client = new LocationClient(context);

        // The listener is registered and the option applied before start, so the first fix uses
        // this setup and reaches the receiver.
        client.registerLocationListener(locationListener);

        configureOption();
        client.start();
        Log.d("log", "[BDLocationClient]->initLocation");
    }

    private void configureOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setCoorType("wgs84");
        // Scan span in milliseconds: 5000 asks for a new fix every five seconds.
        option.setScanSpan(5000);
        client.setLocOption(option);
    }

    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is dropped without logging or calling back.
            if (location == null) {
                return;
            }

            // The buffer only builds the log text, so its content never reaches the callback.
            StringBuffer sb = new StringBuffer(256);
            sb.append("current time : ");
            sb.append(location.getTime());
            sb.append("\ncode : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlongitude : ");
            sb.append(location.getLongitude());
            sb.append("\npositioning radius : ");
            sb.append(location.getRadius());

            // Only network fixes are passed to the callback. GPS fixes just add speed and satellite
            // count to the log, and other types are only logged.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nSpeed ");
                sb.append(location.getSpeed());
                sb.append("\nThe number of satellites : ");
                sb.append(location.getSatelliteNumber());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\nprovince : ");
                sb.append(location.getProvince());
                sb.append("\ncity : ");
                sb.append(location.getCity());
                sb.append("\nArea / County : ");
                sb.append(location.getDistrict());
                sb.append("\nstreet: ");
                sb.append(location.getStreet());
                sb.append("\nStreet Number: ");
                sb.append(location.getStreetNumber());
                sb.append("\naddress : ");
                sb.append(location.getAddrStr());
                // Called after the address lines are appended, and only for network fixes.
                callback.onLocation(location);
            }
            Log.d("onReceiveLocation ", sb.toString());
        }
    }

    /**
     * The client is created in the constructor, so this can be called at any time afterwards.
     */
    public void stopLocation() {
        client.stop();
    }

    /**
     * Replaces any earlier callback, since only one is kept.
     */
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public static interface LocationCallback {
        public void onLocation(BDLocation location);
    }
}
