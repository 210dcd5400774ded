/*
 * Lets the user pick a place on a map and returns it to the calling screen as JSON. The first
 * successful location fix, a tap on the map and a tapped search suggestion each write a latitude
 * and longitude into currLocation, then start an asynchronous reverse-geocode query. Its callback
 * fills in the address fields, updates the label and draws a marker. Pressing Enter in the search
 * box requests input tips, which fill the suggestion list. The create button returns currLocation
 * with result code 0, and back returns -1 with an empty intent.
 */
package com.calratix.adoutian.controller.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.calratix.adoutian.R;
import com.calratix.adoutian.delegate.MapDelegate;
import com.calratix.adoutian.model.LocationDetail;
import com.calratix.adoutian.model.SuggestPOI;
import com.calratix.adoutian.view.base.BaseMapView;

import java.util.ArrayList;
import java.util.List;

public class MapChoiceActivity extends BaseAcitivity  implements MapDelegate, GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener {

    private BaseMapView mapView;
    private TextView locationText;
    private GeocodeSearch geocodeSearch;
    /**
     * The one LocationDetail that every path writes into. The latitude and longitude change as
     * soon as a point is chosen, but the address fields change only when a reverse geocode
     * succeeds, so for a while the coordinates can be newer than the address.
     */
    private LocationDetail currLocation;
    private AMapLocationClient mlocationClient;

    /**
     * Set after the first successful location fix so later fixes never override a point the user
     * has chosen; a fix that reports an error leaves it unset.
     */
    private boolean isShowCurrLocation;
    private EditText searchInput;
    private ListView suggestListView;
    private SuggestAdapter suggestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater =LayoutInflater.from(this);
        // Inflated with no parent, so the layout is attached to the window only by setContentView
        // below.
        View rv = inflater.inflate(R.layout.map_choice_layout, null);
        setContentView(rv);

        TextView backBtn = (TextView) rv.findViewById(R.id.backBtn);
        TextView createBtn = (TextView) rv.findViewById(R.id.createBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLocation();
            }
        });
        //初始化地图
        mapView = (BaseMapView) rv.findViewById(R.id.choiceMap);
        mapView.onCreate(savedInstanceState);
        mapView.initMapForChoice();
        mapView.setDelegate(this);
        //设置显示地址
        locationText = (TextView) rv.findViewById(R.id.locationText);
        //初始化反向地址查询对象
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        //初始化地址对象
        currLocation = new LocationDetail();
        //定位
        mlocationClient= new AMapLocationClient(this);
        mlocationClient.setLocationListener(this);
        // Fixes arrive in onLocationChanged, and the client keeps running until onDestroy.
        mlocationClient.startLocation();
        //搜索
        searchInput = (EditText) rv.findViewById(R.id.searchInput);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Searches only when a real Enter key event arrives; an editor action with no
                // KeyEvent returns false, which leaves default handling in place.
                if ((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // search By EditText Text
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });

        suggestListView = (ListView) rv.findViewById(R.id.suggestListView);
        // Hidden until doSearch has results, and hidden again once a suggestion is picked.
        suggestListView.setVisibility(View.INVISIBLE);
        suggestAdapter = new SuggestAdapter(this);
        // With this activity as delegate, tapping a row calls suggestClick.
        suggestAdapter.setDelegate(this);
        suggestListView.setAdapter(suggestAdapter);


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        // Stops the location client so no more fixes reach this finished activity.
        mlocationClient.onDestroy();
    }

    //返回选择的地址
    private void saveLocation(){
        Intent data = new Intent();
        // Serialised with fastjson under the key "location"; if no fix or tap happened, the fields
        // hold whatever a new LocationDetail starts with.
        data.putExtra("location", JSON.toJSONString(currLocation));
        // Code 0 here and -1 in doBack are what let the caller tell a chosen place from a cancel.
        setResult(0, data);
        finish();
        overridePendingTransition(R.anim.slide_out_right, 0);
    }

    @Override
    public void doBack(){
        Intent data = new Intent();
        setResult(-1, data);
        finish();
        overridePendingTransition(R.anim.slide_out_right, 0);
    }


    @Override
    public void mapClick(LatLng point) {
        LatLonPoint latLonPoint = new LatLonPoint(point.latitude, point.longitude);
        currLocation.setLat(point.latitude);
        currLocation.setLng(point.longitude);
        // AMap's reverse-geocode query: search within 1000 metres of the point, with the
        // coordinates taken as AMap's own system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000, GeocodeSearch.AMAP);
        // Asynchronous; the answer arrives in onRegeocodeSearched, where the marker is drawn.
        geocodeSearch.getFromLocationAsyn(query);
    }


    @Override
    public void suggestClick(SuggestPOI poi) {
        searchInput.setText("");
        suggestListView.setVisibility(View.INVISIBLE);

        // Goes through mapClick so a suggestion gets the same coordinate write and reverse geocode
        // as a tap at that point.
        mapClick(new LatLng(poi.getLat(), poi.getLng()));
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is AMap's success code. On any other code the label and marker stay as they were,
        // even though mapClick already replaced the coordinates.
        if (rCode == 1000) {
            RegeocodeAddress addressObj = result.getRegeocodeAddress();

            currLocation.setAddress(addressObj.getFormatAddress());
            currLocation.setCity(addressObj.getCity());
            currLocation.setProvince(addressObj.getProvince());
            currLocation.setDistrict(addressObj.getDistrict());
            currLocation.setStreetName(addressObj.getStreetNumber().getStreet());
            currLocation.setStreetNum(addressObj.getStreetNumber().getNumber());
            currLocation.setRemark(addressObj.getBuilding());

            locationText.setText("当前位置："+currLocation.getAddress());

            //画出地址
            mapView.showMarker(new LatLng(currLocation.getLat(), currLocation.getLng()));
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        //do nothing
    }


    /**
     * 定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Mirrors mapClick but calls the geocoder directly rather than going through mapClick.
        if(!isShowCurrLocation && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS){
            isShowCurrLocation = true;
            currLocation.setLat(aMapLocation.getLatitude());
            currLocation.setLng(aMapLocation.getLongitude());
            LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    private void doSearch(){
        String text = searchInput.getText().toString();
        // The box text is sent unchanged, with no city given to the query.
        InputtipsQuery inputQuery = new InputtipsQuery(text, null);
        Inputtips inputTips = new Inputtips(this, inputQuery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> tipList, int rCode) {
                // 1000 is AMap's success code; a failed search leaves the suggestions as they were.
                if (rCode != 1000) {
                    return;
                }
                List<SuggestPOI> poiList = new ArrayList<>();
                for(Tip t : tipList){
                    // A tip without a point (a category or a transit line) is no place to pick.
                    if (t.getPoint() == null) {
                        continue;
                    }
                    SuggestPOI poi = new SuggestPOI();
                    poi.setName(t.getName());
                    poi.setDistrict(t.getDistrict());
                    poi.setLat(t.getPoint().getLatitude());
                    poi.setLng(t.getPoint().getLongitude());
                    poiList.add(poi);
                }
                // Replaces the adapter's list with this result, so earlier suggestions do not pile
                // up.
                suggestAdapter.updatePOIList(poiList);
                suggestAdapter.notifyDataSetChanged();
                suggestListView.setVisibility(View.VISIBLE);
            }
        });
        inputTips.requestInputtipsAsyn();
    }
}
