/*
 * Holds the logged-in user's session for the whole app: the user id, name, avatar and cookies are
 * written to and read from the default SharedPreferences, while the three refresh flags and the
 * uuid live only in this object's fields and are lost when the process ends. Callers reach it
 * through getInstance, and HttpClient reads getCookies on each request to set the Cookie header.
 */
package com.calratix.adoutian.config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calratix.adoutian.utils.DouApplication;

public class DataStorageCenter {
    private static DataStorageCenter instance = null;

    private String userName;
    private long userId;
    private String userAvatar;
    private String cookies;
    private String uuid;

    private Boolean userNeedRefresh = false;
    private Boolean homeNeedRefresh = false;
    private Boolean msgNeedRefresh = false;

    public static DataStorageCenter getInstance() {
        if (instance == null) {
            instance = new DataStorageCenter();
        }
        return instance;
    }

    /**
     * commit writes synchronously, so the values are stored before this returns; a later login
     * overwrites all four keys.
     */
    public void saveUserInfo(String username, String userAvatar, long userId, String cookies) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(DouApplication.getContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong("userId", userId);
        edit.putString("username", username);
        edit.putString("userAvatar", userAvatar);
        edit.putString("cookies", cookies);
        edit.commit();
    }

    /**
     * clear removes every key in the default preferences, not only the four user keys, so
     * afterwards getUserId falls back to 0 and isLogin turns false.
     */
    public void clearUserInfo() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(DouApplication.getContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Each getter reads the preferences anew rather than the fields, so a save or clear is seen at
     * once; a missing string comes back empty.
     */
    public String getUserName() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(DouApplication.getContext());
        return pref.getString("username", "");
    }

    public long getUserId() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(DouApplication.getContext());
        return pref.getLong("userId", 0);
    }

    public String getUserAvatar() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(DouApplication.getContext());
        return pref.getString("userAvatar", "");
    }

    public String getCookies() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(DouApplication.getContext());
        return pref.getString("cookies", "");
    }

    public void setCookies(String cookies) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(DouApplication.getContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("cookies", cookies);
        edit.commit();
    }

    public boolean isLogin(){
        return getUserId() > 0;
    }

    /**
     * With no user stored getUserId is 0, so an id of 0 also counts as the current user.
     */
    public boolean isMySelf(long anthorId) {
        return getUserId() == anthorId;
    }

    /**
     * The flags start false and are kept in memory only; logout in SettingsActivity sets all three
     * to true.
     */
    public Boolean getUserNeedRefresh() {
        return userNeedRefresh;
    }

    public void setUserNeedRefresh(Boolean userNeedRefresh) {
        this.userNeedRefresh = userNeedRefresh;
    }

    public Boolean getHomeNeedRefresh() {
        return homeNeedRefresh;
    }

    public void setHomeNeedRefresh(Boolean homeNeedRefresh) {
        this.homeNeedRefresh = homeNeedRefresh;
    }

    public Boolean getMsgNeedRefresh() {
        return msgNeedRefresh;
    }

    public void setMsgNeedRefresh(Boolean msgNeedRefresh) {
        this.msgNeedRefresh = msgNeedRefresh;
    }

    public String getUUid() {
        return uuid;
    }

    public void setUUid(String uuid) {
        this.uuid = uuid;
    }
}
