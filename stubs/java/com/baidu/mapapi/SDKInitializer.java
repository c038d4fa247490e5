/*
 * Stand-in for the Baidu map and location SDK, which is not served: a map renderer, a location
 * device and a geocoding server are not rebuilt. Only the members the app calls are here.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's start and its API key check against Baidu's licence server. That server can't be had
 * here, so the check always refuses: it broadcasts "permission check error", as the SDK does for
 * a key that isn't valid.
 */
public class SDKInitializer {

    public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";

    private static Context context;

    public static void initialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent(SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR));
            }
        });
    }

    /**
     * The context the SDK was started with, for the geocoder.
     */
    public static Context getContext() {
        return context;
    }
}
