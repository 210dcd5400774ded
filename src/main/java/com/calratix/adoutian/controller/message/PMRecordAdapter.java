package com.calratix.adoutian.controller.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.model.PM;
import com.calratix.adoutian.view.msg.PMRecordCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a private-message chat, in the order the records arrive. One shared PMRecordCell builds
 * every row.
 */
public class PMRecordAdapter extends BaseAdapter {

    private List<PM> pmList = new ArrayList<>();
    private PMRecordCell pmRecordCell;

    public PMRecordAdapter(Context context) {
        super();
        this.pmRecordCell = new PMRecordCell(context);
    }

    @Override
    public int getCount() {
        return this.pmList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.pmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // PMRecordCell has no refill method and hides one side of each row it builds, so every row
        // is built fresh instead of reusing convertView.
        return this.pmRecordCell.getView(this.pmList.get(position));
    }

    /**
     * Replaces the current list, since each load brings every record of the chat and the send
     * reloads them; call notifyDataSetChanged afterwards.
     */
    public void updatePmList(List<PM> pmList) {
        this.pmList.clear();
        this.pmList.addAll(pmList);
    }
}
