/*
 * Holds the newest message of a conversation as parsed from fastjson data: its id, text, time
 * string and the other user. The parser never sets unreadCount, so it stays 0 unless
 * setUnreadCount is called.
 */
package com.calratix.adoutian.model;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class LastPM {
    private String pmId;
    private String content;
    private String humanTime;
    private User withUser;
    private int unreadCount;

    /**
     * The text is read from the nested "pm" object, so a missing "pm" throws inside the try, is
     * logged, and the method returns null. The time string comes from "update_time".
     */
    public static LastPM initLastPmFromJsonObject(JSONObject jsonObject){
        if(jsonObject == null) return null;
        try {
            LastPM lastPM = new LastPM();
            lastPM.setContent(jsonObject.getJSONObject("pm").getString("content"));
            lastPM.setPmId(jsonObject.getString("id"));
            lastPM.setWithUser(User.initUserFromJsonObject(jsonObject.getJSONObject("with_user")));
            lastPM.setHumanTime(jsonObject.getString("update_time"));
            return lastPM;
        }catch (Exception e){
            Log.e("TAG", "initLastPmFromJsonObject error: ", e);
        }
        return null;
    }

    public User getWithUser() {
        return withUser;
    }

    public void setWithUser(User withUser) {
        this.withUser = withUser;
    }

    public String getHumanTime() {
        return humanTime;
    }

    public void setHumanTime(String humanTime) {
        this.humanTime = humanTime;
    }

    public String getPmId() {
        return pmId;
    }

    public void setPmId(String pmId) {
        this.pmId = pmId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
