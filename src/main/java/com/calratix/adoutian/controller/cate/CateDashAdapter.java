/*
 * Feeds a list that shows a category header above a grid of meets, three per row. CateDashActivity
 * sets the category, replaces the meet list for page 1 or appends later pages, and then calls
 * notifyDataSetChanged. Row 0 is drawn by CateDashHeadCell from cate, which stays null until the
 * category has loaded. Every other row goes to MeetSmallView with a slice of up to three meets.
 */
package com.calratix.adoutian.controller.cate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.view.base.MeetSmallView;
import com.calratix.adoutian.view.cate.CateDashHeadCell;

import java.util.ArrayList;
import java.util.List;

public class CateDashAdapter extends BaseAdapter {

    private List<Meet> meetList = new ArrayList<>();
    private BaseDelegate delegate;
    private Context context;
    private Cate cate;

    private MeetSmallView meetSmallView;
    private CateDashHeadCell cateDashHeadCell;

    public CateDashAdapter(Context context, BaseDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
        this.meetSmallView = new MeetSmallView(context, delegate);
        this.cateDashHeadCell = new CateDashHeadCell(context);
    }

    public void setCate(Cate cate) {
        this.cate = cate;
    }

    public void updateMeetList(List<Meet> meetList) {
        this.meetList = meetList;
    }

    public void addMeetList(List<Meet> meetList) {
        this.meetList.addAll(meetList);
    }

    // one header row, then rows of three meets each
    @Override
    public int getCount() {
        // For example, 7 meets give ceil(7/3) = 3 grid rows plus the header, so 4. No meets still
        // gives 1, for the header.
        return (int) Math.ceil(meetList.size() / (double) 3) + 1;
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        return 1;
    }

    /**
     * Because the header and the meet rows have separate view types, a recycled convertView here
     * is always a meet row. updateMeetList refills it rather than building a new one.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return cateDashHeadCell.getView(this.cate);
        }

        if (convertView == null) {
            List<Meet> subList = getMeetSubList(position, this.meetList);
            return meetSmallView.getSmallMeetView(subList);
        }

        List<Meet> subList = getMeetSubList(position, this.meetList);
        return meetSmallView.updateMeetList(convertView, subList);
    }

    /**
     * Row p covers meets (p-1)*3 up to p*3, cut at the end of the list. With 7 meets, row 1 gives
     * indexes 0 to 2 and row 3 gives only index 6. The slice is a subList view of meetList, not a
     * copy.
     */
    private List<Meet> getMeetSubList(int position, List<Meet> src) {
        List<Meet> result = new ArrayList<>();
        int index = position * 3;
        if (index > src.size() - 1) {
            result = this.meetList.subList((position - 1) * 3, src.size());
        } else {
            result = this.meetList.subList((position - 1) * 3, index);
        }

        return result;
    }
}
