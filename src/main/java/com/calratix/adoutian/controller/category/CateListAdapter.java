/*
 * Backs a list of categories, building rows through one shared CateCell and refilling recycled
 * rows in place. Pages are replaced with updateCateList or appended with addCateList, and favor
 * state is changed by category id.
 */
package com.calratix.adoutian.controller.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.view.cate.CateCell;

import java.util.ArrayList;
import java.util.List;

public class CateListAdapter extends BaseAdapter {
    private Context context;
    private CateCell cateCell;
    private List<Cate> cateList = new ArrayList<>();
    public CateListAdapter(Context context) {
        this.context = context;
        cateCell = new CateCell(context);
    }

    @Override
    public int getCount() {
        return cateList.size();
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
        Cate cate = cateList.get(position);
        // A null convertView means there is no row to recycle, so the cell makes a new view;
        // otherwise the cell rewrites the recycled view for this category.
        if(convertView == null){
            return cateCell.getView(cate);
        }else{
            cateCell.updateView(convertView, cate);
            return convertView;
        }
    }

    public void updateCateList(List<Cate> cateList) {
        this.cateList = cateList;
    }

    /**
     * Appends into whatever list was last passed to updateCateList, so that list is changed too;
     * the caller notifies.
     */
    public void addCateList(List<Cate> cateList) {
        this.cateList.addAll(cateList);
    }

    private BaseDelegate delegate;

    public BaseDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BaseDelegate delegate) {
        this.delegate = delegate;
        cateCell.setDelegate(delegate);
    }

    /**
     * Stops at the first category whose id matches; with no match nothing changes, but the list
     * still redraws.
     */
    public void updateCateFavorInfo(String cateId, boolean isFavor) {
        for (Cate cate : cateList) {
            if(cate.getCateId().equals(cateId)){
                cate.setFavor(isFavor);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
