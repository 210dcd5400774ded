package com.calratix.adoutian.model;

/**
 * One square banner. bannerType 1 is a cate (bannerId is its cate id); any other type is a
 * doulist.
 */
public class BannerData {
    private String bannerId;
    private int bannerType;
    private String text;
    private String imgUrl;

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
