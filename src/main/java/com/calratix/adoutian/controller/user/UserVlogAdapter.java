/*
 * Groups a flat list of Meet items into list rows of three. Each row's sub-list goes to one shared
 * MeetSmallView, which builds a new row view or refills a recycled one. updateMeetList keeps the
 * given list itself; addMeetList appends to the current one.
 */
package com.calratix.adoutian.controller.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.view.base.MeetSmallView;

import java.util.ArrayList;
import java.util.List;

public class UserVlogAdapter extends BaseAdapter {

    private List<Meet> meetList;

    private Context context;

    private BaseDelegate delegate;

    private MeetSmallView meetSmallView;

    public UserVlogAdapter(Context context,BaseDelegate delegate) {
        this.meetList = new ArrayList<>();

        this.context = context;
        this.delegate = delegate;
        this.meetSmallView=new MeetSmallView(context,delegate);
    }

    public void updateMeetList(List<Meet> meets){
        this.meetList=meets;
    }

    public void addMeetList(List<Meet> meets){
        this.meetList.addAll(meets);
    }


    @Override
    public int getCount() {

        // Rows are the item count divided by three, rounded up. 7 items give ceil(2.33) = 3 rows;
        // 0 items give 0.
        int baseCount = (int) Math.ceil(meetList.size()/3.0);
        return baseCount;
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
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A null view means no row to recycle, so a new one is built; otherwise the recycled view
        // is refilled.
        if (view == null) {
            return this.meetSmallView.getSmallMeetView(this.getMeetSubList(i,this.meetList));
        }else {
            return this.meetSmallView.updateMeetList(view, this.getMeetSubList(i,this.meetList));
        }
    }

    private List<Meet> getMeetSubList(int i,List<Meet> baseMeetList){
        List<Meet> rowMeets = new ArrayList<>();

        // With 7 items, row 1 gets index 6, which is not above 6, so it takes items 3 to 5. Row 2
        // gets 9 and is cut to items 6 to 6. The result is a subList view of meetList.
        int index = (i+1)*3;
        if (index>(baseMeetList.size()-1)){
            rowMeets = meetList.subList(i*3,baseMeetList.size());
        }else{
            rowMeets = meetList.subList(i*3,index);
        }
        return rowMeets;
    }
}
