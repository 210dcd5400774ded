/*
 * Holds a user's profile summary: name, avatar, background and per-kind counts, plus a favor flag
 * kept as an int. initUserStatFromJsonObject fills it from fastjson data. userId and msgCount are
 * never read there, so they stay 0 until their setters are called.
 */
package com.calratix.adoutian.model;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class UserStat{

    private int footCount;
    private int cateCount;
    private int meetCount;
    /**
     * The parser stores a boolean "isFavor" value as 1 for true and 0 for false. When the key is
     * missing, it leaves 0.
     */
    private int isFavor;
    private int doulistCount;
    private String userAvatar;
    private String userName;
    private String background;
    private long userId;
    private int msgCount;
    private int bookCount;
    private int movieCount;
    private int vlogCount;
    private int cityCount;

    /**
     * Each count comes from getIntValue, so a missing key gives 0. For example, {"name":"a"}
     * yields userName "a", a null avatar and background, and every count 0. A null argument
     * returns null at once; other exceptions are logged and also give null.
     */
    public static UserStat initUserStatFromJsonObject(JSONObject jsonObject ) {
        if(jsonObject == null) return null;
        try{
            UserStat userStat = new UserStat();
            userStat.setCateCount(jsonObject.getIntValue("cateCount"));
            userStat.setFootCount(jsonObject.getIntValue("footCount"));
            userStat.setMeetCount(jsonObject.getIntValue("meetCount"));
            userStat.setUserAvatar(jsonObject.getString("avatar"));
            userStat.setUserName(jsonObject.getString("name"));
            // This parser also reads background and the doulist, city, vlog, book and movie
            // counts, which TypeConvertor.initUserStatFromJsonObject leaves unset.
            userStat.setBackground(jsonObject.getString("background"));
            userStat.setDoulistCount(jsonObject.getIntValue("doulistCount"));
            userStat.setCityCount(jsonObject.getIntValue("cityCount"));
            userStat.setVlogCount(jsonObject.getIntValue("vlogCount"));
            userStat.setBookCount(jsonObject.getIntValue("bookCount"));
            userStat.setMovieCount(jsonObject.getIntValue("movieCount"));
            // The integer read comes first; if it throws, the value is read again as a boolean. A
            // value that is present but null fails both reads: unboxing throws in each. The outer
            // catch then makes the whole method return null.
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

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public int getFootCount() {
        return footCount;
    }

    public void setFootCount(int footCount) {
        this.footCount = footCount;
    }

    public int getCateCount() {
        return cateCount;
    }

    public void setCateCount(int cateCount) {
        this.cateCount = cateCount;
    }

    public int getMeetCount() {
        return meetCount;
    }

    public void setMeetCount(int meetCount) {
        this.meetCount = meetCount;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(int isFavor) {
        this.isFavor = isFavor;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getDoulistCount() {
        return doulistCount;
    }

    public void setDoulistCount(int doulistCount) {
        this.doulistCount = doulistCount;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getCityCount() {
        return cityCount;
    }

    public void setCityCount(int cityCount) {
        this.cityCount = cityCount;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public int getMovieCount() {
        return movieCount;
    }

    public void setMovieCount(int movieCount) {
        this.movieCount = movieCount;
    }

    public int getVlogCount() {
        return vlogCount;
    }

    public void setVlogCount(int vlogCount) {
        this.vlogCount = vlogCount;
    }
}
