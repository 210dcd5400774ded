/*
 * Feeds a list view with Meet items: the adapter holds the current list, picks a blog-style or
 * image-style row from the shared MeetView for each new row, and rebinds reused rows in place. A
 * delegate set on the adapter is passed on to MeetView, and like toggles change the matching
 * Meet's liked state and counter before the adapter notifies its observers.
 */
package com.calratix.adoutian.controller.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.BlogMeet;
import com.calratix.adoutian.model.ImgMeet;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.view.meet.MeetView;

import java.util.ArrayList;
import java.util.List;

public class MeetDashAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater layoutInflater;

    private List<Meet> meetArrayList = new ArrayList<>();

    private BaseDelegate delegate;

    /**
     * One MeetView builds and rebinds every row, so the delegate given to setDelegate reaches all
     * rows.
     */
    private MeetView meetView;

    public MeetDashAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        meetView = new MeetView(context);
    }

    public int getCount() {
        return meetArrayList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {
        if (meetArrayList.isEmpty()) {
            return null;
        }
        Meet meet = meetArrayList.get(position);
        if (convertView != null) {
            meetView.updateMeetView(convertView, meet);
            return convertView;
        }
        // Meets of type "TEXT" are built as BlogMeet views; any other type is cast to ImgMeet.
        if (meet.getType().equals("TEXT")) {
            return meetView.getBlogMeetView((BlogMeet) meet);
        } else {
            return meetView.getImgMeetView((ImgMeet) meet);
        }
    }

    /**
     * Stores the given list object itself and does not notify observers, so the caller must call
     * notifyDataSetChanged to redraw; later addMeetList calls append into this same list.
     */
    public void updateMeetList(List<Meet> meets) {
        this.meetArrayList = meets;
    }

    public void addMeetList(List<Meet> meetList) {
        this.meetArrayList.addAll(meetList);
    }

    public BaseDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BaseDelegate delegate) {
        this.delegate = delegate;
        this.meetView.setDelegate(delegate);
    }

    public void updateMeetInfo(String meetId, boolean isLiked) {
        for (Meet meet : meetArrayList) {
            if (meet.getMeetId().equals(meetId)) {
                meet.setLiked(isLiked);
                if (isLiked) {
                    // Only the first Meet with a matching id changes because of the break; for
                    // example a count of 5 becomes 6 on like and 4 on unlike.
                    meet.setLikedCount(meet.getLikedCount() + 1);
                } else {
                    meet.setLikedCount(meet.getLikedCount() - 1);
                }
                break;
            }
        }
        this.notifyDataSetChanged();
    }

}
