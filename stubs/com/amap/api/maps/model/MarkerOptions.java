// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.MarkerOptions): how a marker looks and where it stands.
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    /**
     * The point of the icon that sits on the position, as fractions of its width and height:
     * bottom center by default, like a pin.
     */
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    /**
     * The stand-in map never tilts or rotates, so flat and upright markers look the same.
     */
    public MarkerOptions setFlat(boolean flat) {
        return this;
    }

    /**
     * Shown above the marker when it is tapped and no listener takes the tap.
     */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Null means the map's default pin.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public String getTitle() {
        return title;
    }
}
