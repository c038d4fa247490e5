/*
 * Stand-in for the Baidu map and location SDK, which is not served: a map renderer, a location
 * device and a geocoding server are not rebuilt. Only the members the app calls are here.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state: type, overlays, info window, status and my-location data, with its listeners.
 * Nothing is rendered. The few calls by which a real map reports a user's touch (tap and
 * clickInfoWindow) let a try or a test play that part.
 */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapRenderCallback {
        void onMapRenderFinished();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private InfoWindow infoWindow;
    private MyLocationData locationData;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener mapStatusChangeListener;

    BaiduMap() {
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public Overlay addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options.position);
        overlays.add(marker);
        return marker;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /**
     * Moves the map at once, reported as a finished move.
     */
    public void setMapStatus(MapStatusUpdate update) {
        move(update.status);
    }

    /**
     * Moves the map as an animation that finishes on the main looper.
     */
    public void animateMapStatus(final MapStatusUpdate update) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                move(update.status);
            }
        });
    }

    private void move(MapStatus status) {
        OnMapStatusChangeListener listener = mapStatusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(mapStatus);
        }
        mapStatus = status;
        if (listener != null) {
            listener.onMapStatusChange(status);
            listener.onMapStatusChangeFinish(status);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    /**
     * The map loads and renders at once, as nothing is drawn.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        callback.onMapLoaded();
    }

    public void setOnMapRenderCallbadk(OnMapRenderCallback callback) {
        callback.onMapRenderFinished();
    }

    /**
     * A user's tap at this point: it hits the topmost marker there, else the map.
     */
    public void tap(LatLng point) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).getPosition().equals(point)) {
                if (markerClickListener != null && markerClickListener.onMarkerClick((Marker) overlay)) {
                    return;
                }
                break;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /**
     * A user's tap on the info window shown.
     */
    public void clickInfoWindow() {
        if (infoWindow != null && infoWindow.listener != null) {
            infoWindow.listener.onInfoWindowClick();
        }
    }
}
