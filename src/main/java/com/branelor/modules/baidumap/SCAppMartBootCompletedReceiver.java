/*
 * On each broadcast it shows a toast, vibrates briefly if the device has a vibrator, and starts
 * the BaiduGeofenceManager service.
 */
package com.branelor.modules.baidumap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.Toast;

import com.branelor.modules.baidumap.GeofenceUtil.BaiduGeofenceManager;

public class SCAppMartBootCompletedReceiver extends BroadcastReceiver {

    private static final String logTag = SCAppMartBootCompletedReceiver.class.getSimpleName();
    private Vibrator vibrator;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Toast.makeText(context, "SCAppMartBootCompletedReceiver onReceive called", Toast.LENGTH_SHORT).show();
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 20 milliseconds.
            vibrator.vibrate(20);
        }
        Intent serviceIntent = new Intent(context, BaiduGeofenceManager.class);
        // Starts the service for every broadcast this receiver gets.
        context.startService(serviceIntent);
    }
}
