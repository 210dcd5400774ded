/*
 * Shows one meet full screen: onCreate takes the meet id from the intent extra "meetId", each
 * onStart builds a fresh FullMeetView and fetches the meet, and the parsed meet is kept in a field
 * and turned into the content view on the UI thread. The view calls back into this activity as its
 * delegate, and likeMeet updates the kept meet and redraws it once the like request succeeds.
 */
package com.calratix.adoutian.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.controller.base.BaseActivity;
import com.calratix.adoutian.delegate.DelegateSuccess;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.model.dto.TypeConverator;
import com.calratix.adoutian.view.meet.FullMeetView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FullMeetActivity extends BaseActivity {
    private FullMeetView fullMeetView;
    private Meet meet;
    private String meetId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent  = getIntent();
        // Null when the extra is missing; HttpClient.get then drops the null meet_id and sends the
        // request without an id.
        meetId = intent.getStringExtra("meetId");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Built on every onStart, so returning to the screen fetches the meet again and replaces
        // the whole content view.
        fullMeetView = new FullMeetView(this, this);
        fullMeetView.setDelegate(this);

        loadMeetInfo();
    }

    private void loadMeetInfo() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("meet_id", meetId);
        HttpClient.get("https://doutian.example/api/v2/meet", params, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls this off the main thread, so only parsing happens here and the view
                // work is posted to the UI thread. A body that is not JSON shows nothing.
                JSONObject jsonObj;
                try {
                    jsonObj = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    return;
                }

                FullMeetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleMeetResponse(jsonObj);
                    }
                });
            }
        });
    }


    /**
     * Expects the feed form {"meet": {...}, "cate": {...}}; any exception while parsing or
     * building the view is only logged, and the previous content stays on screen.
     */
    private void handleMeetResponse(JSONObject response) {
        try {
            Meet meet = TypeConverator.initMeetFromJsonObject(response);
            FullMeetActivity.this.meet = meet;

            View view = fullMeetView.getView(meet);

            setContentView(view);
        } catch (Exception e) {
            Log.e("TAG", "handleMeetResponse error: ", e);
        }
    }

    /**
     * The request is left to BaseActivity.likeMeet; only on success is the kept meet changed, so
     * this relies on handleMeetResponse having set the meet field first.
     */
    @Override
    public void likeMeet(String meetId, final boolean isLiked, final DelegateSuccess success) {
        super.likeMeet(meetId, isLiked, new DelegateSuccess() {
            @Override
            public void success() {
                FullMeetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isLiked is the state before the tap, e.g. liked with 5 likes becomes
                        // unliked with 4, and unliked with 5 becomes liked with 6.
                        FullMeetActivity.this.meet.setLiked(!isLiked);
                        int count = FullMeetActivity.this.meet.getLikedCount();
                        FullMeetActivity.this.meet.setLikedCount(isLiked?count-1:count+1);
                        FullMeetActivity.this.fullMeetView.updateMeetView(meet);
                    }
                });
            }
        });
    }
}
