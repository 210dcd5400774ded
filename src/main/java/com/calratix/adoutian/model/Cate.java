/*
 * Holds one category as the views use it: id, name, description, type, latest image, owner, counts
 * of favors and meets, and two flags for the current user. Parsing is handed to the converter
 * through initCateFromJsonObject, the setters fill the fields, and isPublic is the only value
 * worked out from them.
 */
package com.calratix.adoutian.model;

import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.base.Constants;

/**
 * A category (豆地). type is "PUBLIC" or "PRIVATE"; anything that is not "PRIVATE" counts as
 * public. mine is true when the logged-in user owns it.
 */
public class Cate {
    private String cateId;
    private String name;
    private String desc;
    private String type;
    private String lastImg;
    private int isDefault;
    private long ownerId;
    private boolean mine;
    /**
     * owner and ownerId are set apart and neither setter updates the other, so they agree only if
     * the caller sets both.
     */
    private User owner;
    private int favorCount;
    private int meetCount;
    /**
     * favor is held apart from favorCount and is not worked out from it; changing one leaves the
     * other as it was.
     */
    private boolean favor;

    /**
     * Returns null on failure, so callers check the result.
     */
    public static Cate initCateFromJsonObject(JSONObject jsonObject){
        // Passes the JSON object on as given and returns whatever the converter builds.
        return TypeConvertor.initCateFromJsonObject(jsonObject);
    }

    public boolean isPublic() {
        // equals is called on the constant, so a null type does not throw. It gives false, which
        // makes an unset type read as public.
        return !Constants.CATE_TYPE_PRIVATE.equals(type);
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLastImg() {
        return lastImg;
    }

    public void setLastImg(String lastImg) {
        this.lastImg = lastImg;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public int getFavorCount() {
        return favorCount;
    }

    public void setFavorCount(int favorCount) {
        this.favorCount = favorCount;
    }

    public int getMeetCount() {
        return meetCount;
    }

    public void setMeetCount(int meetCount) {
        this.meetCount = meetCount;
    }

    public boolean isFavor() {
        return favor;
    }

    public void setFavor(boolean favor) {
        this.favor = favor;
    }
}
