package com.calratix.adoutian.model;

import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.model.dto.TypeConverator;

/**
 * A post. "TEXT" meets are BlogMeets and every other type is an ImgMeet; a video ("vlog") is an
 * ImgMeet with subtype 1. createAt is the create_time text, "yyyy-MM-dd'T'HH:mm:ss'Z'". Both
 * parsers return null on any failure.
 */
public abstract class Meet {
    private String meetId;
    private String type;
    private int subtype;
    private int commentCount;
    private int likedCount;
    private boolean liked;
    private String humanTime;
    private String createAt;
    private Cate cate;
    private User author;
    private LocationDetail location;
    private Book book;
    private Movie movie;

    /**
     * Reads a feed item, {"meet": {...}, "cate": {...}}.
     */
    public static Meet initFullMeetFromJSON(JSONObject jsonObject){
        return TypeConverator.initMeetFromJsonObject(jsonObject);
    }

    /**
     * Reads a bare meet object, as lists of small cells carry it.
     */
    public static Meet initSingleMeetFromJson(JSONObject jsonObject){
        return TypeConverator.initSingleMeetFromJson(jsonObject);
    }

    /**
     * True exactly when this is a BlogMeet, so callers may cast on it.
     */
    public boolean isBlog() {
        return this instanceof BlogMeet;
    }

    public boolean isVideo() {
        return subtype == 1;
    }

    public boolean hasLocation() {
        return location != null;
    }

    public String getMeetId() {
        return meetId;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getHumanTime() {
        return humanTime;
    }

    public void setHumanTime(String humanTime) {
        this.humanTime = humanTime;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public Cate getCate() {
        return cate;
    }

    public void setCate(Cate cate) {
        this.cate = cate;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public LocationDetail getLocation() {
        return location;
    }

    public void setLocation(LocationDetail location) {
        this.location = location;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public Movie getMovie() {
        return movie;
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
    }
}
