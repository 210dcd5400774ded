/*
 * Feeds a ListView with one fixed header row followed by one row per Meet, using a single MeetView
 * to build and refresh the meet rows. Row positions are one ahead of list indexes. The delegate
 * given to setDelegate is shared with MeetView and the header's jump-to-foot callback.
 * updateMeetList and addMeetList do not notify, so callers must call notifyDataSetChanged
 * themselves.
 */
package com.calratix.adoutian.controller.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.BlogMeet;
import com.calratix.adoutian.model.ImgMeet;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.view.home.HomeHeadCell;
import com.calratix.adoutian.view.home.HomeHeadDelegate;
import com.calratix.adoutian.view.meet.MeetView;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {
    private List<Meet> meetList = new ArrayList<>();
    private Context context;
    private MeetView meetView;
    private HomeHeadCell homeHeadCell;
    private BaseDelegate baseDelegate;

    public HomeAdapter(Context _context) {
        context = _context;
        meetView = new MeetView(_context);
        // The callback reads baseDelegate when it fires, so setDelegate may be called after
        // construction.
        homeHeadCell = new HomeHeadCell(_context, new HomeHeadDelegate() {
            @Override
            public void jumpToFoot() {
                baseDelegate.jumpToFoot();
            }
        });
    }


    @Override
    public int getCount() {
        // +1 为head
        return meetList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Meet at it.
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // 两种类型：头部与发现条目
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // position != 0 时都取二型
        if(position == 0){
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 always returns the same header view and ignores convertView. A recycled view
        // that reaches the else branch comes from a type-1 row, since the two types are kept
        // apart, and is refreshed in place with the new Meet.
        if(position == 0) {
            // 一型返回头
            return homeHeadCell.getView();
        } else {
            // 二型返回发现条目
            Meet meet = meetList.get(position - 1);
            if(convertView != null) {
                meetView.updateMeetView(convertView, meet);
                return convertView;
            }
            // Expects isBlog to match the subclass: a blog Meet must be a BlogMeet, any other an
            // ImgMeet.
            if(meet.isBlog()){
                return meetView.getBlogMeetView((BlogMeet) meet);
            } else {
                return meetView.getImgMeetView((ImgMeet) meet);
            }
        }
    }

    public void updateMeetList(List<Meet> _meetList) {
        // Keeps the caller's list itself, so a later addMeetList adds into that same list.
        meetList = _meetList;
    }

    public void addMeetList(List<Meet> _meetList) {
        meetList.addAll(_meetList);
    }

    public BaseDelegate getDelegate() {
        return baseDelegate;
    }

    public void setDelegate(BaseDelegate delegate) {
        baseDelegate = delegate;
        meetView.setDelegate(delegate);
    }
}
