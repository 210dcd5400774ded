// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeSearch): answers from the query alone, without geographic data; AMap's geocoding web service cannot be served here.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

/**
 * Reverse geocoding without a map database: the address is made from the coordinates alone
 * (e.g. "北纬34.225770°，东经107.854574°"), and the parts it cannot know (province, city, district,
 * street, building, city code) are empty, as AMap leaves them for a point it has no address for.
 */
public class GeocodeSearch {
    /**
     * Coordinates in AMap's own system (GCJ-02).
     */
    public static final String AMAP = "autonavi";

    /**
     * AMap's code for a successful search.
     */
    private static final int SUCCESS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main thread, later, like the web service would.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(addressOf(query.getPoint())), SUCCESS);
                }
            }
        });
    }

    private static RegeocodeAddress addressOf(LatLonPoint point) {
        String address = String.format(Locale.US, "%s%.6f°，%s%.6f°",
                point.getLatitude() < 0 ? "南纬" : "北纬", Math.abs(point.getLatitude()),
                point.getLongitude() < 0 ? "西经" : "东经", Math.abs(point.getLongitude()));
        return new RegeocodeAddress(address, "", "", "", "", "", new StreetNumber("", ""));
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        /**
         * Answers a forward geocoding query, which the stand-in does not offer (the app sends none).
         */
        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
