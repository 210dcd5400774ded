package com.calratix.adoutian.model;

/**
 * The video of a video meet (the posted vlogUrl).
 */
public class VlogData {
    private String videoUrl;

    public VlogData(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
