/*
 * Feeds the private-message ListView from a list of LastPM, one conversation per row, and draws
 * rows with a shared PMCell. It builds a fresh row when no recycled view is offered, and otherwise
 * refills the recycled one. The cell holds the PMDelegate, so row taps go to whoever set it. List
 * changes do not redraw on their own; the caller calls notifyDataSetChanged.
 */
package com.calratix.adoutian.controller.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.model.LastPM;
import com.calratix.adoutian.view.msg.PMCell;

import java.util.ArrayList;
import java.util.List;

public class PmListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<LastPM> lastPMList;

    private PMDelegate delegate;

    private PMCell pmCell;

    public PmListAdapter(Context context) {
        super();
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        // Empty at first, so the list shows no rows until a load replaces it.
        this.lastPMList = new ArrayList<>();
        this.pmCell = new PMCell(context);
    }

    @Override
    public int getCount() {
        return lastPMList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.lastPMList.isEmpty()) return null;
        LastPM lastPM = this.lastPMList.get(position);
        if (convertView == null) {
            return this.pmCell.getPMCellView(lastPM);
        } else {
            //将数据填充到到view中，然后返回
           this.pmCell.updateView(convertView, lastPM);
           return convertView;
        }
    }

    /**
     * Keeps the given list itself, so later appends go into the caller's list.
     */
    public void updateLastPMList(List<LastPM> list) {
        this.lastPMList = list;
    }

    public void addLastPMList(List<LastPM> list) {
        this.lastPMList.addAll(list);
    }

    public List<LastPM> getLastPMList() {
        return lastPMList;
    }

    public void setLastPMList(List<LastPM> lastPMList) {
        this.lastPMList = lastPMList;
    }

    public PMDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(PMDelegate delegate) {
        this.delegate = delegate;
        // Passed on because the cell wires the row taps.
        this.pmCell.setDelegate(delegate);
    }
}
