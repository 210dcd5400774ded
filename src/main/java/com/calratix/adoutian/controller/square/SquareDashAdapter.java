/*
 * Feeds a list with one header row of categories, followed by rows of up to three meets each. Row
 * 0 is drawn from cateList by a single shared RcmView. Every later row asks a single shared
 * MeetSmallView to build or refill a row view for its slice of meetList. The update and add
 * methods only change the backing lists, so the owner must call notifyDataSetChanged for the list
 * to redraw.
 */
package com.calratix.adoutian.controller.square;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.view.base.MeetSmallView;
import com.calratix.adoutian.view.square.RcmView;

import java.util.ArrayList;
import java.util.List;

public class SquareDashAdapter extends BaseAdapter {

    private Context context;
    private List<Meet> meetList=new ArrayList<>();
    private List<Cate> cateList = new ArrayList<>();
    private RcmView rcmView;
    private MeetSmallView smallMeetView;
    private BaseDelegate delegate;
    public SquareDashAdapter(Context context) {
        this.context = context;
        rcmView = new RcmView(context);
        smallMeetView = new MeetSmallView(context);
    }

    /**
     * Hands the delegate to both shared row helpers so that clicks in any row reach it.
     */
    public void setDelegate(BaseDelegate delegate){
        this.delegate = delegate;
        rcmView.setDelegate(delegate);
        smallMeetView.setDelegate(delegate);
    }

    @Override
    public int getCount() {
        // One header row plus one row per three meets, rounded up: 7 meets give ceil(7/3)=3, so 4
        // rows; no meets leaves only the header.
        return (int)Math.ceil(this.meetList.size()/3.0)+1;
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
        int type = getItemViewType(position);
        // A recycled view is refilled in place; the two view types stop a header view from being
        // reused for a meet row or the reverse.
        if(convertView==null){
            if(type==0){
                return rcmView.getRcmView(this.cateList);
            }
            return smallMeetView.getSmallMeetView(getMeetSubList(position,meetList));
        }else{
            if(type==0){
                rcmView.updateRcmView(convertView, this.cateList);
                return convertView;
            }
            smallMeetView.updateMeetList(convertView,getMeetSubList(position,meetList));
            return convertView;
        }
    }

    private List<Meet> getMeetSubList(int position,List<Meet> meetList){
        List<Meet> subMeetList = new ArrayList<>();
        // Row p covers meets (p-1)*3 up to p*3, clipped at the end: with 7 meets, row 3 gets only
        // index 6. The result is a subList view backed by meetList.
        if(position*3 > meetList.size()-1){
            return this.meetList.subList((position-1)*3,meetList.size());
        }
        return this.meetList.subList((position-1)*3,position*3);
    }

    public void updateCateList(List<Cate> cateList) {
        this.cateList = cateList;
    }

    public void addMeetList(List<Meet> meets) {
        this.meetList.addAll(meets);
    }

    public void updateMeetList(List<Meet> meets) {
        this.meetList = meets;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
