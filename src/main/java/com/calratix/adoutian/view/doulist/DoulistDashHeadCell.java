/*
 * Builds the header of a doulist page and lets the user like or unlike the list with an optimistic
 * update. getView inflates doulist_head_cell; fills the description, meet count, owner avatar and
 * name, and like count; keeps the like count text and like icon in fields; and stores the Doulist
 * as the icon's tag. A tap on the icon runs doLikeDoulist, which flips the icon, count and model
 * at once and then posts the change; a failed request reverts them. The fields point at the views
 * from the most recent getView call.
 */
package com.calratix.adoutian.view.doulist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.calratix.adoutian.R;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.lib.IconService;
import com.calratix.adoutian.model.Doulist;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DoulistDashHeadCell {
    private Context context;
    private TextView likeCountView;
    private ImageView likeIcon;
    private TextView statView;
    /**
     * True while a like request is pending; set in doLikeDoulist and cleared by either callback.
     */
    private boolean doLike = false;

    public View getView(Doulist model) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View actView = layoutInflater.inflate(R.layout.doulist_head_cell, null);
        // With no model the layout is returned unfilled, no click listener is attached and the
        // like fields are left as they were.
        if (model == null) {
            return actView;
        }

        TextView doulistDesc = (TextView) actView.findViewById(R.id.doulistDesc);
        doulistDesc.setText(model.getDesc());

        this.statView = (TextView) actView.findViewById(R.id.doulistStat);
        this.statView.setText(String.format("包含%s个豆苗", model.getMeetCount()));

        ImageView authorIcon = (ImageView) actView.findViewById(R.id.authorIcon);
        Glide
            .with(this.context)
            .load(model.getOwner().getAvatar())
                .transform(new CircleCrop())
                .into(authorIcon);

        TextView authorName = (TextView) actView.findViewById(R.id.authorName);
        authorName.setText(model.getOwner().getUserName() + "创建");

        this.likeCountView = (TextView) actView.findViewById(R.id.likeDesc);
        this.likeCountView.setText(String.format("%s人喜欢", model.getLikeCount()));

        this.likeIcon = (ImageView) actView.findViewById(R.id.likeIcon);
        if (model.isLike()) {
            this.likeIcon.setImageDrawable(IconService.getLikedIcon(this.context, 20));
        } else {
            this.likeIcon.setImageDrawable(IconService.getLikeIcon(this.context, 20));
        }
        // The icon's tag carries the model, so doLikeDoulist can read it and change it.
        this.likeIcon.setTag(model);
        this.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLikeDoulist(v);
            }
        });

        return actView;
    }

    private void doLikeDoulist(View v) {
        // Ignores taps while a request is pending, so each accepted tap sends one request.
        if (this.doLike) return;
        this.doLike = true;

        Doulist doulist = (Doulist) v.getTag();
        int likeCount = doulist.getLikeCount();
        boolean isLike = doulist.isLike();

        // Example: a liked list with 5 likes becomes unliked with 4; an unliked list with 5 likes
        // becomes liked with 6.
        if (isLike) {
            likeCount--;
            ((ImageView) v).setImageDrawable(IconService.getLikeIcon(this.context, 20));
        } else {
            likeCount++;
            ((ImageView) v).setImageDrawable(IconService.getLikedIcon(this.context, 20));
        }
        this.likeCountView.setText(String.format("%s人喜欢", likeCount));
        doulist.setLike(!isLike);
        doulist.setLikeCount(likeCount);
        Map<String, Object> params = new HashMap<>();
        // type is 0 when this tap unliked the list and 1 when it liked it, based on the state
        // before the tap.
        if (isLike) {
            params.put("type", 0);
        } else {
            params.put("type", 1);
        }
        params.put("listId", doulist.getDouId());

        HttpClient.post("https://service.example/api/v1/doulist/like", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The server never recorded the change, so the icon, the count and the model go
                // back, on the UI thread. Cleared on both failure and response so the button never
                // stays blocked.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        doulist.setLike(isLike);
                        // Undoes the optimistic step: an unlike that went from 5 to 4 adds one
                        // back to reach 5, and a like that went from 5 to 6 subtracts one.
                        doulist.setLikeCount(doulist.getLikeCount() + (isLike ? 1 : -1));
                        ((ImageView) v).setImageDrawable(isLike ? IconService.getLikedIcon(context, 20) : IconService.getLikeIcon(context, 20));
                        likeCountView.setText(String.format("%s人喜欢", doulist.getLikeCount()));
                        doLike = false;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any response, whatever its status, ends the pending state and keeps the
                // optimistic change.
                doLike = false;
            }
        });
    }

    public DoulistDashHeadCell(Context context) {
        this.context = context;
    }
}
