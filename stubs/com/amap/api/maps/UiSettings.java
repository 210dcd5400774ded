// Stand-in for the AMap 3D map SDK (com.amap.api.maps.UiSettings): which map controls show.
package com.amap.api.maps;

public class UiSettings {
    private final MapView mapView;
    boolean compassEnabled;

    UiSettings(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * The compass is a north mark in the map's top right corner.
     */
    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
        mapView.postInvalidate();
    }
}
