/*
 * Footprint map screen that loads a user's visited locations for a chosen year and draws them on
 * an AMap map in one of three modes. getView sets up the views and map, then starts the first
 * load. The OkHttp callback parses the JSON and posts it to a Handler created on the constructing
 * thread, where handleFootResp replaces locationDetails and redraws. showMarkerInMap is the single
 * redraw path, used after new data, on integer zoom changes and on each mode switch. In clustered
 * mode, tapping a one-location marker opens that meet, while tapping a group zooms in one level.
 */
package com.calratix.adoutian.view.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.mikepenz.iconics.IconicsDrawable;
import com.calratix.adoutian.R;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.lib.IconService;
import com.calratix.adoutian.model.SimpleLocation;
import com.calratix.adoutian.view.base.YearPickerDelegate;
import com.calratix.adoutian.view.base.YearPickerPopView;
import com.calratix.adoutian.view.location.CountMarkerView;
import com.calratix.adoutian.view.location.MarkerLoadFinishListener;
import com.calratix.adoutian.view.location.PointMarkerView;

import io.github.rupinderjeet.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 用户足迹界面
 */
public class UserFootView implements YearPickerDelegate {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 代理
     */
    private BaseDelegate delegate;

    private TextView yearChoiceBtn;

    /**
     * Handed to mapView.onCreate in getView.
     */
    private Bundle savedInstanceState;

    /**
     * 被选中的年份，非正数表示全部
     */
    private int currYear = 0;

    /**
     * Null until getView runs, as is aMap.
     */
    private MapView mapView;

    private UiSettings uiSettings;

    private AMap aMap;

    private TextView footCountView;

    private TextView distanceView;

    /**
     * Kept in server order and refilled on every successful response; showLines walks it from last
     * to first.
     */
    private List<SimpleLocation> locationDetails = new ArrayList<>();

    private long userId;

    /**
     * Holds the HUD from the most recent showLoading, which is the one hideLoading dismisses.
     */
    private KProgressHUD progressHUD;

    /**
     * 0 shows clustered count markers, 1 shows point markers plus track lines, and 2 shows point
     * markers only.
     */
    private int showLineType = 0;

    private TextView showLineBtn;

    private Handler handler;

    /**
     * Maps each group's first location to the number of locations it absorbed; aggregationLocation
     * rebuilds it.
     */
    private Map<SimpleLocation, Integer> locationCountMap = new HashMap<>();

    /**
     * Integer part of the map zoom. It starts at 4, which is also the initial camera zoom, and
     * selects the clustering radius.
     */
    private int currZoomLevel = 4;

    /**
     * Set while showMarkerInMap is drawing, so a nested call during a redraw returns without doing
     * anything.
     */
    private boolean renewLocation = false;

    public UserFootView(Context context, long userId, BaseDelegate delegate, Bundle savedInstanceState) {
        this.context = context;
        this.userId = userId;
        this.delegate = delegate;
        this.savedInstanceState = savedInstanceState;
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // what 0 carries a parsed response object from loadDataByYear.
                if (msg.what == 0) {
                    handleFootResp((JSONObject) msg.obj);
                }
                return false;
            }
        });
    }

    public View getView() {
        View view = LayoutInflater.from(context).inflate(R.layout.user_foot_layout, null);

        //返回按钮
        TextView backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.doBack();
            }
        });

        //选择年份按钮
        this.yearChoiceBtn = view.findViewById(R.id.yearChoiceBtn);
        this.yearChoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceYear();
            }
        });

        //时间图标
        ImageView timeIconView = view.findViewById(R.id.timeIcon);
        IconicsDrawable timeDrawable = IconService.getClockIcon(context, 24);
        timeIconView.setImageDrawable(timeDrawable);

        //显示轨迹/足迹按钮
        this.showLineBtn = view.findViewById(R.id.lineTypeView);
        this.showLineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLineType();
            }
        });

        //足迹数目
        this.footCountView = view.findViewById(R.id.footCount);

        //用户足迹距离
        this.distanceView = view.findViewById(R.id.distance);

        //地图
        this.mapView = view.findViewById(R.id.mapView);
        // MapView needs onCreate before its map is obtained and used.
        this.mapView.onCreate(this.savedInstanceState);
        this.aMap = mapView.getMap();

        //处理 marker 的点击
        this.aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                handleMarkerClick(marker);
                // Returning false does not consume the event, so the map's default marker handling
                // still runs.
                return false;
            }
        });

        //监听缩放的级别
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The cast truncates, so zoom 6.8 counts as 6. Only crossing an integer level
                // triggers a redraw and re-clustering.
                if ((int) cameraPosition.zoom != currZoomLevel) {
                    currZoomLevel = (int) cameraPosition.zoom;
                    showMarkerInMap();
                }
            }
        });

        //默认地图显示
        LatLng latLng = new LatLng(34.22577, 107.854574);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, currZoomLevel);
        aMap.animateCamera(cameraUpdate);

        //加载足迹数据
        loadDataByYear();

        return view;
    }

    /**
     * 选择年份
     */
    private void choiceYear() {
        new YearPickerPopView(context, this).showView(mapView, currYear);
    }

    /**
     * A non-positive year means all years, shown as the "all" label; either way the data is
     * reloaded.
     */
    @Override
    public void pickYear(int year) {
        this.currYear = year;
        if (year > 0) {
            this.yearChoiceBtn.setText(String.format("%s年", year));
        } else {
            this.yearChoiceBtn.setText("全部");
        }
        //重新加载数据
        loadDataByYear();
    }

    /**
     * 获取对应年份的数据
     */
    private void loadDataByYear() {
        //开始加载动画
        showLoading();

        Map<String, Object> params = new HashMap<>();
        params.put("year", currYear);
        params.put("uid", this.userId);

        // Both callbacks run on an OkHttp thread, not on the thread that owns the views.
        HttpClient.get("https://api.example/api/v2/user/location", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideLoading();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //隐藏加载动画
                hideLoading();

                // The body can be read only once, so it is kept as a string before parsing.
                String resp = response.body().string();
                JSONObject respObj;
                try {
                    respObj = JSON.parseObject(resp);
                } catch (RuntimeException e) {
                    // A body that is not JSON leaves the map as it is, like a failure.
                    return;
                }
                // Map and view updates are posted to the handler instead of being done on this
                // callback thread.
                Message msg = new Message();
                msg.obj = respObj;
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 在地图中展示标记点
     */
    private void showMarkerInMap() {
        if (this.renewLocation) {
            return;
        }
        //正在重新绘制位置信息
        this.renewLocation = true;

        //清除地图上覆盖物
        this.aMap.clear();

        if (this.showLineType == 0) {
            aggregationLocation();
            // Each group becomes a CountMarkerView. The map marker is added in loadFinish, and it
            // carries the group's first location so handleMarkerClick can read its count.
            for (final Map.Entry<SimpleLocation, Integer> entry : this.locationCountMap.entrySet()) {
                CountMarkerView countMarkerView = new CountMarkerView(context);
                countMarkerView.getView(entry.getKey(), entry.getValue(), new MarkerLoadFinishListener() {
                    @Override
                    public void loadFinish(View view) {

                        MarkerOptions markerOptions = new MarkerOptions();
                        // Centers the icon on the coordinate instead of hanging it above it.
                        markerOptions.anchor(0.5f, 0.5f);
                        markerOptions.setFlat(true);
                        markerOptions.position(new LatLng(entry.getKey().getLat(), entry.getKey().getLng()));

                        markerOptions.icon(BitmapDescriptorFactory.fromView(view));

                        Marker marker = aMap.addMarker(markerOptions);
                        marker.setObject(entry.getKey());
                    }
                });
            }

        } else if (this.showLineType == 1) {
            //显示所有点
            this.showAllPointMarker();
            //显示轨迹曲线
            this.showLines();
        } else {
            this.showAllPointMarker();
        }

        //位置信息重新绘制完成
        this.renewLocation = false;
    }

    /**
     * Adds one marker per location, with its location as the marker object. It resets each count
     * to 1 so a tap opens the meet, even if an earlier clustering pass gave that location a larger
     * count.
     */
    private void showAllPointMarker() {
        PointMarkerView pointMarkerView = new PointMarkerView(context);
        for (SimpleLocation location : this.locationDetails) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.setFlat(true);

            markerOptions.position(new LatLng(location.getLat(), location.getLng()));
            markerOptions.icon(BitmapDescriptorFactory.fromView(pointMarkerView.getView()));
            Marker marker = aMap.addMarker(markerOptions);
            marker.setObject(location);
            location.setCount(1);
        }
    }

    /**
     * Draws one geodesic segment between each pair of neighbouring locations, walking from the end
     * of the list backwards. For example, [A, B, C] draws C–B and then B–A. An empty or one-item
     * list draws nothing.
     */
    private void showLines() {
        SimpleLocation startLoc = null;
        for (int i = 0; i < this.locationDetails.size(); i++) {
            if (i == 0) {
                startLoc = this.locationDetails.get(this.locationDetails.size() - 1);
                continue;
            }
            SimpleLocation currLocation = this.locationDetails.get(this.locationDetails.size() - 1 - i);
            PolylineOptions polylineOptions = new PolylineOptions();
            List<LatLng> initLine = new ArrayList<LatLng>();
            initLine.add(new LatLng(startLoc.getLat(), startLoc.getLng()));
            initLine.add(new LatLng(currLocation.getLat(), currLocation.getLng()));
            polylineOptions.geodesic(true);
            polylineOptions.addAll(initLine);

            BitmapDescriptor texture = BitmapDescriptorFactory.fromResource(R.drawable.map_line);
            polylineOptions.setCustomTexture(texture);

            this.aMap.addPolyline(polylineOptions);
            startLoc = currLocation;
        }
    }

    /**
     * Any code other than the string "0" keeps the previous data and map. Otherwise the list is
     * replaced and the map redrawn.
     */
    private void handleFootResp(JSONObject respObj) {
        if (!respObj.getString("code").equals("0")) {
            return;
        }
        this.locationDetails.clear();
        int allDistance = respObj.getJSONObject("data").getIntValue("distance");
        // The distance is divided by 1000 and rounded up, so 12345 is shown as 13.
        this.distanceView.setText(String.valueOf((int) Math.ceil(allDistance / 1000.0)));
        JSONArray locations = respObj.getJSONObject("data").getJSONArray("locations");
        int locationCount = locations.size();
        for (int i = 0; i < locationCount; i++) {
            SimpleLocation location = SimpleLocation.initFromJSON((JSONObject) locations.get(i));
            this.locationDetails.add(location);
        }
        // Shows the raw number of locations, not the number of clustered markers.
        this.footCountView.setText(String.valueOf(locationCount));
        this.showMarkerInMap();
    }

    /**
     * Greedy clustering. Each location not yet claimed starts a group and claims every other
     * unclaimed location within maxDistance of itself, not of the other members. Claims are
     * tracked by location id, so repeated ids count once. For example, at zoom 4 (1,000,000 m): A
     * claims B at 800 km, while C at 1,500 km from A stays its own group even if it is near B.
     * Results depend on list order.
     */
    private void aggregationLocation() {
        this.locationCountMap.clear();
        List<String> drawedLocationIds = new ArrayList<>();

        // The radius is in metres, to match calDistance.
        int maxDistance = getMaxDistance(this.currZoomLevel);
        for (SimpleLocation location : locationDetails) {
            String locId = location.getLocationId();
            if (drawedLocationIds.contains(locId)) {
                continue;
            }
            drawedLocationIds.add(locId);
            int count = 1;
            for (SimpleLocation otherLoc : locationDetails) {
                String otherLocId = otherLoc.getLocationId();
                if (drawedLocationIds.contains(otherLocId)) {
                    continue;
                }
                double distance = calDistance(location.getLat(), location.getLng(), otherLoc.getLat(), otherLoc.getLng());
                if (distance <= maxDistance) {
                    drawedLocationIds.add(otherLocId);
                    count += 1;
                }
            }
            location.setCount(count);
            this.locationCountMap.put(location, count);
        }
    }

    /**
     * Cancellable, so the user can dismiss the HUD before the response arrives.
     */
    private void showLoading() {
        this.progressHUD = KProgressHUD
                .create(context)
                .setLabel("加载中...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideLoading() {
        this.progressHUD.dismiss();
    }

    /**
     * 计算距离，单位（米）
     */
    private double calDistance(double lat1, double lng1, double lat2, double lng2) {
        return AMapUtils.calculateLineDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
    }

    /**
     * 切换显示类型 0-聚合图 1-足迹点与轨迹 2-足迹点
     */
    private void changeLineType() {
        if (this.showLineType == 0) {
            this.showLineBtn.setText("显示足迹");
            this.showLineType = 1;
        } else if (this.showLineType == 1) {
            this.showLineBtn.setText("显示缩略图");
            this.showLineType = 2;
        } else if (this.showLineType == 2) {
            this.showLineType = 0;
            this.showLineBtn.setText("显示轨迹");
        }
        this.showMarkerInMap();
    }

    /**
     * A count of 1 opens the meet via the delegate. Otherwise the camera zooms one level into the
     * group, which fires onCameraChangeFinish and re-clusters with a smaller radius.
     */
    private void handleMarkerClick(Marker marker) {
        SimpleLocation location = (SimpleLocation) marker.getObject();
        if (location.getCount() == 1) {
            delegate.jumpToMeet(location.getMeetId());
        } else {
            LatLng latLng = new LatLng(location.getLat(), location.getLng());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, this.currZoomLevel + 1);
            aMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Maps zoom level to clustering radius in metres, shrinking as the map zooms in. For example,
     * zoom 8 gives 40,000, and 17 or above gives 10.
     */
    private int getMaxDistance(int zoomLevel) {
        if (zoomLevel < 5) {
            return 1000000;
        }
        if (zoomLevel < 7) {
            return 300000;
        }
        if (zoomLevel < 10) {
            return 40000;
        }
        if (zoomLevel < 13) {
            return 4000;
        }
        if (zoomLevel < 15) {
            return 1000;
        }
        if (zoomLevel < 17) {
            return 500;
        }
        return 10;
    }

}
