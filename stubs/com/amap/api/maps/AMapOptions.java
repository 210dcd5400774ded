// Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMapOptions): start options for a MapView built in code.
package com.amap.api.maps;

/**
 * The app sets none of the options, so the stand-in offers none: a MapView built with these starts
 * like one from a layout.
 */
public class AMapOptions {
}
