// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Marker): a marker added to a map.
package com.amap.api.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private Object object;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    /**
     * Any caller data to read back when the marker is tapped.
     */
    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
