// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): one location fix, or why there is none.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    /**
     * Locating failed: the device had no position to give.
     */
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;

    private int errorCode = LOCATION_SUCCESS;

    public AMapLocation(String provider) {
        super(provider);
    }

    /**
     * 0 for a fix; otherwise latitude and longitude mean nothing.
     */
    public int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
