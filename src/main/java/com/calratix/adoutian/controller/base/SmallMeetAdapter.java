/*
 * A list adapter lays meets out three to a row. The count is the number of rows, and one
 * MeetSmallView builds or refills each row from a sublist of up to three meets. Callers replace or
 * extend the meet list, and the adapter keeps a reference to the list it is given rather than a
 * copy.
 */
package com.calratix.adoutian.controller.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.view.base.MeetSmallView;

import java.util.ArrayList;
import java.util.List;

public class SmallMeetAdapter extends BaseAdapter {
    private Context context;
    private List<Meet> meetList = new ArrayList<>();
    private BaseDelegate delegate;
    private MeetSmallView meetSmallView;

    public SmallMeetAdapter(Context context, BaseDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
        // One MeetSmallView serves every row: it creates new row views and refills recycled ones.
        meetSmallView = new MeetSmallView(this.context, delegate);
    }

    public void updateMeetList(List<Meet> list) {
        // The given list is kept as is, so a later addMeetList appends to the caller's list.
        meetList = list;
    }

    public void addMeetList(List<Meet> newMeetList) {
        meetList.addAll(newMeetList);
    }

    @Override
    public int getCount() {
        int meetCount = meetList.size();
        // Rows round up: 7 meets give ceil(7/3) = 3 rows, the last holding one meet, and 0 meets
        // give 0 rows.
        return (int) Math.ceil(((double) meetCount) / 3);
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A null convertView gets a new row; a recycled one is refilled with this row's meets.
            return meetSmallView.getSmallMeetView(getMeetSubList(position, meetList));
        } else {
            return meetSmallView.updateMeetList(convertView, getMeetSubList(position, meetList));
        }
    }

    // Each row shows up to three meets.
    private List<Meet> getMeetSubList(int position, List<Meet> meets) {
        List<Meet> rowMeets = new ArrayList<>();
        // With 7 meets, row 2 gives 9 > 6, so it takes 6..7, while row 1 gives 6 > 6, which is
        // false, so it takes 3..6. Sublists are views of meetList.
        if ((position + 1) * 3 > meets.size() - 1) {
            rowMeets = meetList.subList(position * 3, meets.size());
        } else {
            rowMeets = meetList.subList(position * 3, position * 3 + 3);
        }
        return rowMeets;
    }
}
