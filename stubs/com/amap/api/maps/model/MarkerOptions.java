// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.MarkerOptions): how a marker looks and where it stands.
package com.amap.api.maps.model;

/**
 * The stand-in map draws no markers, so only the position is kept.
 */
public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
