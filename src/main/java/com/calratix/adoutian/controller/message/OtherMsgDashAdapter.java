/*
 * Feeds the other-message ListView from a list of UserMsg and draws rows with one shared MsgCell.
 * It builds a fresh row when the ListView offers no recycled view, and otherwise refills the
 * recycled row with the new item. Replacing or appending to the list does not redraw, so callers
 * call notifyDataSetChanged afterwards; updateMsgReaded redraws by itself.
 */
package com.calratix.adoutian.controller.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.model.UserMsg;
import com.calratix.adoutian.view.msg.MsgCell;

import java.util.ArrayList;
import java.util.List;

public class OtherMsgDashAdapter extends BaseAdapter {

    /**
     * Starts empty, so the count is 0 before the first load.
     */
    private List<UserMsg> msgList = new ArrayList<>();
    private MsgDelegate delegate;
    private MsgCell msgCell;

    public OtherMsgDashAdapter(Context context) {
        super();
        this.msgCell = new MsgCell(context);
    }

    @Override
    public int getCount() {
        return this.msgList.size();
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
        if (this.msgList.isEmpty()) return null;
        UserMsg userMsg = this.msgList.get(position);
        if (convertView == null) {
            return this.msgCell.getMsgCellView(userMsg);
        } else {
            //将数据填充到到view中，然后返回
            this.msgCell.updateView(convertView, userMsg);
            return convertView;
        }
    }

    public List<UserMsg> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<UserMsg> msgList) {
        this.msgList = msgList;
    }

    /**
     * Keeps the caller's list itself, so a later addUserMsgList appends into that list.
     */
    public void updateUserMsgList(List<UserMsg> msgList) {
        this.msgList = msgList;
    }

    public void addUserMsgList(List<UserMsg> msgList) {
        this.msgList.addAll(msgList);
    }

    public MsgDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(MsgDelegate delegate) {
        this.delegate = delegate;
        // The cell gets the delegate too, since row taps are wired there.
        this.msgCell.setDelegate(delegate);
    }

    /**
     * Marks only the first item with a matching msgId, and redraws even when none matches.
     */
    public void updateMsgReaded(String msgId, boolean readed) {
        for (UserMsg userMsg: this.msgList) {
            if (userMsg.getMsgId().equals(msgId)) {
                userMsg.setReaded(readed);
                break;
            }
        }
        this.notifyDataSetChanged();
    }
}
