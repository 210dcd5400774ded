/*
 * Holds one list entry read from fastjson data: name, id, description, meet count, last image and
 * owner. initDoulistFromJSONObject fills most fields. It never reads likeCount or isLike, so those
 * stay 0 and false until a setter is called.
 */
package com.calratix.adoutian.model;

import com.alibaba.fastjson.JSONObject;

public class Doulist {
    private String name;
    private String douId;
    private String desc;
    private int meetCount;
    private String lastImg;
    private User owner;
    private int likeCount;
    private boolean isLike;

    /**
     * Any exception, including the one thrown for a null jsonObject, makes this return null rather
     * than a partly built object. Missing text keys leave the field null, and a missing meetCount
     * gives 0.
     */
    public static Doulist initDoulistFromJSONObject(JSONObject jsonObject){
        try{
            Doulist doulist = new Doulist();
            doulist.setDouId(jsonObject.getString("id"));
            doulist.setDesc(jsonObject.getString("desc"));
            doulist.setName(jsonObject.getString("name"));
            doulist.setLastImg(jsonObject.getString("lastImg"));
            doulist.setMeetCount(jsonObject.getIntValue("meetCount"));
            // The owner is parsed only when the key holds an object; otherwise it stays null.
            if(jsonObject.getJSONObject("owner") != null){
                doulist.setOwner(User.initUserFromJsonObject(jsonObject.getJSONObject("owner")));
            }
            return doulist;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Wraps the stored name in hash marks: "film" becomes "#film#", and a null name gives
     * "#null#".
     */
    public String getName() {
        return "#"+name+"#";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastImg() {
        return lastImg;
    }

    public void setLastImg(String lastImg) {
        this.lastImg = lastImg;
    }

    public String getDouId() {
        return douId;
    }

    public void setDouId(String douId) {
        this.douId = douId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getMeetCount() {
        return meetCount;
    }

    public void setMeetCount(int meetCount) {
        this.meetCount = meetCount;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }
}
