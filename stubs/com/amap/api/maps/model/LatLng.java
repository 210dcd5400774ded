// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.LatLng): a point in degrees.
package com.amap.api.maps.model;

/**
 * A latitude/longitude pair in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
