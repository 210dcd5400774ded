/*
 * Holds one movie's details parsed from fastjson data and formats two of them for display.
 * initFromJSON fills every field. getFormatCate and getFormatAuthor turn the colon-separated
 * category and author strings into slash-separated ones.
 */
package com.calratix.adoutian.model;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class Movie {
    private long movieId;
    private String name;
    private String category;
    private String author;
    private String area;
    private String coverUrl;
    private String showTime;
    private int watchYear;
    /**
     * Rating as parsed from "rate"; the class does no range check on it.
     */
    private double rate;

    /**
     * A null argument returns null at once. Missing numeric keys fall back to 0 (movieId,
     * watchYear) or 0.0 (rate), and missing text keys to null. A value that cannot be converted
     * throws, is logged, and the method returns null.
     */
    public static Movie initFromJSON(JSONObject jsonObject){
        if(jsonObject == null) return null;
        try {
            Movie movie = new Movie();
            movie.setMovieId(jsonObject.getLongValue("movieId"));
            movie.setName(jsonObject.getString("name"));
            movie.setCategory(jsonObject.getString("category"));
            movie.setAuthor(jsonObject.getString("author"));
            movie.setCoverUrl(jsonObject.getString("coverUrl"));
            movie.setArea(jsonObject.getString("area"));
            movie.setWatchYear(jsonObject.getIntValue("watchYear"));
            movie.setShowTime(jsonObject.getString("showTime"));
            movie.setRate(jsonObject.getDoubleValue("rate"));
            return movie;
        }catch (Exception e){
            Log.e("TAG", "movie initFromJSON error: ", e);
        }
        return null;
    }


    /**
     * replaceAll takes a regex, but ":" has no special meaning there, so "Drama:Crime" becomes
     * "Drama/Crime". A null category, possible when the key was missing, throws
     * NullPointerException.
     */
    public String getFormatCate(){
        return category.replaceAll(":", "/");
    }

    /**
     * Same conversion for author: "A:B" becomes "A/B", and a null author throws.
     */
    public String getFormatAuthor(){
        return author.replaceAll(":", "/");
    }

    public long getMovieId() {
        return movieId;
    }

    public void setMovieId(long movieId) {
        this.movieId = movieId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public int getWatchYear() {
        return watchYear;
    }

    public void setWatchYear(int watchYear) {
        this.watchYear = watchYear;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
