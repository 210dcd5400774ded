// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.PolylineOptions): the points and look of a line.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private BitmapDescriptor customTexture;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /**
     * The stand-in draws every line straight on the screen.
     */
    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    /**
     * An image repeated along the line instead of a plain colour.
     */
    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        this.customTexture = texture;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public BitmapDescriptor getCustomTexture() {
        return customTexture;
    }
}
