/*
 * Converts fastjson objects into model objects: a Cate, a LocationDetail or a UserStat. Each
 * method builds a new object and fills it key by key. On an exception it logs under tag "TAG" and
 * returns null. The Cate conversion also asks DataStorageCenter whether the owner id belongs to
 * the current user.
 */
package com.calratix.adoutian.model;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.config.DataStorageCenter;

public class TypeConvertor{

    /**
     * Unlike the other two methods, there is no null check first: a null argument throws on the
     * first getString, is caught, and gives null.
     */
    public static Cate initCateFromJsonObject(JSONObject jsonObject){
        try {
            Cate cate = new Cate();
            cate.setDesc(jsonObject.getString("desc"));
            cate.setName(jsonObject.getString("name"));
            cate.setCateId(jsonObject.getString("id"));
            cate.setLastImg(jsonObject.getString("last_img"));
            // Runs only when "owner_id" is present. Its value is unboxed to long, so a JSON null
            // there throws, and the whole method returns null. isMine takes DataStorageCenter's
            // isMySelf result for that id.
            if(jsonObject.containsKey("owner_id")){
                long owner_id = jsonObject.getLong("owner_id");
                cate.setOwnerId(owner_id);
                cate.setMine(DataStorageCenter.getInstance().isMySelf(owner_id));
            }
            cate.setType(jsonObject.getString("type"));
            if(jsonObject.containsKey("default")) {

                try {
                    boolean isDefault = jsonObject.getBoolean("default");
                    cate.setIsDefault(isDefault ? 1:0);
                }catch (Exception e){
                    // not a boolean: isDefault stays unchanged
                }
            }
            if(jsonObject.getJSONObject("owner") != null){
                cate.setOwner(User.initUserFromJsonObject(jsonObject.getJSONObject("owner")));
            }
            // These reads have their own catch, so a bad value does not lose the category. If
            // "favor_count" can't be read, meet_count and favor are skipped and keep their
            // defaults, yet cate is still returned.
            try{
                cate.setFavorCount(jsonObject.getIntValue("favor_count"));
                cate.setMeetCount(jsonObject.getIntValue("meet_count"));
                cate.setFavor(jsonObject.getBooleanValue("favor"));
            }catch (Exception e){
                Log.e("TAG", "get favor error", e);
            }
            return cate;
        }catch (Exception e){
            Log.e("TAG", "initCateFromJsonObject error: ", e);
        }
        return null;
    }

    /**
     * Reads ten keys into a new LocationDetail; a null argument returns null at once.
     */
    public static LocationDetail initLocationFromJsonObject(JSONObject jsonObject ){
        if(jsonObject == null) return null;
        try {
            LocationDetail locationDetail = new LocationDetail();
            locationDetail.setAddress(jsonObject.getString("address"));
            locationDetail.setLat(jsonObject.getDouble("lat"));
            locationDetail.setLng(jsonObject.getDouble("lng"));
            locationDetail.setProvince(jsonObject.getString("province"));
            locationDetail.setCity(jsonObject.getString("city"));
            locationDetail.setDistrict(jsonObject.getString("district"));
            locationDetail.setStreetName(jsonObject.getString("streetName"));
            locationDetail.setStreetNum(jsonObject.getString("streetNum"));
            locationDetail.setRemark(jsonObject.getString("remark"));
            locationDetail.setDate(jsonObject.getString("date"));
            return locationDetail;
        }catch (Exception e){
            Log.e("TAG", "initLocationFromJsonObject error: ", e);
        }
        return null;
    }

    /**
     * Uses getInteger, which gives null for a missing key. Unboxing that into UserStat's int
     * setters throws, so a missing cateCount, footCount or meetCount makes this return null.
     * UserStat.initUserStatFromJsonObject uses getIntValue and gives 0 instead.
     */
    public static UserStat initUserStatFromJsonObject(JSONObject jsonObject ) {
        if(jsonObject == null) return null;
        try{
            UserStat userStat = new UserStat();
            userStat.setCateCount(jsonObject.getInteger("cateCount"));
            userStat.setFootCount(jsonObject.getInteger("footCount"));
            userStat.setMeetCount(jsonObject.getInteger("meetCount"));
            userStat.setUserAvatar(jsonObject.getString("avatar"));
            userStat.setUserName(jsonObject.getString("name"));
            if(jsonObject.containsKey("isFavor")) {
                try{
                    userStat.setIsFavor(jsonObject.getInteger("isFavor"));
                }catch (Exception e){
                    boolean favorBool = jsonObject.getBoolean("isFavor");
                    userStat.setIsFavor(favorBool?1:0);
                }
            }
            return userStat;
        }catch (Exception e){
            Log.e("TAG", "initUserStatFromJsonObject error: ", e);
        }
        return null;
    }

}
