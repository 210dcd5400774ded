// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeAddress): one forward geocoding match; the app reads none of its fields, so it has none.
package com.amap.api.services.geocoder;

public class GeocodeAddress {
}
