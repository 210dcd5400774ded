/*
 * Builds a map marker view for a location and hands it over through a callback instead of a return
 * value. getView inflates count_marker_layout and shows the count badge only when more than one
 * location shares the marker. It then shows either the location's image, loaded by Glide at 40dp
 * square with rounded corners, or the location's text. loadFinish receives the view once its
 * content is set: at once for text, and after the image load succeeds or fails for an image.
 */
package com.calratix.adoutian.view.location;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calratix.adoutian.R;
import com.calratix.adoutian.model.SimpleLocation;
import com.calratix.adoutian.utils.DisplayUtils;

public class CountMarkerView {
    private Context context;

    public void getView(SimpleLocation location, int locationCount, MarkerLoadFinishListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View actView = layoutInflater.inflate(R.layout.count_marker_layout, null);

        ImageView markImg = (ImageView) actView.findViewById(R.id.markImg);
        TextView markText = (TextView) actView.findViewById(R.id.markText);
        TextView locationCountView = (TextView) actView.findViewById(R.id.locationCount);
        // A count of 3 shows "3"; a count of 1 or less hides the badge.
        if (locationCount > 1) {
            locationCountView.setText(String.valueOf(locationCount));
        } else {
            locationCountView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(location.getImg())) {
            markText.setVisibility(View.GONE);

            Glide
                .with(this.context)
                .load(location.getImg())
                .transform(new RoundedCorners(10))
                .override(DisplayUtils.dp2px(this.context, 40.0F), DisplayUtils.dp2px(this.context, 40.0F))
                .into(new CustomTarget(
                        DisplayUtils.dp2px(this.context, 40.0F),
                        DisplayUtils.dp2px(this.context, 40.0F)
                ) {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        markImg.setImageDrawable((BitmapDrawable) resource);
                        listener.loadFinish(actView);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) { }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // An image that cannot load gives the text marker instead, so the marker
                        // still shows.
                        markImg.setVisibility(View.GONE);
                        markText.setVisibility(View.VISIBLE);
                        markText.setText(location.getText());
                        listener.loadFinish(actView);
                    }
                });
        } else {
            markImg.setVisibility(View.GONE);
            markText.setText(location.getText());
            listener.loadFinish(actView);
        }
    }

    public CountMarkerView(Context context) {
        this.context = context;
    }
}
