/*
 * Keeps a location helper running for as long as the service lives and turns each fix passed to
 * its callback into a broadcast limited to this app's package. onCreate builds the helper, which
 * starts updates, and then attaches the broadcaster. onDestroy stops the updates. Binding is not
 * supported.
 */
package com.branelor.modules.baidumap.BaiduUtil;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;

public class BaiduLocationService extends Service {
    private BaiduLocationHelper locator;
    private Context appContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper starts updates in its constructor, so the callback is attached on the next
        // line.
        locator = new BaiduLocationHelper(this);
        locator.setCallback(new LocationBroadcaster());
        appContext = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locator.stopLocation();
    }

    private class LocationBroadcaster implements BaiduLocationHelper.LocationCallback {
        @Override
        public void onLocation(BDLocation location) {
            Log.d("location addr str", String.valueOf(location.getAddrStr()));
            Log.d("location city", String.valueOf(location.getCity()));
            Log.d("location street", String.valueOf(location.getStreet()));

            Address address = location.getAddress();

            Intent intent = new Intent("com.branelor.modules.baidumap.BaiduUtil.action.getLocation");
            // Limits delivery to receivers in this app's package.
            intent.setPackage(appContext.getPackageName());
            // Receivers must read the extras with exactly these keys, including
            // "received_longitute" as spelled.
            intent.putExtra("received_address", AddressFormatter.formatAddress(address));
            intent.putExtra("received_latitude", location.getLatitude());
            intent.putExtra("received_longitute", location.getLongitude());
            sendBroadcast(intent);
        }
    }
}
