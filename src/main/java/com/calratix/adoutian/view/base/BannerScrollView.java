package com.calratix.adoutian.view.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calratix.adoutian.R;
import com.calratix.adoutian.delegate.BannerDelegate;
import com.calratix.adoutian.model.BannerData;

import java.util.List;

/**
 * A titled row of banners that scrolls sideways. Each banner shows an image and a text, and a tap
 * hands its data to the delegate.
 */
public class BannerScrollView {

    private Context context;
    private BannerDelegate delegate;
    private View view;
    private LinearLayout bannerView;

    /**
     * The row is inflated once here; getView refills it and returns the same view every time.
     */
    public BannerScrollView(Context context, BannerDelegate delegate, String title) {
        this.context = context;
        this.delegate = delegate;
        view = LayoutInflater.from(context).inflate(R.layout.banner_view, null);
        TextView bannerTitle = view.findViewById(R.id.bannerTitle);
        bannerTitle.setText(title);
        bannerView = view.findViewById(R.id.bannerView);
    }

    /**
     * Replaces the banners with one per item of the list, in list order.
     */
    public View getView(List<BannerData> bannerDatas) {
        bannerView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final BannerData bannerData : bannerDatas) {
            View cell = inflater.inflate(R.layout.banner_cycle, bannerView, false);
            TextView boxText = cell.findViewById(R.id.boxText);
            boxText.setText(bannerData.getText());
            ImageView boxImg = cell.findViewById(R.id.boxImg);
            Glide.with(context).load(bannerData.getImgUrl()).into(boxImg);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.bannerClick(bannerData);
                }
            });
            bannerView.addView(cell);
        }
        return view;
    }
}
