/*
 * Feeds the square list. Row 0 is a banner of recommended cates, row 1 is a banner of recommended
 * doulists, and each later row shows up to three meets. The fragment pushes data in through the
 * update and add methods and then calls notifyDataSetChanged, and getView reads whatever lists are
 * current. Banner clicks come back through bannerClick, which routes by banner type to the
 * delegate.
 */
package com.calratix.adoutian.controller.square;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.delegate.BannerDelegate;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.BannerData;
import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.model.Doulist;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.view.base.BannerScrollView;
import com.calratix.adoutian.view.base.MeetSmallView;

import java.util.ArrayList;
import java.util.List;

public class SquareAdapter extends BaseAdapter implements BannerDelegate {
    private List<Meet> meetList = new ArrayList<>();
    private List<Cate> cateList = new ArrayList<>();
    private List<Doulist> doulistList = new ArrayList<>();
    private Context context;
    private BaseDelegate delegate;
    /**
     * All three helpers are built once in the constructor and shared by every row that getView
     * produces.
     */
    private BannerScrollView rcmCateView;
    private BannerScrollView rcmDoulistView;
    private MeetSmallView meetSmallView;

    public SquareAdapter(Context context, BaseDelegate delegate) {
        this.delegate = delegate;
        this.context = context;
        rcmCateView = new BannerScrollView(context, this, "精彩豆地");
        rcmDoulistView = new BannerScrollView(context, this, "有趣豆列");
        meetSmallView = new MeetSmallView(context, delegate);
    }

    /**
     * With 7 meets, ceil(7 / 3.0) is 3, so getCount returns 5; an empty meet list still gives the
     * two banner rows.
     */
    @Override
    public int getCount() {
        // Two banner rows, then one row per three meets
        return (int) Math.ceil(meetList.size() / 3.0) + 2;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The three types match getViewTypeCount, so the ListView only hands back a recycled
     * convertView to a row of the same type, which getView relies on for meet rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Banner rows ignore convertView and rebuild their banner data from the current list on
        // every call.
        if (type == 0) {
            return rcmCateView.getView(this.buildBannerDatas(cateList));
        } else if (type == 1) {
            return rcmDoulistView.getView(this.buildDoulistBannerDatas(doulistList));
        } else {
            // A null convertView means there is no recycled meet row, so a new one is built;
            // otherwise the recycled row is refilled with this row's meets.
            if (convertView == null) {
                return meetSmallView.getSmallMeetView(getMeetSubList(position,meetList));
            } else {
                meetSmallView.updateMeetList(convertView, getMeetSubList(position,meetList));
                return convertView;
            }
        }
    }

    /**
     * Row pos holds the three meets from (pos - 2) * 3 because the first two rows are banners, so
     * row 3 holds meets 3 to 5. The end is clamped to the list size, and the result is a view
     * backed by meetList, not a copy.
     */
    private List<Meet> getMeetSubList(int pos, List<Meet> ml) {

        List<Meet> rl = new ArrayList<>();
        // With 7 meets, row 4 starts at 6 and its end of 9 is past the last index 6, so it gets
        // only meet 6.
        if (3 * (pos - 1) > ml.size() - 1) {
            return meetList.subList((pos - 2) * 3, ml.size());
        }
        return meetList.subList((pos - 2) * 3, 3 * (pos - 1));
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the banner to
     * redraw.
     */
    public void updateCateList(List<Cate> list) {
        this.cateList = list;
    }

    public void updateDoulistList(List<Doulist> list) {
        this.doulistList = list;
    }

    /**
     * Appends to the current list, which after updateMeetList is the very list the caller passed
     * in.
     */
    public void addMeetList(List<Meet> list) {
        this.meetList.addAll(list);
    }

    public void updateMeetList(List<Meet> list) {
        this.meetList = list;
    }

    private List<BannerData> buildBannerDatas(List<Cate> cl) {
        List<BannerData> bl = new ArrayList<>();
        for (Cate cate : cl) {
            BannerData bannerData = new BannerData();
            bannerData.setBannerId(cate.getCateId());
            // Type 1 marks a cate banner, which bannerClick sends to jumpToCate.
            bannerData.setBannerType(1);
            bannerData.setText(cate.getName());
            bannerData.setImgUrl(cate.getLastImg());
            bl.add(bannerData);
        }
        return bl;
    }

    private List<BannerData> buildDoulistBannerDatas(List<Doulist> dl) {
        List<BannerData> bl = new ArrayList<>();
        for (Doulist doulist : dl) {
            BannerData bannerData = new BannerData();
            bannerData.setBannerId(doulist.getDouId());
            // Type 2 marks a doulist banner; bannerClick sends every type other than 1 to
            // jumpToDoulist.
            bannerData.setBannerType(2);
            bannerData.setText(doulist.getName());
            bannerData.setImgUrl(doulist.getLastImg());
            bl.add(bannerData);
        }
        return bl;
    }

    @Override
    public void bannerClick(BannerData bannerData) {
        if (bannerData.getBannerType() == 1) {
            delegate.jumpToCate(bannerData.getBannerId());
        } else {
            delegate.jumpToDoulist(bannerData.getBannerId());
        }
    }
}
