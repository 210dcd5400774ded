// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.CameraPosition): where the map looks.
package com.amap.api.maps.model;

/**
 * The map's center and zoom level (the stand-in map never tilts or rotates).
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
