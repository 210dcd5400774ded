// Stand-in for the AMap search SDK (com.amap.api.services.core.ServiceSettings): privacy consent for AMap's web service, which this stand-in never calls.
package com.amap.api.services.core;

import android.content.Context;

/**
 * The real SDK refuses to search until the app has shown its privacy notice and the user has
 * agreed. The stand-ins answer from the query alone and send nothing anywhere, so there is no
 * consent to record.
 */
public class ServiceSettings {
    private ServiceSettings() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
