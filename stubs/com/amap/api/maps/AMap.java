// Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMap): the controller of one MapView.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

/**
 * Every call goes to the MapView that keeps the state. Listeners are called on the main thread.
 */
public final class AMap {
    private final MapView mapView;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * The stand-in draws no location dot and always moves the camera to the fix.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    /**
     * True locates the device once (see com.amap.api.location.AMapLocationClient), moves the
     * camera there and reports the fix to the my-location listeners.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mapView.setMyLocationEnabled(enabled);
    }

    /**
     * Replaces the listener set here; listeners added with addOnMapClickListener stay.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        mapView.mapClickListener = listener;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapView.addedMapClickListeners.add(listener);
    }

    public void addOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mapView.myLocationListeners.add(listener);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mapView.cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mapView.markerClickListener = listener;
    }

    /**
     * Removes every marker and line.
     */
    public void clear() {
        mapView.clear();
    }

    public void moveCamera(CameraUpdate update) {
        mapView.moveCamera(update);
    }

    /**
     * The stand-in map does not animate: the camera jumps, and the listener hears of it as for
     * moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        mapView.moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        return mapView.addMarker(options);
    }

    public void addPolyline(PolylineOptions options) {
        mapView.addPolyline(options);
    }

    public CameraPosition getCameraPosition() {
        return mapView.getCameraPosition();
    }

    public UiSettings getUiSettings() {
        return mapView.uiSettings;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /**
     * The stand-in map cannot be dragged: after camera updates, both are called once the camera
     * has settled.
     */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
