package com.branelor;

import android.app.Application;
import android.content.Intent;

import com.branelor.modules.baidumap.GeofenceUtil.BaiduGeofenceManager;

/**
 * The application: loads the app configuration (assets/app.xml) when the app starts, and starts
 * geofencing as it sets.
 */
public class App extends Application {

    public static AppConfig settings;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = AppConfig.init(this);
        startService(new Intent(this, BaiduGeofenceManager.class)
                .putExtra("isGeofencingEnabled", settings.isGeofencingEnabled()));
    }
}
