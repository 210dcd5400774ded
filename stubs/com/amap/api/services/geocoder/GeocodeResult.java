// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeResult): the answer to a forward geocoding query, which the stand-in never sends (no geographic data).
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
    /**
     * The stand-in makes no GeocodeResult, so there is no list to give.
     */
    public List<GeocodeAddress> getGeocodeAddressList() {
        return null;
    }
}
