/*
 * Builds and refreshes comment rows. getView inflates comment_cell, stores a ViewHolder as the
 * row's plain tag and fills the row through update; updateView refills a row made that way by
 * reading the holder back. update binds the author avatar (loaded by Glide and cropped to a
 * circle), name, floor number, text and time, and attaches a TagHolder that carries the comment. A
 * tap on the row reaches onClick, which reads that TagHolder and passes the comment to the
 * CommentDelegate, so setDelegate must be called before rows can be tapped.
 */
package com.calratix.adoutian.view.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.comment.CommentDelegate;
import com.calratix.adoutian.model.Comment;
import com.calratix.adoutian.utils.BaseUtils;

public class CommentCell implements View.OnClickListener {
    /**
     * Payload kept on the row under the commentContent id; onClick reads back only its comment.
     */
    private class TagHolder {
        int tag;
        Comment comment;
    }

    /**
     * Kept as the row's plain tag and holding the row itself, so update can find the clickable
     * view again from the tag.
     */
    private class ViewHolder {
        View view;
    }

    private Context context;
    private LayoutInflater layoutInflater;
    private CommentDelegate delegate;

    @Override
    public void onClick(View v) {
        // The TagHolder is attached in update() under the commentContent key, so only views that
        // went through update() can be clicked here.
        TagHolder tagHolder = (TagHolder) v.getTag(R.id.commentContent);
        this.delegate.commentClick(tagHolder.comment);
    }

    public CommentDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(CommentDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Works only for rows made by getView, because update reads the ViewHolder from the row's
     * plain tag; any other view gives a failed cast or a null holder.
     */
    public void updateView(View actView, Comment comment) {
        this.update(actView, comment, null, true);
    }

    /**
     * Inflated with no parent, so the root layout parameters of comment_cell take effect only once
     * the caller adds the row to a parent.
     */
    public View getView(Comment comment) {
        View actView = this.layoutInflater.inflate(R.layout.comment_cell, null);
        ViewHolder holder = new ViewHolder();
        actView.setTag(holder);
        this.update(actView, comment, holder, false);
        return actView;
    }

    /**
     * The holder argument is used only when isUpdate is false; with true it is replaced by the one
     * stored on the row.
     */
    public void update(View actView, Comment comment, ViewHolder holder, boolean isUpdate) {
        if (isUpdate) {
            holder = (ViewHolder) actView.getTag();
        } else {
            holder.view = actView;
        }

        holder.view.setOnClickListener(this);
        TagHolder tagHolder = new TagHolder();
        tagHolder.tag = 100;
        tagHolder.comment = comment;
        // Kept under a key, so the row's own tag stays the ViewHolder that updateView reads.
        holder.view.setTag(R.id.commentContent, tagHolder);

        ImageView userAvatar = actView.findViewById(R.id.userAvatar);
        Glide
                .with(this.context)
                .load(BaseUtils.getImgUrl(comment.getAuthor().getAvatar(), 60, 60))
                .transform(new CircleCrop())
                .into(userAvatar);
        TextView userName = (TextView) actView.findViewById(R.id.userName);
        userName.setText(comment.getAuthor().getUserName());
        TextView floorNum = (TextView) actView.findViewById(R.id.floorNum);
        // A floor number of 3 is shown as "#3".
        floorNum.setText("#" + comment.getFloorNum());
        TextView commentContent = (TextView) actView.findViewById(R.id.commentContent);
        commentContent.setText(comment.getContent());
        TextView createTime = (TextView) actView.findViewById(R.id.createTime);
        createTime.setText(comment.getCommentTime());
    }

    public CommentCell(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
    }
}
