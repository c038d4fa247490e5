/*
 * Runs as a sticky Android service that loads geofences from the app's geofencing config, watches
 * the device position through the Baidu location client, and posts a notification when the device
 * enters a geofence. onStartCommand stores the enabled flag from the intent, reloads persisted
 * state from shared preferences, then refreshGeofences loads the config in a background task and
 * starts the location client once loading ends. Each location callback measures the great-circle
 * distance to every loaded geofence and notifies on entry. The loaded geofences, the newest config
 * hash and the enabled flag are static, shared with the temporary manager that refreshGeofences
 * creates to run the load.
 */
package com.branelor.modules.baidumap.GeofenceUtil;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.branelor.AppConfig;
import com.branelor.FragmentInfo;
import com.branelor.modules.baidumap.util.StreamUtil;
import com.branelor.modules.baidumap.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduGeofenceManager extends Service {
    private final static String TAG = BaiduGeofenceManager.class.getSimpleName();
    public static final String PAGE_TRANSITION = "PAGE_TRANSITION";
    public static final String ARG_PAGE_FRAGMENT_INFO = "ARG_PAGE_FRAGMENT_INFO";
    public static final String ARG_STARTED_FROM_NOTIFICATION="ARG_STARTED_FROM_NOTIFICATION";
    /**
     * When false, logDebug writes nothing; when true its lines also carry the current thread's
     * description.
     */
    public final static boolean DEBUG = false;
    /**
     * getPrefsName appends publisher id, app id and app version to this prefix, so each app
     * version keeps its own preferences file.
     */
    private static final String PREFS_FILE_ROOT = "com.branelor.modules.baidumap.GeofenceUtil.BaiduGeofenceManager.";
    /**
     * Set from the start intent's extras, then reassigned by loadPersistedState from the value
     * just committed, so both paths end with the persisted flag.
     */
    private static boolean mGeofenceEnabled = false;

    /**
     * Double.MIN_VALUE is the smallest positive double; a fix whose latitude or longitude equals
     * it exactly is skipped by the listener.
     */
    public final double mDefaultNotifLatitude = Double.MIN_VALUE;
    public final double mDefaultNotifLongitude = Double.MIN_VALUE;

    /**
     * Both this distance and the interval below are passed to setOpenAutoNotifyMode in
     * startBaiduLocationClient.
     */
    public final int mNotifyMinDistance = 100;  // 每隔多少米进行一次定位
    public final int mNotifyMinInterval = 1 * 60 * 1000; // 每隔1分钟进行一次定位
    public final boolean mSimulateGPS = true;//允许模拟GPS
    /** Currently loaded geofences. */
    private static Map<String, AmBaiduGeofence> mBaiduGeofences;
    /**
     * Geofences the device is currently inside, keyed by id; an entry is added when a fix falls
     * inside the fence and removed when a later fix is outside, so one notification fires per
     * entry.
     */
    private static HashMap<String, AmBaiduGeofence> displayedGeofences = null;
    private Context mContext;

    /**
     * MD5 of the config text last read by the background task; static so the refresh callback on
     * this service sees the value computed by the temporary manager's task.
     */
    private static String mNewConfigHash;



    java.util.Date mLatestDate = new java.util.Date();


    /**
     * Hash of the last accepted config; an empty string means none, which is what
     * loadPersistedState defaults to and handleGeofencesRemoved sets.
     */
    private String mCurrentConfigHash;
    private boolean mGeofencesRegistered;

    private LocationClient mLocationClient;
    private Vibrator mVibrator;
    private NotifyLocationListener locationListener;


    public BaiduGeofenceManager() {
        super();
    }

    /**
     * Does nothing before any client exists; otherwise unregisters the listener and stops the
     * client only if it is running, keeping the client object for startBaiduLocationClient to
     * replace.
     */
    private void disableLocationProvider(){
        Log.d("disableLocationProvider", "removed Listener");

        if(this.mLocationClient != null ){
            mLocationClient.unRegisterLocationListener(locationListener);
            if(this.mLocationClient.isStarted()) {
                this.mLocationClient.stop();
            }
        }
    }
    /**
     * The map passed back is the static geofence map, which after a failed first load is still
     * null.
     */
    public interface OnLoadGeofencesResultListener {
        int STATUS_CODE_SUCCESS = 0;
        int STATUS_CODE_ERROR = 1;

        public void OnLoadGeofencesResult( int status, Map<String, AmBaiduGeofence> geofences );
    }

    /**
     * An AsyncTask which loads the geofences from config asynchronously.
     */
    private class LoadGeofencesAsyncTask extends AsyncTask<Void, Void, String> {

        private OnLoadGeofencesResultListener listener;

        public LoadGeofencesAsyncTask( OnLoadGeofencesResultListener listener ) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground( Void... params ) {
            // Reads geofencingConfig.json as text and stores its MD5 before parsing, so the new
            // hash is updated even if parsing then fails. Returns "ok" on success and null on I/O,
            // argument or JSON errors, leaving the previous map in place.
            logDebug( "Loading geofences..." );

            Map<String, AmBaiduGeofence> geofences = new HashMap<String, AmBaiduGeofence>();

            try {
                InputStream inputStream = AppConfig.getInstance().openResource( "geofencingConfig.json" );
                String configString = StreamUtil.readString( inputStream );

                //Save config hash for later comparison with saved one:
                mNewConfigHash = StringUtil.md5( configString );
                logDebug( "New config hash: " + mNewConfigHash );

                JSONObject configJSONObject = new JSONObject( configString );
                JSONArray itemArray = configJSONObject.getJSONArray( "items" );

                for( int i = 0, l = itemArray.length(); i < l; i++ ) {
                    AmBaiduGeofence geofence = null;

                    // A malformed item is logged and skipped instead of failing the whole load;
                    // items failing isValid are dropped without a log, and a later item with a
                    // repeated id replaces the earlier one.
                    try {
                        geofence = AmBaiduGeofence.fromJson( itemArray.getJSONObject( i ) );
                    } catch( JSONException e ) {
                        Log.w( TAG, "Error parsing geofence: " + i, e );
                    }

                    if( geofence != null && geofence.isValid() ) {
                        geofences.put(geofence.getId(), geofence);
                    }
                }

                // The shared map is replaced only after every item is processed, so it is never
                // seen half filled; an empty items array gives an empty map, not null.
                BaiduGeofenceManager.mBaiduGeofences = geofences;

                return "ok";
            } catch( IllegalArgumentException e ) {
                Log.e( TAG, "Error loading config file: " + e );
                return null;
            } catch( IOException e ) {
                Log.e( TAG, "Error loading config file: " + e );
                return null;
            } catch( JSONException e ) {
                Log.e( TAG, "Error parsing config file: " + e );
                return null;
            }
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);

            // onPostExecute runs on the main thread, so the listener is called there; a null
            // result from doInBackground maps to STATUS_CODE_ERROR.
            int statusCode = (status != null) ? OnLoadGeofencesResultListener.STATUS_CODE_SUCCESS : OnLoadGeofencesResultListener.STATUS_CODE_ERROR;

            listener.OnLoadGeofencesResult( statusCode, mBaiduGeofences );
        }
    };

    public Context getContext() {
        return mContext;
    }


    public void loadGeofences( OnLoadGeofencesResultListener listener ) {
        loadGeofences( false, listener );
    }

    /**
     * Loads the geofences from the configuration file asynchronously.
     */
    public void loadGeofences( boolean forceReload, OnLoadGeofencesResultListener listener ) {

        // Without forceReload an already loaded map is handed to the listener at once on the
        // calling thread; otherwise the task reloads and the listener is called later.
        if( forceReload || mBaiduGeofences == null ) {
            new LoadGeofencesAsyncTask( listener ).execute();
        } else {
            listener.OnLoadGeofencesResult( OnLoadGeofencesResultListener.STATUS_CODE_SUCCESS, mBaiduGeofences );
        }
    }

    @Override
    public IBinder onBind( Intent intent ) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        logDebug( "BaiduGeofenceManager onCreate" );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates so no callback arrives after the service is gone.
        disableLocationProvider();
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {

        super.onStartCommand( intent, flags, startId );

        mContext = getApplicationContext();

        // Created once per process and kept across start commands, so fences already shown are not
        // announced again after a restart command.
        if( displayedGeofences == null ) {
            displayedGeofences = new HashMap<String, AmBaiduGeofence>();
        }

        // A sticky restart delivers a null intent, in which case the flag last persisted is used.
        if (intent != null ) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing key reads as false, so an intent with extras but no flag turns
                // geofencing off; committing here lets loadPersistedState below read the same
                // value back.
                mGeofenceEnabled = extras.getBoolean( "isGeofencingEnabled" );


                SharedPreferences prefs = mContext.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean( "isGeofencingEnabled", mGeofenceEnabled);
                editor.commit();
            }
        }

        logDebug( "onStartCommand, mGeofenceEnabled:" + mGeofenceEnabled + "'");

        loadPersistedState();

        refreshGeofences();

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Returns false for criteria and network exceptions, the codes 67 and 68, and any type above
     * TypeNetWorkLocation; the listener only logs a false result and goes on to check the fix.
     */
    private boolean checkLocationType(BDLocation location){
        int locType = location.getLocType();
        if ( locType == BDLocation.TypeCriteriaException || locType == BDLocation.TypeNetWorkException || locType == 67 || locType == 68 || locType > BDLocation.TypeNetWorkLocation ) {
            return false;

        }
        return true;
    }


    public void refreshGeofences() {
        logDebug( "refreshGeofences, isGeofenceBaiduEnabled:" + mGeofenceEnabled );


        // With geofencing off, the location client is stopped whether or not geofences were
        // registered, and no config is loaded.
        if( !mGeofenceEnabled && !mGeofencesRegistered ) {
            logDebug( "Geofencing disabled, there are NO registered geofences => Do nothing" );

            disableLocationProvider();
            return;
        }

        if( !mGeofenceEnabled && mGeofencesRegistered ) {
            logDebug( "Geofencing disabled, there are registered geofences => Remove all currently registered geofences" );

            disableLocationProvider();
            return;
        }

        // The new instance only runs the load; the callback belongs to this service, so it updates
        // this service's hash and starts this service's client, reading the static results the
        // task stored.
        new BaiduGeofenceManager().loadGeofences( true, new BaiduGeofenceManager.OnLoadGeofencesResultListener() {
            @Override
            public void OnLoadGeofencesResult( int statusCode, Map<String, AmBaiduGeofence> geofences ) {
                if( statusCode == BaiduGeofenceManager.OnLoadGeofencesResultListener.STATUS_CODE_SUCCESS ) {
                    logDebug( "Geofences loaded from config: " + Arrays.toString( geofences.values().toArray() ) );

                    // mCurrentConfigHash is never null here since loadPersistedState defaults it
                    // to an empty string; a first run therefore always counts as changed and
                    // persists the new hash.
                    if( !mCurrentConfigHash.equals( mNewConfigHash ) ) {
                        logDebug( "Geofences configuration has changed => refreshing" );

                        mCurrentConfigHash = mNewConfigHash;
                        persistState();
                    } else {
                        logDebug( "Geofences configuration has NOT changed => do nothing" );
                    }
                } else {
                    logDebug( "Geofences failed to load. Nothing to refresh" );
                }

                // Started after a failed load as well; with a null map the listener returns before
                // checking any fence.
                startBaiduLocationClient();
            }
        });
    }

    protected void startBaiduLocationClient() {
        logDebug("startBaiduLocationClient");

        mVibrator = (Vibrator)getApplicationContext().getSystemService( Service.VIBRATOR_SERVICE );

        // A client started by an earlier start command is stopped before it is replaced.
        disableLocationProvider();
        // The listener is registered before start, and each call replaces the previous client and
        // listener.
        this.mLocationClient = new LocationClient( this );
        this.locationListener = new NotifyLocationListener();
        this.mLocationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode( LocationClientOption.LocationMode.Hight_Accuracy );
        option.setEnableSimulateGps( mSimulateGPS );
        // Passes the one-minute interval and 100-meter distance from the fields above to the
        // client's auto notify mode.
        option.setOpenAutoNotifyMode(mNotifyMinInterval, mNotifyMinDistance, 1);

        option.setIsNeedAddress(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedAltitude(false);
        option.setIsNeedLocationPoiList(false);

        this.mLocationClient.setLocOption(option);

        this.mLocationClient.start();
    }


    /**
     * Builds a multi-line description of a fix whose extra fields depend on its location type,
     * logs it through logDebug and returns it even when DEBUG is off.
     */
    protected String LogReceiveBDLocation(BDLocation location){
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius());
        if (location.getLocType() == BDLocation.TypeGpsLocation){
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
            sb.append("\nheight : ");
            sb.append(location.getAltitude());
            sb.append("\ndirection : ");
            sb.append(location.getDirection());
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\ndescribe : ");
            sb.append("GPS located successful");
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\noperationers : ");
            sb.append(location.getOperators());
            sb.append("\ndescribe : ");
            sb.append("Network positioning successful");
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
            sb.append("\ndescribe : ");
            sb.append("Offline positioning is successful, offline positioning results are also valid");
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            sb.append("\ndescribe : ");
            sb.append("Server network positioning failure, you can feedback IMEI number and general positioning time to loc-bugs@baidu.com, someone will trace the reasons");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            sb.append("\ndescribe : ");
            sb.append("If the network fails, please check whether the network is unobstructed");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            sb.append("\ndescribe : ");
            sb.append("Unable to obtain a valid location based on the location of failure, usually due to the reasons for the phone, in flight mode will generally result in such a result, you can try to restart the phone");
        }
        sb.append("\nlocationdescribe : ");
        sb.append(location.getLocationDescribe());
        List<Poi> list = location.getPoiList();
        if (list != null) {
            sb.append("\npoilist size = : ");
            sb.append(list.size());
            for (Poi p : list) {
                sb.append("\npoi= : ");
                sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
            }
        }
        logDebug("ReceivedBaiduLocation:" + sb.toString());
        return sb.toString();
    }

    /**
     * commit writes synchronously, so the values are on disk before this returns.
     */
    private void persistState() {
        SharedPreferences prefs = mContext.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString( "configHash", mCurrentConfigHash);
        editor.putBoolean( "geofencesRegistered", mGeofencesRegistered );
        editor.putBoolean( "isGeofencingEnabled", mGeofenceEnabled);
        editor.commit();

        logDebug( "Persisted - Current config hash: " + mCurrentConfigHash );
        logDebug( "Persisted - Geofences registered: " + mGeofencesRegistered );
        logDebug( "Persisted - Geofences enabled: " + mGeofenceEnabled );
    }


    /**
     * Missing keys give an empty hash, not registered and disabled.
     */
    private void loadPersistedState() {
        SharedPreferences prefs = mContext.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        mCurrentConfigHash = prefs.getString( "configHash", "" );
        mGeofencesRegistered = prefs.getBoolean( "geofencesRegistered", false );
        mGeofenceEnabled = prefs.getBoolean( "isGeofencingEnabled", false );

        logDebug( "loadPeristedState:" );

        logDebug( "Current config hash: " + mCurrentConfigHash );
        logDebug( "Geofences registered: " + mGeofencesRegistered );
        logDebug( "IsGeofencingEnabled: " + mGeofenceEnabled );
    }


    /**
     * For publisher "p", app "a" and version "1.0" the name is PREFS_FILE_ROOT followed by
     * "p.a.1.0".
     */
    private static String getPrefsName() {
        String prefName = PREFS_FILE_ROOT +
                AppConfig.getInstance().getPublisherId() + "." +
                AppConfig.getInstance().getAppId() + "." +
                AppConfig.getInstance().getAppVersion();

        logDebug( "Baidu Geofence Mananger prefs name: " + prefName );
        return prefName;
    }


    /**
     * Haversine distance between the fence center and the fix. Example: points 0.001 degrees of
     * latitude apart give dLat about 1.745e-5 rad, a about 7.6e-11, c about 1.745e-5 and d about
     * 111 m, outside a 100 m fence but inside a 150 m one.
     */
    private boolean isGeofenceInsideRadius( BDLocation location, AmBaiduGeofence geofence ) {
        double lat1 = geofence.getLatitude();
        double lon1 = geofence.getLongitude();

        double lat2 = location.getLatitude();
        double lon2 = location.getLongitude();

        double earthRadius = 6371000; //meters
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lon2-lon1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = earthRadius * c;


        // Inclusive, so a fix exactly on the radius counts as inside.
        return d <= (double) geofence.getRadius();
    }

    /**
     * Clearing the hash makes the next successful load count as a config change; state is
     * persisted at once.
     */
    private void handleGeofencesRemoved() {
        mGeofencesRegistered = false;
        mCurrentConfigHash = "";
        persistState();

        logDebug( "Geofence removing process finished" );
    }

    /**
     * Adopts the hash of the last read config as accepted and persists it together with the
     * registered flag.
     */
    private void handleGeofencesAdded() {
        mGeofencesRegistered = true;
        mCurrentConfigHash = mNewConfigHash;
        persistState();

        logDebug( "Geofence refreshing process finished" );
    }

    /**
     * Static so getPrefsName and the background task can call it without an instance.
     */
    private static void logDebug( String message ) {
        if( DEBUG ) {
            Log.d( TAG, "[" + Thread.currentThread() + "] " + message );
        }
    }

    /**
     * Example: 3723004 ms gives 1 hour, 62 % 60 = 2 minutes, 3723 % 60 = 3 seconds and 4 ms,
     * formatted "01:02:03,004"; hours are not wrapped, so 90000000 ms gives "25:00:00,000".
     */
    private static String formatDuration( long millis ) {
        long hour = TimeUnit.MILLISECONDS.toHours( millis );
        long minute = TimeUnit.MILLISECONDS.toMinutes( millis ) % 60;
        long second = TimeUnit.MILLISECONDS.toSeconds( millis ) % 60;
        long millisecond = millis % 1000;


        return String.format( "%02d:%02d:%02d,%03d", hour, minute, second, millisecond );
    }



    private void showNotification( AmBaiduGeofence geofence ) {
        // Only the "message" action produces a notification; any other action is logged as a
        // warning.
        if( geofence.getAction().equals( AmBaiduGeofence.ACTION_MESSAGE ) ) {
            showNewGeofenceMessageNotification( geofence );
        } else {
            Log.w( TAG, "Unsupported geofence notification action: " + geofence );
        }
    }

    /**
     * Packs the title and message into the arguments BDGeofenceMessageFragment reads. The id's
     * hashCode serves as the notification id, so a given geofence always gets the same one, and an
     * exception from showNotification is logged without stopping the listener's loop.
     */
    private void showNewGeofenceMessageNotification( AmBaiduGeofence geofence ) {

        Bundle bundle = new Bundle();
        bundle.putString( BDGeofenceMessageFragment.ARG_TITLE, geofence.getTitle() );
        bundle.putString( BDGeofenceMessageFragment.ARG_MESSAGE, geofence.getMessage() );

        FragmentInfo fragmentInfo = new FragmentInfo( BDGeofenceMessageFragment.class.getName(), bundle );
        try {
            AppConfig.getInstance().showNotification( geofence.getTitle(), geofence.getId().hashCode(), fragmentInfo );
        } catch( Exception e ) {
            Log.e( "SCAppContext", ".showNotification throw new exception" + e.toString() );
        }
        logDebug( "BaiduGeofenceManager request to SCAppContext with geofence" + geofence.toString() );
    }

    public class NotifyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // An error type is only logged; the fix is still checked unless its coordinates hit
            // the sentinel.
            if (!checkLocationType(location)) {
                logDebug("onReceiveLocation Error code:" + location.getLocType());
            }
            if ((location.getLongitude() == mDefaultNotifLongitude) || (location.getLatitude() == mDefaultNotifLatitude))
                return;

            // Geofences could not be loaded, nothing to check against
            if (mBaiduGeofences == null)
                return;

            // Example: fix 1 inside fence A notifies and adds A, fix 2 still inside adds nothing
            // new, fix 3 outside removes A, and fix 4 inside notifies again.
            for( AmBaiduGeofence geofence : mBaiduGeofences.values() ) {
                if( isGeofenceInsideRadius( location, geofence ) ) {
                    if( !displayedGeofences.containsKey( geofence.getId() ) ) {
                        showNotification( geofence );
                    }

                    displayedGeofences.put( geofence.getId(), geofence );
                    Log.d(TAG, "in radius of location '" + geofence.getTitle());
                } else {
                    displayedGeofences.remove( geofence.getId() );
                    Log.i(TAG, "near location '" + geofence + "' distance:");
                }
            }

            // Any fix reaching this point sets the flag in memory only; it is written to
            // preferences on the next persistState call.
            mGeofencesRegistered = true;
        }
    }
}
