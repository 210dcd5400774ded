/*
 * Inflates the plain point marker layout and binds no data. Each getView call returns a new view
 * with no parent.
 */
package com.calratix.adoutian.view.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.calratix.adoutian.R;

public class PointMarkerView {
    private Context context;

    public View getView() {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        return layoutInflater.inflate(R.layout.point_marker_layout, null);
    }

    public PointMarkerView(Context context) {
        this.context = context;
    }
}
