package com.calratix.adoutian.controller.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.delegate.MapDelegate;
import com.calratix.adoutian.model.SuggestPOI;
import com.calratix.adoutian.view.base.SuggestPOICell;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the place suggestions for the map search. One shared SuggestPOICell builds every row, and
 * a tapped row reaches the delegate's suggestClick.
 */
public class SuggestAdapter extends BaseAdapter {

    private List<SuggestPOI> poiList = new ArrayList<>();
    private SuggestPOICell poiCell;

    public SuggestAdapter(Context context) {
        super();
        this.poiCell = new SuggestPOICell(context);
    }

    @Override
    public int getCount() {
        return this.poiList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // SuggestPOICell binds its click to the place when it inflates a row, so rows are not
        // reused.
        return this.poiCell.getView(this.poiList.get(position));
    }

    /**
     * Replaces the suggestions with the latest search result; call notifyDataSetChanged
     * afterwards.
     */
    public void updatePOIList(List<SuggestPOI> poiList) {
        this.poiList = poiList;
    }

    /**
     * Forwarded to the cell, which calls it when a row is tapped.
     */
    public void setDelegate(MapDelegate delegate) {
        this.poiCell.setDelegate(delegate);
    }
}
