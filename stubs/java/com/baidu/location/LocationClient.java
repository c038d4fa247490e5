/*
 * Stand-in for the Baidu map and location SDK, which is not served: a map renderer, a location
 * device and a geocoding server are not rebuilt. Only the members the app calls are here.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Location through the platform's LocationManager: the network provider, and GPS when the option
 * opens it. Each platform fix becomes a BDLocation (type 61 from GPS, 161 from the network) with
 * its address from the platform's Geocoder when the option asks for it.
 */
public class LocationClient {

    private final Context context;
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // A scan span below 1000 still asks for repeated updates here, unlike the SDK, which then
        // gives one fix only.
        long minTime = Math.max(option.scanSpan, option.autoNotifyMinTime);
        try {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime,
                    option.autoNotifyMinDistance, platformListener, Looper.getMainLooper());
            if (option.openGps) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime,
                        option.autoNotifyMinDistance, platformListener, Looper.getMainLooper());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e("LocationClient", "No location updates: " + e);
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(platformListener);
    }

    /**
     * Delivers the last known fix later, on the main looper, as the SDK answers a request.
     */
    public int requestLocation() {
        // Unlike the SDK, this does not check that start was called. It returns 0 when a last
        // known fix is queued, and 1 when there is none or permission is refused.
        try {
            final Location last = manager.getLastKnownLocation(option.openGps
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(last);
                    }
                });
                return 0;
            }
        } catch (SecurityException e) {
            Log.e("LocationClient", "No location: " + e);
        }
        return 1;
    }

    private void deliver(Location location) {
        // Coordinates pass through as the platform gives them, since setCoorType is ignored. The
        // SDK instead converts them to the coordinate type asked for, such as bd09ll.
        BDLocation bdLocation = new BDLocation(
                LocationManager.GPS_PROVIDER.equals(location.getProvider())
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime())),
                location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getSpeed(),
                location.getExtras() != null ? location.getExtras().getInt("satellites") : 0,
                location.getAltitude(), location.getBearing(), address(location));
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private Address address(Location location) {
        android.location.Address found = null;
        if (option.needAddress) {
            try {
                List<android.location.Address> addresses = new Geocoder(context)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    found = addresses.get(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.e("LocationClient", "No address: " + e);
            }
        }
        if (found == null) {
            return new Address("", "", "", "", "", "", "");
        }
        return new Address(text(found.getCountryName()), text(found.getAdminArea()), text(found.getLocality()),
                text(found.getSubLocality()), text(found.getThoroughfare()), text(found.getSubThoroughfare()),
                found.getMaxAddressLineIndex() >= 0 ? found.getAddressLine(0) : "");
    }

    private static String text(String value) {
        return value != null ? value : "";
    }
}
