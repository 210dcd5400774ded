/*
 * Shows one user's footprints on a map, together with a sentence giving how many places they
 * visited and about how far they travelled. The user id and name come from the launching intent,
 * and DataStorageCenter decides whether that user is the signed-in one, which chooses the wording
 * of the title and the sentence. Two independent GET requests follow: one for the count and
 * distance, one for the list of locations. Each OkHttp callback parses the body on its background
 * thread and then moves to the UI thread with runOnUiThread before touching views. Failed requests
 * and malformed replies change nothing on screen.
 */
package com.calratix.adoutian.controller.foot;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.controller.base.BaseAcitivity;
import com.calratix.adoutian.delegate.MapDelegate;
import com.calratix.adoutian.model.SimpleLocation;
import com.calratix.adoutian.model.SuggestPOI;
import com.calratix.adoutian.model.dto.TypeConverator;
import com.calratix.adoutian.view.base.BaseMapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserFootActivity extends BaseAcitivity  implements MapDelegate {

    /**
     * Falls back to 0 when the intent carries no "userId".
     */
    private long userId;
    private String userName;
    private TextView footInfoView;
    private TextView showLineBtn;
    private BaseMapView mapView;

    private boolean isMySelf = false;
    /**
     * Starts false, so the first tap on showLineBtn calls showLine.
     */
    private boolean isShowLine = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Loading Info
        Intent intent = getIntent();
        userId = intent.getLongExtra("userId",0);
        userName = intent.getStringExtra("userName");

        DataStorageCenter storage = DataStorageCenter.getInstance();
        isMySelf = storage.isMySelf(userId);

        //Init Layout
        LayoutInflater inflater =LayoutInflater.from(this);
        View rv = inflater.inflate(R.layout.user_foot_layout, null);
        setContentView(rv);

        TextView backBtn = (TextView) rv.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });

        TextView footTitle = (TextView) rv.findViewById(R.id.userFootTitle);
        if(isMySelf){
            footTitle.setText("我的足迹");
        }else{
            // A missing "userName" extra gives the text "null" in front of the suffix, from Java
            // string concatenation.
            footTitle.setText(userName+"的足迹");
        }

        //初始化地图
        // The shared layout stacks the newer footprint map over this one; hiding it lets this
        // map show and take the taps.
        rv.findViewById(R.id.mapView).setVisibility(View.GONE);
        mapView = (BaseMapView) rv.findViewById(R.id.footMap);
        mapView.onCreate(savedInstanceState);
        mapView.initMap();
        mapView.setDelegate(this);

        //初始化显示区域
        footInfoView = (TextView) rv.findViewById(R.id.footInfo);
        showLineBtn = (TextView) rv.findViewById(R.id.showLineBtn);
        showLineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShowLine();
            }
        });

        //Load Info
        loadFootInfo();
        //Load UserLocations
        loadUserLocations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    private void loadFootTip(){
        String url = "https://api.example/api/v1/foot/tip";
        HttpClient.get(url, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject jsonObj;
                try {
                    // Reads the whole body on the OkHttp thread. Views are touched only inside the
                    // runOnUiThread block below, because Android allows view changes only on the
                    // main thread.
                    jsonObj = JSON.parseObject(response.body().string());
                } catch (RuntimeException e) {
                    // A body that is not JSON is dropped like a failed request.
                    return;
                }
                UserFootActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleFootTipResponse(jsonObj);
                    }
                });
            }
        });
    }

    private void loadFootInfo(){
        String url = "https://api.example/api/v1/user/distance";
        Map<String,Object> params = new HashMap<>();
        // The id is sent as the "uid" query parameter; the same is done in loadUserLocations.
        params.put("uid", this.userId);
        HttpClient.get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject jsonObj;
                try {
                    jsonObj = JSON.parseObject(response.body().string());
                } catch (RuntimeException e) {
                    // A body that is not JSON is dropped like a failed request.
                    return;
                }
                UserFootActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleInfoResponse(jsonObj);
                    }
                });
            }
        });
    }

    private void handleInfoResponse(JSONObject jsonObject){
        try{
            JSONObject data = jsonObject.getJSONObject("data");
            // getInteger returns a boxed Integer. If "count" or "distance" is missing, unboxing
            // throws NullPointerException, the catch swallows it, and the old text stays.
            int count = data.getInteger("count");
            int distance = data.getInteger("distance");
            footInfoView.setText(genFootInfoStr(count, distance));
        }catch (Exception e){
        }
    }

    private void handleFootTipResponse(JSONObject jsonObject){
        try{
            JSONObject data = jsonObject.getJSONObject("data");
            String tip = data.getString("tip");
        }catch (Exception e){
        }
    }

    private String genFootInfoStr(int count, int distance){
        if(isMySelf){
            // Integer division truncates to whole kilometres: a distance of 2500 gives 2, and
            // anything under 1000 gives 0.
            return "在豆田，我已经走过"+count+"个地方，约"+distance/1000+"公里";
        }else{
            return "在豆田，"+userName+"已经走过"+count+"个地方，约"+distance/1000+"公里";
        }
    }

    private void loadUserLocations(){
        String url = "https://api.example/api/v1/user/location";
        Map<String,Object> params = new HashMap<>();
        params.put("uid", this.userId);
        HttpClient.get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject jsonObj;
                try {
                    jsonObj = JSON.parseObject(response.body().string());
                } catch (RuntimeException e) {
                    // A body that is not JSON is dropped like a failed request.
                    return;
                }
                UserFootActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleUserLocationResponse(jsonObj);
                    }
                });
            }
        });
    }

    private void handleUserLocationResponse(JSONObject jsonObject){
        try{
            List<SimpleLocation> locationList = new ArrayList<>();

            JSONArray data = jsonObject.getJSONArray("data");
            int length = data.size();
            for(int i = 0; i < length; i++) {
                // Any element that fails to convert ends the whole method in the catch before
                // addLocations runs, so no locations are shown at all.
                locationList.add(TypeConverator.initSimpleLocationFromJsonObject(data.getJSONObject(i)));
            }
            mapView.addLocations(locationList);

        }catch (Exception e){
        }
    }

    private void doShowLine(){
        if(isShowLine){
            mapView.hideLine();
            showLineBtn.setText("显示轨迹");
        }else{
            mapView.showLine();
            showLineBtn.setText("隐藏轨迹");
        }
        // Flipped after the call, so the flag always matches what the map was last told to do.
        isShowLine = !isShowLine;
    }

    @Override
    public void mapClick(LatLng latLng) {

    }

    @Override
    public void suggestClick(SuggestPOI suggestPOI) {

    }
}
