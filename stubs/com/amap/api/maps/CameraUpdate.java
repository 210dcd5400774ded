// Stand-in for the AMap 3D map SDK (com.amap.api.maps.CameraUpdate): a change to the camera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * A null field leaves that part of the camera as it is.
 */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
