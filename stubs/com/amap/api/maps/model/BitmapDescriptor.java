// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.BitmapDescriptor): an image for markers and lines.
package com.amap.api.maps.model;

/**
 * The stand-in map draws no markers or lines, so it holds no image.
 */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
