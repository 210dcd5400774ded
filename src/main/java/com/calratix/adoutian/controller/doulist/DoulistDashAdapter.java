/*
 * Lays out a doulist screen as one header row followed by rows of three meets. Row 0 is drawn from
 * the doulist last passed to setDoulist; row i holds meets (i-1)*3 up to i*3, clipped to the
 * list's end. The activity swaps or extends the list, then calls notifyDataSetChanged.
 */
package com.calratix.adoutian.controller.doulist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.Doulist;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.view.base.MeetSmallView;
import com.calratix.adoutian.view.doulist.DoulistDashHeadCell;

import java.util.ArrayList;
import java.util.List;

public class DoulistDashAdapter extends BaseAdapter {

    private Context context;
    /**
     * One row builder for all meet rows; it either makes a new row view or refills a recycled one.
     */
    private MeetSmallView meetSmallView;
    private List<Meet> meetList = new ArrayList<>();
    private DoulistDashHeadCell doulistDashHeadCell;
    private BaseDelegate delegate;
    private Doulist doulist;

    public void setDoulist(Doulist doulist) {
        this.doulist = doulist;
    }

    public DoulistDashAdapter(Context context, BaseDelegate adapterDelegate) {
        this.context = context;
        this.delegate = adapterDelegate;
        this.meetSmallView = new MeetSmallView(context, this.delegate);
        this.doulistDashHeadCell = new DoulistDashHeadCell(context);
    }

    public void updateMeetList(List<Meet> meetList) {
        // Keeps the given list itself, so later addMeetList calls append into it.
        this.meetList = meetList;
    }

    public void addMeetList(List<Meet> meetList) {
        this.meetList.addAll(meetList);
    }

    @Override
    public int getCount() {
        // For example, 7 meets give ceil(7/3) = 3 rows plus the header, 4 in all; no meets give
        // the header alone.
        return (int) Math.ceil(meetList.size() / (double) 3) + 1;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Two types keep the header's view from being recycled into a meet row.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (i == 0) {
            return this.doulistDashHeadCell.getView(doulist);
        } else {
            if (view == null) {
                return this.meetSmallView.getSmallMeetView(this.getMeetSubList(i, this.meetList));
            } else {
                return this.meetSmallView.updateMeetList(view, this.getMeetSubList(i, this.meetList));
            }
        }
    }

    private List<Meet> getMeetSubList(int index, List<Meet> originList) {
        List<Meet> returnList = new ArrayList<>();
        int curIndex = index * 3;
        // For 7 meets, row 3 has end index 9, past the last index 6, so it takes only meet 6; row
        // 2 takes meets 3 to 5.
        if (curIndex > originList.size()-1) {
            returnList = meetList.subList((index-1)*3, originList.size());
        } else {
            returnList = meetList.subList((index-1)*3, index*3);
        }
        return returnList;
    }
}
