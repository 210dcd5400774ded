// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.PolylineOptions): the points and look of a line.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in map draws no lines, so only the points are kept.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        return this;
    }
}
