package com.calratix.adoutian.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A picked or stored place with its date ("yyyy-MM-dd"). It travels between screens as the
 * Parcelable extra "location" and is posted with a meet as toMap().
 */
public class LocationDetail implements Parcelable {
    private String address;
    private String province;
    private String city;
    private String district;
    private String streetName;
    private String streetNum;
    private String remark;
    private String cityCode;
    private String date;
    private double lat;
    private double lng;

    public LocationDetail() {
    }

    protected LocationDetail(Parcel in) {
        address = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        streetName = in.readString();
        streetNum = in.readString();
        remark = in.readString();
        cityCode = in.readString();
        date = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public static final Creator<LocationDetail> CREATOR = new Creator<LocationDetail>() {
        @Override
        public LocationDetail createFromParcel(Parcel in) {
            return new LocationDetail(in);
        }

        @Override
        public LocationDetail[] newArray(int size) {
            return new LocationDetail[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(streetName);
        dest.writeString(streetNum);
        dest.writeString(remark);
        dest.writeString(cityCode);
        dest.writeString(date);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The "location" param of a new meet, under the keys the location parsers read, plus cityCode.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("address", address);
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("province", province);
        map.put("city", city);
        map.put("district", district);
        map.put("streetName", streetName);
        map.put("streetNum", streetNum);
        map.put("remark", remark);
        map.put("cityCode", cityCode);
        map.put("date", date);
        return map;
    }

    /**
     * A short place name: the city (the province when the city is empty, as for municipalities),
     * the district, then the building, or the street when there is no building. Empty parts are
     * left out; with none at all the full address is returned.
     */
    public String addrToStr() {
        StringBuilder addr = new StringBuilder();
        String[] parts = {TextUtils.isEmpty(city) ? province : city, district,
                TextUtils.isEmpty(remark) ? streetName : remark};
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                addr.append(part);
            }
        }
        return addr.length() > 0 ? addr.toString() : address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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
}
