/*
 * Shows one meet full screen. getView inflates full_meet_layout, wires the back button to the
 * delegate and places the body built by a MeetView inside a scroll view, expanding the full text
 * for blog meets. The MeetView shares this class's delegate, and the body it built last is kept in
 * actView, so updateMeetView refreshes that body in place and must come after getView. onClick
 * reads the TagHolder on the tapped view and maps each tag constant to one delegate action.
 */
package com.calratix.adoutian.view.meet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.view.base.TagHolder;

public class FullMeetView implements View.OnClickListener {
    private Context context;
    private BaseDelegate delegate;
    private MeetView meetView;
    private LayoutInflater layoutInflater;
    /**
     * The body from the last getView call, not the full-screen root that getView returns;
     * updateMeetView writes into it.
     */
    private View actView;

    public BaseDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BaseDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View tapView) {
        // Views sent here must carry a TagHolder as their plain tag: its tag picks the action and
        // its meet supplies the ids.
        TagHolder holder = (TagHolder) tapView.getTag();
        Meet meet = holder.meet;
        // Only the report action uses this ownership check.
        boolean isMeetOwner = DataStorageCenter.getInstance().isMySelf(meet.getAuthor().getUserId());
        if (holder.tag == TagConstants.CATE_TAG) { // jumpToCateList
            delegate.jumpToCate(meet.getCate().getCateId());
        } else if (holder.tag == TagConstants.LIKE_TAG) { // likeMeet
            // Passes the meet id with its current liked state; the third argument is null.
            delegate.likeMeet(meet.getMeetId(), meet.isLiked(), null);
        } else if (holder.tag == TagConstants.SHARE_TAG) { // jumpToShare
            delegate.jumpToShare(meet);
        } else if (holder.tag == TagConstants.REPORT_TAG) { // jumpToReport
            delegate.jumpToReport(meet.getMeetId(), isMeetOwner);
        } else if (holder.tag == TagConstants.COMMENT_TAG) { // jumpToComment
            delegate.jumpToComment(meet.getMeetId());
        } else if (holder.tag == TagConstants.AVATAR_TAG) { // jumpToAuthor
            delegate.jumpToUser(meet.getAuthor().getUserId());
        } else if (holder.tag == TagConstants.BACK_TAG) { // doBack
            delegate.doBack();
        } else if (holder.tag == TagConstants.IMG_POP_TAG) { // get origin images
            // An image tap opens the video viewer for a video meet and the image viewer for any
            // other meet.
            if (meet.isVideo()) {
                delegate.jumpToVideoPop(meet);
            } else {
                delegate.jumpToImgPop(meet);
            }
        }
    }

    public FullMeetView(Context context, BaseDelegate delegate) {
        this.context = context;
        this.delegate = delegate;

        this.layoutInflater = LayoutInflater.from(this.context);
        this.meetView = new MeetView(this.context);
        // A later setDelegate changes only this class's delegate; the MeetView keeps the one given
        // here.
        this.meetView.setDelegate(this.delegate);
    }

    public View getView(Meet meet) {
        View actView = this.layoutInflater.inflate(R.layout.full_meet_layout, null);

        TextView backBtn = (TextView) actView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.doBack();
            }
        });
        ScrollView body = actView.findViewById(R.id.scrollBody);

        this.actView = this.meetView.getView(meet);
        body.addView(this.actView);
        if (meet.isBlog()) {
            this.meetView.showFullTextContent();
        }
        return actView;
    }

    public void updateMeetView(Meet meet) {
        this.meetView.updateMeetView(this.actView, meet);
        if (meet.isBlog()) {
            this.meetView.showFullTextContent();
        }
    }
}
