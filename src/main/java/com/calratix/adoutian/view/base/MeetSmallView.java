/*
 * Builds a row of up to three meet thumbnails from the first three meets of a list, left to right,
 * and hands a tap on one to the delegate's jumpToMeet with that meet's id. getSmallMeetView
 * inflates a new row and keeps its six slot views in a ViewHolder set as the row's tag.
 * updateMeetList refills a row that getSmallMeetView made by reading that holder back, so it
 * cannot take any other view.
 */
package com.calratix.adoutian.view.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calratix.adoutian.R;
import com.calratix.adoutian.utils.BaseUtils;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.BlogMeet;
import com.calratix.adoutian.model.ImgMeet;
import com.calratix.adoutian.model.Meet;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MeetSmallView implements View.OnClickListener {

    private Context context;
    private BaseDelegate delegate;
    private LayoutInflater layoutInflater;
    /**
     * Screen width in pixels, read once at construction; each image slot is a third of it.
     */
    private int width;
    private List<Meet> meetList = new ArrayList<>();

    public MeetSmallView(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        width = BaseUtils.getWinWidth();
    }

    public MeetSmallView(Context context, BaseDelegate delegate) {
        this(context);
        this.delegate = delegate;
    }

    public BaseDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BaseDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // Every slot view carries its meet id as its tag, set in update, so one listener serves
        // all six; the delegate must be set before any tap.
        String meetId = (String) v.getTag();
        delegate.jumpToMeet(meetId);
    }

    /**
     * The list must hold at least one meet, because the left slot always reads the first; a slot
     * without a meet is hidden.
     */
    public View updateMeetList(View view, List<Meet> meetList) {
        this.meetList = meetList;
        update(view, meetList, null, true);
        return view;
    }

    public View getSmallMeetView(List<Meet> meetList) {
        this.meetList = meetList;
        // An empty list gives no row at all, so the caller gets null and must handle it.
        if (meetList.isEmpty()) {
            return null;
        }

        View view = layoutInflater.inflate(R.layout.small_meet, null);
        ViewHolder viewHolder = new ViewHolder();
        update(view, meetList, viewHolder, false);
        view.setTag(viewHolder);

        return view;
    }


    /**
     * With isReUsed true the views come from the holder in the row's tag and are only retagged;
     * with false they are looked up, stored in the given holder and get this as their click
     * listener, once per row.
     */
    private void update(View view, List<Meet> meetList, ViewHolder viewHolder, boolean isReUsed) {
        if (isReUsed) {
            viewHolder = (ViewHolder) view.getTag();
        }

        Meet meet;
        TextView leftMeetText;
        ImageView leftMeetImg;
        TextView midMeetText;
        ImageView midMeetImg;
        TextView rightMeetText;
        ImageView rightMeetImg;

        meet = meetList.get(0);
        if (isReUsed) {
            leftMeetText = viewHolder.leftText;
            viewHolder.leftText.setTag(meet.getMeetId());
        } else {
            leftMeetText = (TextView) view.findViewById(R.id.leftMeetText);
            viewHolder.leftText = leftMeetText;
            viewHolder.leftText.setOnClickListener(this);
            viewHolder.leftText.setTag(meet.getMeetId());
        }

        if (isReUsed) {
            leftMeetImg = viewHolder.leftImgView;
            viewHolder.leftImgView.setTag(meet.getMeetId());
        } else {
            leftMeetImg = (ImageView) view.findViewById(R.id.leftMeetImg);
            viewHolder.leftImgView = leftMeetImg;
            viewHolder.leftImgView.setOnClickListener(this);
            viewHolder.leftImgView.setTag(meet.getMeetId());
        }

        // initMeetView sets the visibility of both views again, which undoes a GONE left by an
        // earlier, shorter list.
        initMeetView(meet, leftMeetText, leftMeetImg);


        if (isReUsed) {
            midMeetText = viewHolder.midText;
        } else {
            midMeetText = (TextView) view.findViewById(R.id.midMeetText);
            viewHolder.midText = midMeetText;
            viewHolder.midText.setOnClickListener(this);
        }

        if (isReUsed) {
            midMeetImg = viewHolder.midImgView;
        } else {
            midMeetImg = (ImageView) view.findViewById(R.id.midMeetImg);
            viewHolder.midImgView = midMeetImg;
            viewHolder.midImgView.setOnClickListener(this);
        }

        // The middle slot is only filled when a second meet exists. Otherwise its views are
        // hidden, so a reused row shows and opens nothing there.
        if (meetList.size() > 1) {
            meet = meetList.get(1);
            viewHolder.midText.setTag(meet.getMeetId());
            viewHolder.midImgView.setTag(meet.getMeetId());
            initMeetView(meet, midMeetText, midMeetImg);
        } else {
            midMeetText.setVisibility(View.GONE);
            midMeetImg.setVisibility(View.GONE);
        }

        if (isReUsed) {
            rightMeetText = viewHolder.rightText;
        } else {
            rightMeetText = (TextView) view.findViewById(R.id.rightMeetText);
            viewHolder.rightText = rightMeetText;
            viewHolder.rightText.setOnClickListener(this);
        }

        if (isReUsed) {
            rightMeetImg = viewHolder.rightImgView;
        } else {
            rightMeetImg = (ImageView) view.findViewById(R.id.rightMeetImg);
            viewHolder.rightImgView = rightMeetImg;
            viewHolder.rightImgView.setOnClickListener(this);
        }

        // Same rule as the middle slot, e.g. a list of two meets fills left and mid and hides the
        // right slot.
        if (meetList.size() > 2) {
            meet = meetList.get(2);
            viewHolder.rightText.setTag(meet.getMeetId());
            viewHolder.rightImgView.setTag(meet.getMeetId());
            initMeetView(meet, rightMeetText, rightMeetImg);
        } else {
            rightMeetText.setVisibility(View.GONE);
            rightMeetImg.setVisibility(View.GONE);
        }
    }


    /**
     * A TEXT meet must be a BlogMeet and shows its content; any other type is cast to ImgMeet and
     * shows a centre-cropped square image, e.g. a 1080 px wide screen gives 360, so the URL asks
     * the server for 360 x 360 and Picasso resizes to the same.
     */
    private void initMeetView(Meet meet, TextView meetText, ImageView meetImg) {
        if (meet.getType().equals("TEXT")) {
            BlogMeet blogMeet = (BlogMeet) meet;
            meetImg.setVisibility(View.GONE);
            meetText.setVisibility(View.VISIBLE);
            meetText.setText(blogMeet.getContent());
        } else {
            ImgMeet imgMeet = (ImgMeet) meet;
            meetText.setVisibility(View.GONE);
            meetImg.setVisibility(View.VISIBLE);
            int imgWH = width / 3;
            String imgUrl = BaseUtils.getImgUrl(imgMeet.getImgUrl(), imgWH, imgWH);
            Picasso.with(context).load(imgUrl).resize(imgWH, imgWH).into(meetImg);
        }
    }

    /**
     * Caches the six slot views, so a reused row needs no findViewById and keeps the listeners
     * attached at its first build.
     */
    public static class ViewHolder {
        private TextView leftText;
        private ImageView leftImgView;
        private TextView midText;
        private ImageView midImgView;
        private TextView rightText;
        private ImageView rightImgView;
    }
}
