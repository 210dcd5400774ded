/*
 * Lets the user pick a place on an AMap map and returns it to the caller as a LocationDetail.
 * Given a "location" extra, it shows that address and a marker; without one, it locates the device
 * once. A device fix and a map tap both go through regeoCodeSearch, which stores the coordinates
 * and starts an asynchronous reverse-geocode. onRegeocodeSearched then fills the address fields,
 * the label and the marker. The MapView's lifecycle calls are forwarded from the activity's own,
 * and the create and back buttons end the screen with a result.
 */
package com.calratix.adoutian.controller.location;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.qiniu.android.utils.LogUtil;
import com.calratix.adoutian.R;
import com.calratix.adoutian.model.LocationDetail;
import com.calratix.adoutian.utils.BaseUtils;

public class MapChoiceLocationActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener {
    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private TextView currentLocationView;
    private GeocodeSearch geocodeSearch;
    /**
     * The one location object that every lookup edits in place and the create button hands back.
     * When an extra was passed, it is the object read from the intent.
     */
    private LocationDetail currLocation;
    /**
     * True when no location was passed in. It decides whether the device is located at start and
     * whether an initial address and marker are shown.
     */
    private boolean firstInit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        LocationDetail passedLocation = (LocationDetail) intent.getParcelableExtra("location");

        if (passedLocation == null) {
            firstInit = true;
            currLocation = new LocationDetail();
        } else {
            firstInit = false;
            currLocation = passedLocation;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.map_choice_location_layout, null);

        mapView = (MapView) view.findViewById(R.id.mapView);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);

        // If GeocodeSearch cannot be created, the error is only logged and the field stays null.
        // regeoCodeSearch then returns at once, so taps and location fixes change nothing.
        try {
            //reGeoCode 收集
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {
            LogUtil.e("GeocodeSearch init error:", e.getMessage());
        }

        //地图初始化
        aMap = mapView.getMap();

        if (firstInit) {
            //默认显示当前位置并定位
            MyLocationStyle myLocationStyle;
            myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
            // 定位一次，且将视角移动到地图中心点
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
            aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
            aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        }

        //地图UI设置
        uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        //地图监听
        aMap.addOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                locationChange(location);
            }
        });

        // A tap moves the chosen coordinates to that point at once; the address follows when the
        // lookup returns.
        aMap.addOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                regeoCodeSearch(latLng.latitude, latLng.longitude);
            }
        });

        TextView createBtn = (TextView) view.findViewById(R.id.createBtn);
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createBtnClick();
            }
        });

        TextView backBtn = (TextView) view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelClick();
            }
        });

        currentLocationView = (TextView) view.findViewById(R.id.currLocation);
        setContentView(view);

        // With a passed location no lookup runs at start, so its stored address and coordinates
        // are shown as given.
        if (!firstInit) {
            currentLocationView.setText("当前位置：" + currLocation.getAddress());
            addMapMarkers(currLocation);
        }
    }

    /**
     * Turns a device fix into the same lookup a map tap starts.
     */
    private void locationChange(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        regeoCodeSearch(lat, lng);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mapView.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mapView.onResume();
    }

    /**
     * 创建按钮事件
     **/
    private void createBtnClick() {
        Intent intent = new Intent();
        intent.putExtra("location", currLocation);
        // Result code 1001, with the location under "location", tells the caller a place was
        // chosen; cancel uses -100 with no extras.
        setResult(1001, intent);
        finish();
        // Called after finish so the slide-out animation applies to this exit.
        overridePendingTransition(R.anim.slide_out_right, 0);
    }

    /**
     * 放弃按钮事件
     **/
    private void cancelClick() {
        Intent intent = new Intent();
        setResult(-100, intent);
        finish();
        overridePendingTransition(R.anim.slide_out_right, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        //解析result获取地址描述信息
        // 1000 is AMap's success code; on any other code the result may be null.
        if (rCode != 1000 || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }

        // Every field comes from the same address result and overwrites what the passed location
        // held; lat and lng were already set by regeoCodeSearch.
        currLocation.setAddress(regeocodeResult.getRegeocodeAddress().getFormatAddress());
        currLocation.setCity(regeocodeResult.getRegeocodeAddress().getCity());
        currLocation.setProvince(regeocodeResult.getRegeocodeAddress().getProvince());
        currLocation.setDistrict(regeocodeResult.getRegeocodeAddress().getDistrict());
        currLocation.setStreetNum(regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber());
        currLocation.setStreetName(regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet());
        currLocation.setRemark(regeocodeResult.getRegeocodeAddress().getBuilding());
        currLocation.setCityCode(regeocodeResult.getRegeocodeAddress().getCityCode());
        currLocation.setDate(BaseUtils.getDate());

        currentLocationView.setText("当前位置：" + currLocation.getAddress());
        // Redrawn here rather than on tap, so the marker's title carries the new address.
        addMapMarkers(currLocation);
    }

    private void addMapMarkers(LocationDetail locationDetail) {
        // clear removes the previous marker before the new one is added.
        aMap.clear();
        LatLng latLng = new LatLng(locationDetail.getLat(), locationDetail.getLng());
        aMap.addMarker(new MarkerOptions().position(latLng).title(locationDetail.getAddress()));

        // 调整当前定位
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16);
        aMap.animateCamera(cameraUpdate);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        geocodeResult.getGeocodeAddressList();
    }

    /**
     * 响应逆地理编码
     */
    private void regeoCodeSearch(Double lat, Double lng) {
        // Null only when construction failed in onCreate.
        if (geocodeSearch == null) {
            return;
        }

        // The coordinates are stored before the lookup, so if it fails, currLocation keeps the new
        // point with the previous address.
        currLocation.setLat(lat);
        currLocation.setLng(lng);

        LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
        // Reverse-geocodes with a search radius of 10000 in AMap's own coordinate system; the
        // answer arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10000, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }
}
