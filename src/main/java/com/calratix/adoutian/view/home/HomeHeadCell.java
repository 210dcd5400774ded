/*
 * Builds the home page header: a clickable card that shows one fixed remote image with rounded
 * corners. A tap on the card calls jumpToFoot on the delegate passed to the constructor.
 */
package com.calratix.adoutian.view.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.calratix.adoutian.R;

public class HomeHeadCell implements View.OnClickListener {
    /**
     * The only image the header shows; nothing in this class changes it.
     */
    private String mapUrl = "https://cdnimg.service.example/IMG_1968.jpg";
    private Context context;
    private HomeHeadDelegate delegate;

    @Override
    public void onClick(View v) {
        this.delegate.jumpToFoot();
    }

    public View getView() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View actView = layoutInflater.inflate(R.layout.home_head_cell, null);

        View contentView = actView.findViewById(R.id.content);
        contentView.setClickable(true);
        // Clips the child image to the view's outline, which by default follows the shape of its
        // background.
        contentView.setClipToOutline(true);

        ImageView imageView = (ImageView) actView.findViewById(R.id.footImgView);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        Glide.with(this.context)
                .load(mapUrl)
                .transform(new RoundedCorners(10))
                .into(imageView);
        contentView.setOnClickListener(this);
        return actView;
    }

    public HomeHeadCell(Context context, HomeHeadDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }
}
