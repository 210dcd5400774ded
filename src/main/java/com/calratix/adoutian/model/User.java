/*
 * Holds a user's id, name and avatar. initUserFromJsonObject parses them through the converter,
 * and views read them back through the getters.
 */
package com.calratix.adoutian.model;

import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.model.dto.TypeConverator;

public class User {
    /**
     * userId is a primitive long, so a user whose id was never set reads as 0 rather than null.
     */
    private long userId;
    private String userName;
    private String avatar;

    /**
     * Reads user_id, user_name and user_avatar. Any failure, a null input included, yields null.
     */
    public static User initUserFromJsonObject(JSONObject jsonObject){
        return TypeConverator.initUserFromJsonObject(jsonObject);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
