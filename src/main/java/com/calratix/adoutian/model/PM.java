/*
 * Holds one private message between two users, parsed from fastjson data: id, text, creation time
 * string, sender and recipient.
 */
package com.calratix.adoutian.model;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class PM {
    private String pmId;
    private String content;
    private String humanTime;
    private User fromUser;
    private User toUser;

    /**
     * Reads the time from "create_time" and builds the two users through
     * User.initUserFromJsonObject from "from_user" and "to_user". A null argument gives null. Any
     * exception is logged under tag "TAG" and also gives null, so an error partway drops the
     * object built so far instead of returning it half filled.
     */
    public static PM initPMFromJsonObject(JSONObject jsonObject ){
        if(jsonObject == null) return null;
        try{
            PM pm = new PM();
            pm.setContent(jsonObject.getString("content"));
            pm.setPmId(jsonObject.getString("id"));
            pm.setHumanTime(jsonObject.getString("create_time"));
            pm.setFromUser(User.initUserFromJsonObject(jsonObject.getJSONObject("from_user")));
            pm.setToUser(User.initUserFromJsonObject(jsonObject.getJSONObject("to_user")));
            return pm;
        }catch (Exception e){
            Log.e("TAG", "initPMFromJsonObject error: ", e);
        }
        return null;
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

    public String getHumanTime() {
        return humanTime;
    }

    public void setHumanTime(String humanTime) {
        this.humanTime = humanTime;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public User getToUser() {
        return toUser;
    }

    public void setToUser(User toUser) {
        this.toUser = toUser;
    }
}
