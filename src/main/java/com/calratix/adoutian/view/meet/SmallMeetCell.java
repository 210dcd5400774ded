/*
 * Shows a square thumbnail cell for a meet: blog meets show their text on a grey background, image
 * meets show the first image with a count badge, and the location and video icons follow the meet.
 * updateByMeet binds a meet and makes a click open it through the BaseDelegate, while showText
 * turns the cell into a bold text label that ignores clicks. Each of the four constructors
 * inflates the layout into this cell and caches its children once.
 */
package com.calratix.adoutian.view.meet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calratix.adoutian.R;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.lib.IconService;
import com.calratix.adoutian.model.BlogMeet;
import com.calratix.adoutian.model.ImgMeet;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.utils.BaseUtils;

public class SmallMeetCell extends RelativeLayout implements View.OnClickListener{

    private Context context;
    private LayoutInflater layoutInflater;

    private TextView textView;
    private ImageView imgView;
    private ImageView playIcon;
    private TextView imgCount;
    private ImageView locationIcon;

    /**
     * Set by showText and cleared by updateByMeet; while true, clicks do nothing.
     */
    private boolean onlyText;

    private Meet meet;

    private BaseDelegate delegate;

    public void setDelegate(BaseDelegate delegate) {
        this.delegate = delegate;
    }

    public SmallMeetCell(Context context) {
        super(context);
        initViews(context);
    }

    public SmallMeetCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SmallMeetCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public SmallMeetCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context){
        // Inflating with this cell as root attaches the layout's children to it and returns the
        // cell itself, so the click listener below covers the whole cell.
        View container = inflate(context, R.layout.small_meet_cell, this);

        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        textView = container.findViewById(R.id.meetText);
        imgView = container.findViewById(R.id.meetImg);
        playIcon = container.findViewById(R.id.playIcon);
        // Icon drawables are set once here; later binds only toggle visibility.
        playIcon.setImageDrawable(IconService.getPlayIcon(context, 20));
        imgCount = container.findViewById(R.id.imgCount);
        locationIcon = container.findViewById(R.id.locationIcon);
        locationIcon.setImageDrawable(IconService.getLocationIcon(context, 20));
        container.setOnClickListener(this);
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden parts take no space; updateByMeet later resets
     * the typeface and background for blogs but not the size or colour set here.
     */
    public void showText(String text){
        onlyText = true;
        locationIcon.setVisibility(GONE);
        playIcon.setVisibility(GONE);
        imgView.setVisibility(GONE);
        imgCount.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        textView.setText(text);
        textView.setTextSize(16);
        textView.setTextColor(Color.rgb(0,0,0));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setBackgroundColor(Color.rgb(255,255,255));
    }

    public void updateByMeet(Meet meet){
        onlyText = false;
        this.meet = meet;
        if(meet.hasLocation()){
            locationIcon.setVisibility(VISIBLE);
        }
        else{
            locationIcon.setVisibility(INVISIBLE);
        }
        if(meet.isVideo()){
            playIcon.setVisibility(VISIBLE);
        }
        else{
            playIcon.setVisibility(INVISIBLE);
        }
        // The blog branch runs after the video check and hides the play icon again, so it only
        // shows for image meets.
        if(meet.isBlog()){
            BlogMeet blogMeet = (BlogMeet) meet;
            imgCount.setVisibility(INVISIBLE);
            playIcon.setVisibility(INVISIBLE);
            imgView.setVisibility(INVISIBLE);
            textView.setVisibility(VISIBLE);
            textView.setText(blogMeet.getContent());
            textView.setTypeface(Typeface.DEFAULT);
            textView.setBackgroundColor(Color.rgb(230,230,230));

        }
        else{
            ImgMeet imgMeet = (ImgMeet) meet;
            textView.setVisibility(INVISIBLE);
            imgView.setVisibility(VISIBLE);
            // The badge shows the total image count, e.g. three images read "3"; a single image
            // hides it.
            if(imgMeet.getImgs().size() > 1){
                imgCount.setVisibility(VISIBLE);
                imgCount.setText(String.valueOf(imgMeet.getImgs().size()));
            }
            else{
                imgCount.setVisibility(INVISIBLE);
            }

            // The meet must have at least one image; only the first is loaded.
            String imgUrl = BaseUtils.getImgUrl(imgMeet.getImgs().get(0).getImgUrl());
            Glide
                    .with(context)
                    .load(imgUrl)
                    .into(imgView);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the spec, then children are measured with width × width exactly, so
        // super.onMeasure settles the cell as a square: 360 wide gives 360 tall.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0,heightMeasureSpec);
        setMeasuredDimension(width, height);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Square cell: use the width for both dimensions
        int childMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(childMeasureSpec, childMeasureSpec);
    }

    @Override
    public void onClick(View view) {
        if(onlyText){
            return;
        }

        // Requires setDelegate and updateByMeet to have run before any click on a cell not in text
        // mode.
        delegate.jumpToMeet(meet.getMeetId());
    }
}
