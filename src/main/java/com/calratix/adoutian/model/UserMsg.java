/*
 * Holds one notification as the converter builds it from JSON: id, type, text, time, a jump
 * target, a parent value, a read flag and the sending user. msgType decides how jumpId is read.
 */
package com.calratix.adoutian.model;

import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.model.dto.TypeConverator;

/**
 * A notification. jumpId is a meet id for COMMENT, REPLY_COMMENT and LIKE and a cate id for
 * FAVOR_CATE. createTime is already formatted for display.
 */
public class UserMsg {
    private String msgId;
    private String msgType;
    private String content;
    private String createTime;
    /**
     * This one field holds ids of two kinds, so a caller must check msgType before choosing which
     * screen to open with it.
     */
    private String jumpId;
    private String parent;
    /**
     * false until set, so a message whose read state was never given counts as unread.
     */
    private boolean readed;
    /**
     * fromUser stays null until it is set, so callers that read its name or avatar must check it
     * first.
     */
    private User fromUser;

    public static UserMsg initUserMsgFromJsonObject(JSONObject jsonObject){
        // Passes the JSON object on unchanged and returns the converter's result as it is.
        return TypeConverator.initUserMsgFromJsonObject(jsonObject);
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getJumpId() {
        return jumpId;
    }

    public void setJumpId(String jumpId) {
        this.jumpId = jumpId;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public boolean getReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }
}
