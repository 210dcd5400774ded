/*
 * Builds a row view for one suggested place, showing its name and district, and reports a tap on
 * that row to the delegate along with the place. Each getView call inflates a fresh layout and
 * binds the given place to it. setDelegate must be called before any row is tapped, because the
 * click listener reads the delegate field only at tap time.
 */
package com.calratix.adoutian.view.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calratix.adoutian.R;
import com.calratix.adoutian.delegate.MapDelegate;
import com.calratix.adoutian.model.SuggestPOI;

public class SuggestPOICell {
    private Context context;
    private MapDelegate delegate;

    public SuggestPOICell(Context context) {
        this.context = context;
    }

    public void setDelegate(MapDelegate delegate) {
        this.delegate = delegate;
    }

    public View getView(final SuggestPOI poi) {
        View layout = LayoutInflater.from(context).inflate(R.layout.suggest_poi_layout, null);

        TextView addrName = (TextView) layout.findViewById(R.id.addrName);
        TextView addrDistrict = (TextView) layout.findViewById(R.id.addrDistrict);

        addrName.setText(poi.getName());
        addrDistrict.setText(poi.getDistrict());

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.suggestClick(poi);
            }
        });
        return layout;
    }
}
