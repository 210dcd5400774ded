package com.calratix.adoutian.controller.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.model.Comment;
import com.calratix.adoutian.view.comment.CommentCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one meet's comments. One shared CommentCell builds every row.
 */
public class CommentAdapter extends BaseAdapter {

    private List<Comment> commentList = new ArrayList<>();
    private CommentCell commentCell;

    public CommentAdapter(Context context) {
        super();
        this.commentCell = new CommentCell(context);
    }

    @Override
    public int getCount() {
        return this.commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: every row is built anew by CommentCell.getView.
        return this.commentCell.getView(this.commentList.get(position));
    }

    /**
     * Keeps the caller's list object itself, and later addCommentList calls append into that same
     * list.
     */
    public void updateCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public void addCommentList(List<Comment> commentList) {
        this.commentList.addAll(commentList);
    }

    /**
     * Forwarded to the cell so that a tapped comment reaches the delegate.
     */
    public void setDelegate(CommentDelegate delegate) {
        this.commentCell.setDelegate(delegate);
    }
}
