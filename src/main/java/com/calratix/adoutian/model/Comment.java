/*
 * Carries one comment on a meet, with its id, text, time, floor text and author. The converter
 * that initCommentFromJsonObject forwards to fills it through the setters.
 */
package com.calratix.adoutian.model;

import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.model.dto.TypeConverator;

/**
 * commentTime is already formatted for display and floorNum is kept as text.
 */
public class Comment {
    private String commId;
    private String meetId;
    private String content;
    private String commentTime;
    /**
     * Since floorNum is text, a plain string comparison puts "10" before "9"; parse it before
     * ordering by floor.
     */
    private String floorNum;
    /**
     * author is a nested User and stays null until it is set.
     */
    private User author;

    public static Comment initCommentFromJsonObject(JSONObject jsonObject){
        // Passes the JSON object on unchanged and returns the converter's result as it is.
        return TypeConverator.initCommentFromJsonObject(jsonObject);
    }

    public String getCommId() {
        return commId;
    }

    public void setCommId(String commId) {
        this.commId = commId;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getFloorNum() {
        return floorNum;
    }

    public void setFloorNum(String floorNum) {
        this.floorNum = floorNum;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }
}
