/*
 * Backs the category picker's list: it holds the categories, builds each row through one shared
 * CateChoiceCell and flags the row whose id equals the id given at construction.
 */
package com.calratix.adoutian.controller.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.controller.cate.CateChoiceDelegate;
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
     * convertView is not reused; each call asks the cell for a view. For example, with current id
     * "a" the row whose id is "a" gets isChoiced true and every other row false.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cate cate = cateList.get(position);
        boolean isChoiced = false;
        if(cate.getCateId().equals(currCateId)){
            isChoiced = true;
        }
        return choiceCell.getView(cate, isChoiced);
    }

    /**
     * Replaces the list reference without notifying; the caller calls notifyDataSetChanged
     * afterwards.
     */
    public void updateCateList(List<Cate> cateList) {
        this.cateList = cateList;
    }

    public CateChoiceDelegate getDelegate() {
        return delegate;
    }

    /**
     * Hands the delegate to the shared cell as well as keeping it here.
     */
    public void setDelegate(CateChoiceDelegate delegate) {
        this.delegate = delegate;
        choiceCell.setDelegate(delegate);
    }
}
