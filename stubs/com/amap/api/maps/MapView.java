// Stand-in for the AMap 3D map SDK (com.amap.api.maps.MapView): a plain map view without map tiles.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera, markers, lines and listeners of one map and shows a plain background. A tap
 * (a click on the view) goes to the marker nearest the camera's target when there are markers and
 * a marker click listener, else to the map click listeners with the camera's target. Listeners are
 * called on the main thread.
 */
public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AMap map = new AMap(this);
    final UiSettings uiSettings = new UiSettings();

    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    /**
     * Where the camera looks until the app moves it.
     */
    private LatLng target = new LatLng(0, 0);
    private float zoom = 10;

    AMap.OnMapClickListener mapClickListener;
    final List<AMap.OnMapClickListener> addedMapClickListeners = new ArrayList<>();
    AMap.OnCameraChangeListener cameraChangeListener;
    AMap.OnMarkerClickListener markerClickListener;
    final List<AMap.OnMyLocationChangeListener> myLocationListeners = new ArrayList<>();

    private AMapLocationClient locationClient;
    private boolean cameraChangePending;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MapView(Context context, AMapOptions options) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundColor(Color.rgb(242, 239, 233));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tap();
            }
        });
    }

    public AMap getMap() {
        return map;
    }

    /**
     * The stand-in keeps no camera across a restart: the bundle is not read.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Stops locating, drops pending callbacks and every overlay.
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        cameraChangePending = false;
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        clear();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    void setMyLocationEnabled(boolean enabled) {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        if (enabled) {
            locationClient = new AMapLocationClient(getContext());
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // A failed fix leaves the map as it is and is not reported.
                    if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                        return;
                    }
                    moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                    for (AMap.OnMyLocationChangeListener listener : new ArrayList<>(myLocationListeners)) {
                        listener.onMyLocationChange(location);
                    }
                }
            });
            locationClient.startLocation();
        }
    }

    void clear() {
        markers.clear();
        polylines.clear();
    }

    Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        reportCameraChange();
    }

    CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /**
     * Camera changes made in one go (e.g. a move then a zoom) reach the listener once, with the
     * camera as it is when the main thread gets to it.
     */
    private void reportCameraChange() {
        if (cameraChangePending) {
            return;
        }
        cameraChangePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraChangePending = false;
                AMap.OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    CameraPosition position = getCameraPosition();
                    listener.onCameraChange(position);
                    listener.onCameraChangeFinish(position);
                }
            }
        });
    }

    private void tap() {
        if (markerClickListener != null && !markers.isEmpty()) {
            Marker nearest = markers.get(0);
            for (Marker marker : markers) {
                if (AMapUtils.calculateLineDistance(target, marker.getOptions().getPosition())
                        < AMapUtils.calculateLineDistance(target, nearest.getOptions().getPosition())) {
                    nearest = marker;
                }
            }
            markerClickListener.onMarkerClick(nearest);
            return;
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(target);
        }
        for (AMap.OnMapClickListener listener : new ArrayList<>(addedMapClickListeners)) {
            listener.onMapClick(target);
        }
    }
}
