package com.calratix.adoutian.model;

import java.util.List;

/**
 * An image meet: a description and its images in posting order. A video meet also carries its
 * vlog data, with the cover as its only image.
 */
public class ImgMeet extends Meet {
    private String desc;
    private List<ImageData> imgs;
    private VlogData vlogData;

    /**
     * The first image's URL, for the views that show one image only.
     */
    public String getImgUrl() {
        return imgs.get(0).getImgUrl();
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<ImageData> getImgs() {
        return imgs;
    }

    public void setImgs(List<ImageData> imgs) {
        this.imgs = imgs;
    }

    public VlogData getVlogData() {
        return vlogData;
    }

    public void setVlogData(VlogData vlogData) {
        this.vlogData = vlogData;
    }
}
