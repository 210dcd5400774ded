package com.calratix.adoutian.model;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

/**
 * One footprint point: where a meet was made. The marker shows img when it is not empty and text
 * otherwise. count is the size of the cluster the point stands for and is set by the map views.
 */
public class SimpleLocation {
    private String locationId;
    private double lat;
    private double lng;
    private String meetId;
    private String img;
    private String text;
    private int count;

    /**
     * A null input returns null, and any parse exception is logged and returns null. A missing lat
     * or lng becomes 0.
     */
    public static SimpleLocation initFromJSON(JSONObject jsonObject){
        if(jsonObject == null) return null;
        try {
            SimpleLocation location = new SimpleLocation();
            location.setLocationId(jsonObject.getString("id"));
            location.setLat(jsonObject.getDoubleValue("lat"));
            location.setLng(jsonObject.getDoubleValue("lng"));
            location.setMeetId(jsonObject.getString("meetId"));
            location.setImg(jsonObject.getString("img"));
            location.setText(jsonObject.getString("text"));
            return location;
        }catch (Exception e){
            Log.e("TAG", "location initFromJSON error: ", e);
        }
        return null;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getMeetId() {
        return meetId;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
