/*
 * Builds and rebinds rows for user messages. getMsgCellView inflates a row, stores a ViewHolder as
 * its tag and fills it, while updateView rebinds an existing row through that tag. Each bind sets
 * the time, a circle-cropped avatar and the content text, which is drawn in a lighter grey once
 * the message is read. It also tags the content view with the message, so a click there reaches
 * the delegate's cellClick. setDelegate must be called before any content is tapped, since onClick
 * calls the delegate directly.
 */
package com.calratix.adoutian.view.msg;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.message.MsgDelegate;
import com.calratix.adoutian.model.UserMsg;
import com.calratix.adoutian.utils.BaseUtils;

public class MsgCell implements View.OnClickListener {

    private Context context;
    private LayoutInflater layoutInflater;
    private MsgDelegate delegate;

    public MsgCell(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public MsgDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(MsgDelegate delegate) {
        this.delegate = delegate;
    }

    public void updateView(View cellView, UserMsg msg) {
        // Works only on rows made by getMsgCellView, because update reads the holder from the
        // row's tag.
        update(cellView, msg, null, true);
    }

    public View getMsgCellView(UserMsg msg) {
        View cellView = layoutInflater.inflate(R.layout.user_msg_layout, null);

        ViewHolder viewHolder = new ViewHolder();
        // The holder is attached before update runs, so later updateView calls can find it.
        cellView.setTag(viewHolder);

        update(cellView, msg, viewHolder, false);

        return cellView;
    }

    /**
     * When isReUsed is true, the view is being reused: the holder comes from its tag, and the
     * argument is ignored. When false, the view is fresh, so viewHolder must be non-null and gets
     * filled here.
     */
    public void update(View cellView, UserMsg msg, ViewHolder viewHolder, boolean isReUsed) {
        if (isReUsed) {
            viewHolder = (ViewHolder) cellView.getTag();
        }

        // The time and avatar views are looked up on every bind; only the content view is cached
        // in the holder.
        TextView createTimeView = cellView.findViewById(R.id.createTime);
        createTimeView.setText(msg.getCreateTime());
        ImageView avatarImgView = cellView.findViewById(R.id.userAvatar);
        // Asks BaseUtils for the avatar URL with 100 and 100 as arguments, then crops the image to
        // a circle.
        Glide.with(context).load(
                BaseUtils.getImgUrl(msg.getFromUser().getAvatar(), 100, 100))
                .transform(new CircleCrop()).into(avatarImgView);

        TextView msgContentView;
        if (isReUsed) {
            msgContentView = viewHolder.contentView;
        } else {
            msgContentView = cellView.findViewById(R.id.msgContent);
            viewHolder.contentView = msgContentView;
        }

        msgContentView.setText(msg.getContent());
        // Read messages use grey 150 and unread ones a darker 60, at full opacity.
        if (msg.getReaded()) {
            msgContentView.setTextColor(Color.argb(255, 150, 150, 150));
        } else {
            msgContentView.setTextColor(Color.argb(255, 60, 60, 60));
        }

        // A new TagHolder on each bind replaces the old tag, so a reused row reports the message
        // it now shows. The value 100 marks a content click.
        TagHolder tagHolder = new TagHolder();
        tagHolder.tag = 100;
        tagHolder.msg = msg;
        viewHolder.contentView.setTag(tagHolder);
        // One MsgCell instance serves as the listener for every row it binds.
        viewHolder.contentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        TagHolder tagHolder = (TagHolder) view.getTag();
        // Only tag 100 is handled; any other value does nothing.
        if (tagHolder.tag == 100) {
            delegate.cellClick(tagHolder.msg);
        }
    }

    public static class ViewHolder {
        TextView contentView;
    }

    public static class TagHolder {
        int tag;
        UserMsg msg;
    }
}
