/*
 * Shows a Baidu map that tracks the device location and lets the user pick a point, search for an
 * address, and read back its address and coordinates. onViewCreated binds the text views and reads
 * picker mode, then onResume calls initMap, which finds the MapView and runs setupMap to configure
 * location tracking, the touch and gesture handling, and the map status listener. Map moves, touch
 * releases and search submissions lead to Baidu geocoding calls whose answers fill the address and
 * coordinate views and update selectedLocation. The flags followLocation, zoomToCurrent and
 * addressRefreshEnabled are shared by these callbacks and decide whether a finished map move
 * triggers an address lookup. In picker mode the Done button returns the address and coordinates
 * to the activity's caller in a result intent.
 */
package com.branelor.modules.baidumap.BaiduUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.branelor.BaseActivity;
import com.branelor.BaseFragment;
import com.branelor.modules.baidumap.BaiduMapResources;
import com.branelor.modules.baidumap.util.CoordinateFormatter;
import com.branelor.modules.baidumap.util.DisplayUtils;
import com.branelor.modules.baidumap.util.StringUtil;

/**
 * Also serves as the search view's query listener, so a submitted query reaches searchAddress.
 */
public class BaiduLocationDetectorFragment extends BaseFragment implements SearchView.OnQueryTextListener {
    MapView mapView;
    BaiduMap baiduMap;
    LocationClient locationClient;
    GeoCoder geoCoder;
    private BaiduTouchableWrapper touchableWrapper;  //User touch on map
    private TextView latitudeView;
    private TextView longitudeView;
    private TextView addressView;
    private SearchView searchView;
    private android.support.v4.view.GestureDetectorCompat gestureDetector;
    private KeyStatusReceiver keyStatusReceiver;

    /**
     * Below API 23 the icon is loaded through VectorDrawableCompat so vector resources still
     * inflate; newer platforms use the theme-aware Resources.getDrawable.
     */
    private Drawable loadIcon(Context context, int iconResId) {
        Drawable icon;
        if (android.os.Build.VERSION.SDK_INT < 23) {
            icon = VectorDrawableCompat.create(context.getResources(), iconResId, context.getTheme());
        } else {
            icon = context.getResources().getDrawable(iconResId, context.getTheme());
        }
        return icon;
    }
    /**
     * Style code handed to CoordinateFormatter for every coordinate shown; setupMap replaces it
     * with ARG_COORDINATE_FORMAT when arguments exist.
     */
    private int coordinateFormat = 0;

    private long lastUpdate = 0;
    /**
     * Last point sent to reverseGeocode, used to skip repeat requests. It starts at (0,0), so a
     * first request for exactly (0,0) is skipped.
     */
    private LatLng lastRequestLocation = new LatLng(0, 0);
    /**
     * Point returned by the Done button. It is replaced by geocoding answers and by the first
     * location fix.
     */
    private LatLng selectedLocation = new LatLng(0, 0);
    /**
     * Cleared by searchAddress so that moving the map to a search result does not overwrite the
     * searched address; onDown sets it again when the user touches the map.
     */
    private boolean addressRefreshEnabled = true;
    /**
     * While true the map follows the device. onMapStatusChangeFinish only looks up an address when
     * this is false, and it clears the flag after each finished move.
     */
    protected boolean followLocation = false;
    /**
     * If true zoom to current location
     */
    protected boolean zoomToCurrent = false;
    /**
     * Set from ARG_PICKER_MODE_ENABLED in onViewCreated. It shows the Done/Cancel buttons and
     * centers the map on passed coordinates instead of following the device.
     */
    private boolean pickerMode = false;
    public BaiduLocationListener locationListener = new BaiduLocationListener();//location listener callback
    /**
     * When true, the next location fix recenters the map; the request button sets it again.
     */
    boolean firstFix = true;

    /**
     * Runs on every onResume, but the null check means setupMap runs only until baiduMap is set.
     * onDestroy clears baiduMap again. The MapView is looked up through the activity's view tree,
     * not the fragment's view.
     */
    private void initMap() {
        if (baiduMap == null) {
            mapView = (MapView) getActivity().findViewById(BaiduMapResources.IdResources.bmapViewDetector);
            baiduMap = mapView.getMap();
            if (baiduMap != null) {
                setupMap();
            }
        }
    }

    /**
     * Wired only in picker mode, after the button container is made visible.
     */
    private void setupButtons() {
        Button doneButton = (Button) getView().findViewById(BaiduMapResources.IdResources.baidu_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baiduMap == null) {
                    return;
                }
                // The address extra is whatever the address view currently shows, which can be raw
                // search text if the search found nothing; latitude and longitude are sent as
                // doubles.
                LatLng ll = selectedLocation;
                Intent intent = new Intent();
                intent.putExtra("address", addressView.getText().toString());
                intent.putExtra("latitude", ll.latitude);
                intent.putExtra("longitude", ll.longitude);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                Log.d("Done-Click", "lat=" + selectedLocation.latitude + "; lng" + selectedLocation.longitude + ";");
            }
        });

        Button cancelButton = (Button) getView().findViewById(BaiduMapResources.IdResources.baidu_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling returns RESULT_CANCELED with no data.
                getActivity().setResult(Activity.RESULT_CANCELED, null);
                getActivity().finish();
            }
        });
        //baidu_request
        ImageButton btnRequest = (ImageButton) getView().findViewById(BaiduMapResources.IdResources.request);
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baiduMap == null) {
                    return;
                }
                // With the client already running, resetting firstFix makes the next fix recenter
                // the map.
                if (locationClient != null && locationClient.isStarted()) {
                    firstFix = true;
                    locationClient.requestLocation();
                } else
                    Log.d("log", "locClient is null or not started");
                // The status listener is removed so that the move to the fix does not start an
                // address lookup; BaiduLocationListener registers it again on the first fix.
                unregisterMapStatusListener();
                followLocation = true;
                locationClient.registerLocationListener(locationListener);
                locationClient.start();
            }
        });
    }

    /**
     * Built with the support action bar's themed context, so the host must be a BaseActivity that
     * has one. It starts collapsed to an icon on phones and expanded on tablets.
     */
    private View createSearchView() {
        searchView = new SearchView(((BaseActivity) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setIconifiedByDefault(!DisplayUtils.isTablet(getActivity()));
        searchView.setQueryHint(getString(BaiduMapResources.StringResources.location_detector_search_hint));
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the query box stops following the device and zooming to it, so a coming
                // search result is not pulled back to the current location.
                Log.d("BaiduLocDetectorFrgmnt", "Query text focus changed to: " + hasFocus);
                if (hasFocus) {
                    followLocation = false;
                    zoomToCurrent = false;
                }
            }
        });
        // Searchable info is attached only when hosted by BaiduLocationDetectorActivity.
        if (getActivity() instanceof BaiduLocationDetectorActivity) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }
        return searchView;
    }


    /**
     * Returns null once the fragment is detached; searchAddress checks for this before hiding the
     * keyboard.
     */
    private InputMethodManager getInputMethodManager() {
        Activity activity = getActivity();
        if (activity != null) {
            return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        } else {
            return null;
        }
    }


    public void setupMap() {
        Bundle args = getArguments();
        if (args != null) {
            coordinateFormat = args.getInt("ARG_COORDINATE_FORMAT", coordinateFormat);
        }
        // If the map already holds location data, it becomes the selected point and is shown at
        // once.
        MyLocationData locData = baiduMap.getLocationData();
        if (locData != null) {
            selectedLocation = new LatLng(locData.latitude, locData.longitude);
            displayCoordinates(selectedLocation);
        }
        UiSettings uiSettings = baiduMap.getUiSettings();
        uiSettings.setCompassEnabled(true);


        // The client asks for high-accuracy fixes with GPS on, in bd09ll coordinates to match the
        // map. It repeats every 1000 ms and includes address details.
        locationClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        if (pickerMode) {
            followLocation = false;
            zoomToCurrent = false;
            Bundle arguments = getArguments();
            // 1000 lies outside any valid latitude or longitude, so it marks a missing argument.
            // Both values must be present before the map is centered, at zoom 16. pickerMode only
            // becomes true when arguments exist, so arguments is non-null here.
            double newLat = arguments.getDouble("latitude", 1000);
            double newLng = arguments.getDouble("longitude", 1000);
            if (newLat != 1000 && newLng != 1000) {
                LatLng latLng = new LatLng(newLat, newLng);
                //Map view will change
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(16.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        } else {
            // Outside picker mode the map tracks the device from the start.
            followLocation = true;
            zoomToCurrent = true;
        }

        // When following, location updates start. Otherwise the address is looked up for the
        // passed coordinates, if both were given.
        if (followLocation) {
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
        } else if (args.getDouble("latitude", 1000) != 1000 && args.getDouble("longitude", 1000) != 1000) {
            // Only reached in picker mode, where followLocation was just cleared. The address
            // shown starts from the passed coordinates, when both were passed.
            reverseGeocode(new LatLng(args.getDouble("latitude", 1000), args.getDouble("longitude", 1000)));
        }
        // Enable MyLocation Layer of Baidu Map
        baiduMap.setMyLocationEnabled(true);
        // Must follow setMyLocationEnabled so that finished map moves start address lookups once
        // following stops.
        registerMapStatusListener();
        // Every touch goes to the gesture detector, and a release asks for the address of
        // selectedLocation. Because reverseGeocode skips a point equal to the last request, this
        // only sends a request when selectedLocation has changed. Returning false leaves the touch
        // to the map.
        touchableWrapper.setListener(new BaiduTouchableWrapper.TouchListener() {
            @Override
            public boolean onTouch(MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("BaiduLocDetectorFrgmnt", "Map Touch UP -> refreshing address");
                    reverseGeocode(selectedLocation);
                }
                return false;
            }
        });
        // onDown stops auto-zooming, re-enables address refresh after a search, and drops the
        // search view's focus.
        gestureDetector =
                new android.support.v4.view.GestureDetectorCompat(getActivity(),
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onDown(MotionEvent e) {
                                Log.d("BaiduLocDetectorFrgmnt", "User touched the map, disable auto-zooming to current location");
                                zoomToCurrent = false;
                                addressRefreshEnabled = true;
                                searchView.clearFocus();
                                return false;
                            }

                            @Override
                            public boolean onScroll(MotionEvent e1,
                                                    MotionEvent e2, float distanceX,
                                                    float distanceY) {
                                // Following stops only when a scroll step exceeds 10 pixels on
                                // either axis. For example, a distanceX of 12 stops it, while
                                // steps of 5 and 5 keep it.
                                if (!followLocation) {
                                    return false;
                                }

                                if ((Math.abs(distanceX) > 10)
                                        || (Math.abs(distanceY) > 10)) {
                                    Log.d("BaiduLocDetectorFrgmnt", "User moved the map, disable location following");
                                    followLocation = false;
                                }
                                return false;
                            }

                        });
    }

    /**
     * Both views use coordinateFormat.
     */
    protected void displayCoordinates(double latitude, double longitude) {
        Log.v("BaiduLocDetectorFrgmnt", "Refreshing coords to:" + latitude + ", " + longitude);
        latitudeView.setText(CoordinateFormatter.format(latitude, coordinateFormat));
        longitudeView.setText(CoordinateFormatter.format(longitude, coordinateFormat));
    }

    protected void displayCoordinates(LatLng location) {
        displayCoordinates(location.latitude, location.longitude);
    }

    /**
     * Returning true marks the query as handled, so the SearchView does not launch its own search
     * intent.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        searchAddress(s);
        return true;
    }

    /**
     * Typing alone does nothing; only submission searches.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        return true;
    }


    /**
     * Replaces any earlier map status listener. When a move finishes, the map center is
     * reverse-geocoded only if the map is not following. followLocation is then cleared, so the
     * next finished move, such as a user pan, triggers a lookup.
     */
    protected void registerMapStatusListener() {
        Log.v("setMapChangeNewListener","init");
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.v("onMapStatusChangeFinish", "change");
                Log.v("onMapStatusChangeFinish",
                        CoordinateFormatter.format(mapStatus.target.latitude, mapStatus.target.longitude, coordinateFormat));
                if (!followLocation) {
                    reverseGeocode(mapStatus.target);
                }
                followLocation = false;
            }
        });

    }

    /**
     * Passing null removes the listener, so finished moves trigger no lookups until
     * registerMapStatusListener runs again.
     */
    protected void unregisterMapStatusListener() {
        Log.v("removeMapChangeListener", "init");
        baiduMap.setOnMapStatusChangeListener(null);
    }

    /**
     * Holds the latest geocoded address text and is shared by both geocoding listeners.
     */
    String address = null;

    //地址反编码
    void reverseGeocode(LatLng location) {
        // Lookups are skipped after a search until the user touches the map, and for a point equal
        // to the previous request.
        if (!addressRefreshEnabled) {
            return;
        }
        if (lastRequestLocation.equals(location)) {
            Log.w("BaiduLocDetectorFrgmnt", "Location didn't change-> don't refresh address");
            return;
        }
        lastRequestLocation = location;

        // Create instance of GeoCoder, in place of the one of the previous request
        if (geoCoder != null) geoCoder.destroy();
        // Only one GeoCoder is kept in the field; the previous one is destroyed first, and
        // onDestroy destroys the last one.
        geoCoder = GeoCoder.newInstance();

        // Configure onResultListener
        OnGetGeoCoderResultListener resultListener = new OnGetGeoCoderResultListener() {

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

                // Only reverse geocoding is requested on this coder, so the forward-result
                // callback does nothing.
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    // No valid results
                } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Valid results
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On failure a toast is shown and address is emptied, while the views and
                // selectedLocation keep their old values.
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(getActivity(), "Sorry, we could not find any results",
                            Toast.LENGTH_LONG).show();
                    address = "";

                } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Valid results
                    address = result.getAddress();
                    ReverseGeoCodeResult.AddressComponent component = result.getAddressDetail();
                    Log.d("geoCoder-address=>", component.province + "," + component.city + "," + component.district + "," + component.street);
                    Log.d("geoCoder-LatLng=>", CoordinateFormatter.format(result.getLocation().latitude, result.getLocation().longitude, coordinateFormat));
                    if (StringUtil.isBlank(address)) {
                        address = AddressFormatter.formatAddressComponent(component);
                    }
                    if (!StringUtil.isBlank(address)) {
                        addressView.setText(address);
                        // Coordinates and selectedLocation come from the answer's location, not
                        // from the point that was requested.
                        latitudeView.setText(CoordinateFormatter.format(result.getLocation().latitude, coordinateFormat));
                        longitudeView.setText(CoordinateFormatter.format(result.getLocation().longitude, coordinateFormat));
                        selectedLocation = result.getLocation();
                    }
                }
            }
        };

        // Set onResultListener in GEOCODER object
        geoCoder.setOnGetGeoCodeResultListener(resultListener);
        // Call the reverse geocode
        //地理位置反编码
        ReverseGeoCodeOption reverseCodeOption = new ReverseGeoCodeOption().location(location);
        geoCoder.reverseGeoCode(reverseCodeOption);
    }

    //地址搜索
    void searchAddress(String newText) {
        Log.d("BaiduLocDetectorFrgmnt", "Search for: " + newText);
        followLocation = false;
        zoomToCurrent = false;
        addressRefreshEnabled = false;// switch off address refresh
        searchView.clearFocus();
        InputMethodManager in = getInputMethodManager();
        if (in != null) {
            in.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        // The typed text is shown at once and stays there if the search fails.
        addressView.setText(newText);
        searchView.setQuery(newText, false);
        // Create instance of GeoCoder, destroyed once it has answered
        final GeoCoder gcoder = GeoCoder.newInstance();
        // Configure onResultListener
        OnGetGeoCoderResultListener resultListener = new OnGetGeoCoderResultListener() {

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(getActivity(), "Sorry, we could not find any results",
                            Toast.LENGTH_LONG).show();
                } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    Log.d("onGetGeoCodeResult", result.getAddress());
                    LatLng latLng = result.getLocation();
                    //Map view will change
                    MapStatus.Builder builder = new MapStatus.Builder();
                    // A match moves the map to zoom 10 and shows the returned address and
                    // coordinates, which also become selectedLocation for Done.
                    builder.target(latLng).zoom(10.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    addressView.setText(result.getAddress());
                    latitudeView.setText(CoordinateFormatter.format(latLng.latitude,coordinateFormat));
                    longitudeView.setText(CoordinateFormatter.format(latLng.longitude,coordinateFormat));
                    selectedLocation = latLng;
                }
                // Runs for both failure and success, so each search's coder is released after its
                // single answer.
                gcoder.destroy();
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult == null
                        || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    address = "";
                }
                address = reverseGeoCodeResult.getAddress();
                if (followLocation) address = "";
                ReverseGeoCodeResult.AddressComponent component = reverseGeoCodeResult.getAddressDetail();
                Log.d("baidu", component.province + "," + component.city + "," + component.district + "," + component.street);
                if (StringUtil.isBlank(address)) {
                    address = AddressFormatter.formatAddressComponent(component);
                }
                if (!StringUtil.isBlank(address)) {
                    addressView.setText(address);
                    latitudeView.setText(CoordinateFormatter.format(reverseGeoCodeResult.getLocation().latitude,coordinateFormat));
                    longitudeView.setText(CoordinateFormatter.format(reverseGeoCodeResult.getLocation().longitude,coordinateFormat));
                    selectedLocation = reverseGeoCodeResult.getLocation();

                    LatLng latLng = reverseGeoCodeResult.getLocation();
                    //Map view will change
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(latLng).zoom(6.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    followLocation = false;
                }
            }
        };

        // Set onResultListener in GEOCODER object
        gcoder.setOnGetGeoCodeResultListener(resultListener);
        // Call the forward geocode
        //地址解析
        GeoCodeOption gcoder_option = new GeoCodeOption();
        // The same text is passed as both city and address.
        gcoder_option.city(newText);
        gcoder_option.address(newText);
        gcoder.geocode(gcoder_option);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
           // Shown with a search icon when there is room; the search view acts as its collapsible
           // action view.
           MenuItem searchFilterMenuItem = menu.add(BaiduMapResources.StringResources.common_search);
        searchFilterMenuItem.setIcon(loadIcon(getContext(), BaiduMapResources.DrawableResources.baidumap_ic_search_24dp));
        searchFilterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchFilterMenuItem.setActionView(createSearchView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(
                BaiduMapResources.LayoutResources.baidumap_fragment_location_detector, container,
                false);
        // The search view lives in the options menu.
        setHasOptionsMenu(true);
        // The receiver listens for the key check and network broadcasts. It is registered here and
        // unregistered in onDestroyView, so each view creation has one matching registration.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        keyStatusReceiver = new KeyStatusReceiver();
        getActivity().registerReceiver(keyStatusReceiver, iFilter);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With baiduMap null, a later initMap would look up the map and run setupMap again.
        baiduMap = null;
        if(mapView!=null)
        {
            mapView.onDestroy();
        }
        if (geoCoder != null) geoCoder.destroy();
        if (locationClient != null) {
            // The location client is stopped before the listener is unregistered.
            locationClient.stop();
        }
        if (locationClient != null && locationListener != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Unregister onDestroyView broadcast receiver
        if (keyStatusReceiver != null)
            getActivity().unregisterReceiver(keyStatusReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            // Forwards the pause to the MapView's own lifecycle.
            mapView.onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // initMap runs before mapView.onResume, because on first resume mapView is only assigned
        // inside initMap.
        initMap();
        if (mapView != null) {
            mapView.onResume();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        touchableWrapper =
                (BaiduTouchableWrapper) view.findViewById(
                        BaiduMapResources.IdResources.baidu_touchable_map_wrapper);
        latitudeView = (TextView) view.findViewById(
                BaiduMapResources.IdResources.latitude);
        longitudeView = (TextView) view.findViewById(
                BaiduMapResources.IdResources.longitude);
        addressView =  (TextView) view.findViewById(
                BaiduMapResources.IdResources.address);
        addressView.setText("");
        Bundle extras = getArguments();
        if (extras != null) {
            pickerMode =
                    extras.getBoolean("ARG_PICKER_MODE_ENABLED");

        }
        if (pickerMode) {
            View buttonContainer =
                    view.findViewById(
                            BaiduMapResources.IdResources.baidu_button_container);
            buttonContainer.setVisibility(View.VISIBLE);
            setupButtons();
        }
        // Before any fix this shows the initial (0,0) point in the chosen format.
        displayCoordinates(selectedLocation);
    }


    /**
     * Each fix updates the map's my-location layer. Only the first fix after firstFix is set
     * recenters the map at zoom 10, sets selectedLocation and re-registers the status listener.
     */
    public class BaiduLocationListener implements BDLocationListener {// Look up for the current location and refresh if updated
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mapView == null)
                return;
            // Accuracy comes from the fix radius; direction is always 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (firstFix) {
                firstFix = false;
                LatLng latLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                //Map view will change
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(10.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // These views get the raw double text here, not the coordinateFormat style used
                // elsewhere.
                latitudeView.setText(String.valueOf(location.getLatitude()));
                longitudeView.setText(String.valueOf(location.getLongitude()));
                selectedLocation = latLng;
                // Setting following before the re-registered listener sees the move's finish means
                // that finish triggers no lookup but clears followLocation, so later pans do
                // trigger lookups.
                followLocation = true;
                Log.d("locListener-LatLng=>", "lat=" + location.getLatitude() + "; lng=" + location.getLongitude() + ";");
                registerMapStatusListener();
            }
        }
    }


    /**
     * Handles the broadcasts registered in onCreateView. A key failure shows a non-cancelable
     * dialog, each of the three outcomes is logged, and other actions are ignored.
     */
    public class KeyStatusReceiver extends BroadcastReceiver {

        /**
         * The Key verification result to determine whether can use the Map function
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            String info = "";
            if (s.equals("permission check error")) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("API Key Error!")
                        .setMessage("API Key is not valid")
                        .setCancelable(false).setPositiveButton("OK", null)
                        .create();
                dialog.show();
                info = "key validation error! Please check the key 'baidumap_api_key' provided in the strings.xml file";
            } else if (s.equals("permission check ok")) {
                info = "key verification success! function can be used normally";
            } else if (s.equals("network error")) {
                info = "Network Error";
            } else {
                return;
            }
            Log.v("BaiduLocDetectorFrgmnt", info);
        }
    }
}
