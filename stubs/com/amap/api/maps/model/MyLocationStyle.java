// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.MyLocationStyle): how the map shows the device's location.
package com.amap.api.maps.model;

/**
 * The stand-in map keeps no style (see AMap.setMyLocationStyle).
 */
public class MyLocationStyle {
    /**
     * Locate once and move the camera there.
     */
    public static final int LOCATION_TYPE_LOCATE = 1;

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }
}
