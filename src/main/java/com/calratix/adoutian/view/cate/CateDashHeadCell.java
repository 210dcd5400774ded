/*
 * Builds the header of a cate page: the description, the counts, the owner's avatar cropped to a
 * circle, the owner's name and a favor toggle button. A tap changes the favor state on the Cate
 * and on the screen at once, then posts to the favor or unfavor endpoint. A request that fails
 * puts the earlier state back. The doFavor flag is shared by all taps and ignores taps until the
 * request ends. statView holds the stats view from the latest getView call, so the toggle updates
 * that view.
 */
package com.calratix.adoutian.view.cate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.calratix.adoutian.R;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.Cate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CateDashHeadCell {

    private Context context;
    private TextView statView;
    /**
     * True from a tap until its request finishes, in either way.
     */
    private boolean doFavor = false;

    public CateDashHeadCell(Context context) {
        this.context = context;
    }

    public View getView(Cate cate) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.cate_dash_head_cell, null);
        // A null cate returns the bare layout, with no fields filled in and no button listener.
        // statView is then left as it was.
        if (cate == null) return view;

        TextView desc = (TextView) view.findViewById(R.id.cateDesc);
        desc.setText(cate.getDesc());

        statView = (TextView) view.findViewById(R.id.cateStat);
        statView.setText(String.format("%s个豆苗，被收藏%s次", cate.getMeetCount(), cate.getFavorCount()));

        ImageView icon = (ImageView) view.findViewById(R.id.authorIcon);
        Glide.with(context)
                .load(cate.getOwner().getAvatar())
                .transform(new CircleCrop())
                .into(icon);

        TextView authorName = (TextView) view.findViewById(R.id.authorName);
        authorName.setText(cate.getOwner().getUserName()+"创建");

        TextView favorBtn = (TextView) view.findViewById(R.id.favorBtn);
        if (cate.isFavor()) {
            favorBtn.setText("取消收藏");
            favorBtn.setBackgroundResource(R.drawable.cate_unfavor_btn_bg);
        } else {
            favorBtn.setText("收藏");
            favorBtn.setBackgroundResource(R.drawable.cate_favor_btn_bg);
        }
        // The button carries the Cate, and doFavorCate reads it back from the clicked view.
        favorBtn.setTag(cate);
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFavorCate(v);
            }
        });

        return view;
    }

    private void doFavorCate(View v) {
        // A tap made while a request is still running has no effect.
        if (doFavor) return;
        doFavor = true;

        Cate cate = (Cate) v.getTag();
        TextView favorView = (TextView) v;
        // For example, a favored cate with count 5 drops to 4 and its button offers "收藏". An
        // unfavored cate with count 5 rises to 6.
        int favorCount = cate.getFavorCount();
        boolean favor = cate.isFavor();
        if (favor) { // unfavor
            favorCount--;
            favorView.setText("收藏");
            favorView.setBackgroundResource(R.drawable.cate_favor_btn_bg);
        } else { // favor
            favorCount++;
            favorView.setText("取消收藏");
            favorView.setBackgroundResource(R.drawable.cate_unfavor_btn_bg);
        }
        statView.setText(String.format("%s个豆苗，被收藏%s次", cate.getMeetCount(), favorCount));

        // Local state flips before the request, so the screen shows the new state whatever the
        // server replies; only a request that fails to reach it turns it back.
        cate.setFavor(!favor);
        cate.setFavorCount(favorCount);

        String api = "https://app.example/user/favor";
        // A cate that is favored now is being unfavored, so it goes to the unfavor endpoint.
        if (favor) api = "https://app.example/user/unfavor";
        Map<String, Object> params = new HashMap<>();
        params.put("type","CATE");
        params.put("target_id", cate.getCateId());

        HttpClient.post(api, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The server never recorded the change, so the button, the stats and the cate go
                // back, on the UI thread, where clearing the flag re-enables the button.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        cate.setFavor(favor);
                        // This adds back the step taken at the tap. For example, unfavoring moved
                        // the count from 5 to 4, and adding 1 restores 5.
                        cate.setFavorCount(cate.getFavorCount() + (favor ? 1 : -1));
                        favorView.setText(favor ? "取消收藏" : "收藏");
                        favorView.setBackgroundResource(favor ? R.drawable.cate_unfavor_btn_bg : R.drawable.cate_favor_btn_bg);
                        statView.setText(String.format("%s个豆苗，被收藏%s次", cate.getMeetCount(), cate.getFavorCount()));
                        doFavor = false;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any response, whatever its status, clears the flag, and the body is not read.
                // Only a failed request undoes the change.
                doFavor = false;
            }
        });

    }
}
