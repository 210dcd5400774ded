/*
 * Receives a marker view from CountMarkerView once its image or text has been set.
 */
package com.calratix.adoutian.view.location;

import android.view.View;

public interface MarkerLoadFinishListener {
    void loadFinish(View actView);
}
