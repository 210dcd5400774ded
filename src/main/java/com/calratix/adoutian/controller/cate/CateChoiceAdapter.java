/*
 * Backs the category choice list with a list of Cate that the activity replaces as a whole, so
 * callers must call notifyDataSetChanged after updateCateList. A single CateChoiceCell builds
 * every row.
 */
package com.calratix.adoutian.controller.cate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.view.cate.CateChoiceCell;

import java.util.ArrayList;
import java.util.List;

public class CateChoiceAdapter extends BaseAdapter {

    private List<Cate> cateList = new ArrayList<>();
    private CateChoiceCell choiceCell;
    private String currCateId;
    private CateChoiceDelegate delegate;

    public CateChoiceAdapter(Context context, String currCateId) {
        this.choiceCell = new CateChoiceCell(context);
        this.currCateId = currCateId;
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

    /**
     * convertView is ignored, and each row view is requested from choiceCell. The selected flag is
     * true only for the row whose id equals currCateId.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        Cate cate = cateList.get(position);
        boolean selected = cate.getCateId().equals(currCateId);

        return choiceCell.getView(cate, selected);
    }

    public void updateCateList(List<Cate> cateList) {
        this.cateList = cateList;
    }

    public CateChoiceDelegate getDelegate() {
        return delegate;
    }

    /**
     * Also hands the delegate to the cell so that row taps reach it. Setting it again replaces it
     * in both places.
     */
    public void setDelegate(CateChoiceDelegate delegate) {
        this.delegate = delegate;
        choiceCell.setDelegate(delegate);
    }
}
