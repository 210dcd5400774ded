// Stand-in for the AMap 3D map SDK (com.amap.api.maps.UiSettings): which map controls show.
package com.amap.api.maps;

public class UiSettings {
    /**
     * The stand-in draws no map controls.
     */
    public void setCompassEnabled(boolean enabled) {
    }
}
