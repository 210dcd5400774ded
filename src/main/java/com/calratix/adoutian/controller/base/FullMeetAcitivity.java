package com.calratix.adoutian.controller.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.base.http.HttpClient;
import com.calratix.adoutian.delegate.DelegateSuccess;
import com.calratix.adoutian.model.BlogMeet;
import com.calratix.adoutian.model.ImgMeet;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.model.dto.TypeConverator;
import com.calratix.adoutian.view.meet.FullMeetView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Shows one meet, fetched by the "meetId" intent extra, and keeps its like state and count in step
 * with the screen.
 */
public class FullMeetAcitivity extends BaseAcitivity {
    private FullMeetView fullMeetView;
    private Meet meet;
    private View currView;
    private String meetId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent  = getIntent();
        meetId = intent.getStringExtra("meetId");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so coming back to this screen builds a new view and fetches the
        // meet again.
        fullMeetView = new FullMeetView(this);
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
                // work is posted to the UI thread.
                JSONObject jsonObj = JSON.parseObject(response.body().string());

                FullMeetAcitivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleMeetResponse(jsonObj);
                    }
                });
            }
        });
    }


    private void handleMeetResponse(JSONObject response) {
        try {
            Meet meet = TypeConverator.initMeetFromJsonObject(response);
            FullMeetAcitivity.this.meet = meet;

            View view = null;
            // "TEXT" meets are treated as BlogMeet and every other type as ImgMeet; a failed cast
            // is caught and logged below.
            if(meet.getType().equals("TEXT")){
                view = fullMeetView.getBlogMeetView((BlogMeet)meet);
            }else{
                view = fullMeetView.getImgMeetView((ImgMeet) meet);
            }

            // Kept so likeMeet can refresh this same view in place.
            currView = view;

            setContentView(view);
        } catch (Exception e) {
            Log.e("TAG", "handleMeetResponse error: ", e);
        }
    }

    @Override
    public void likeMeet(String meetId, final boolean isLiked, final DelegateSuccess success) {
        super.likeMeet(meetId, isLiked, new DelegateSuccess() {
            @Override
            public void success() {
                FullMeetAcitivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isLiked is the state before the tap, so the flag flips and the count
                        // moves one step, e.g. liked with 5 becomes unliked with 4.
                        FullMeetAcitivity.this.meet.setLiked(!isLiked);
                        int count = FullMeetAcitivity.this.meet.getLikedCount();
                        FullMeetAcitivity.this.meet.setLikedCount(isLiked?count-1:count+1);
                        FullMeetAcitivity.this.fullMeetView.updateMeetView(currView, meet);
                    }
                });
            }
        });
    }
}
