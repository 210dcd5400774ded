/*
 * Plain record of one book, filled from a fastjson object by initFromJSON or else through its
 * setters.
 */
package com.calratix.adoutian.model;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class Book {
    private long bookId;
    private String name;
    private String category;
    private String author;
    private String area;
    private String coverUrl;

    /**
     * A null input returns null, and any parse exception is logged and returns null. A missing
     * bookId becomes 0. Missing strings stay null.
     */
    public static Book initFromJSON(JSONObject jsonObject){
        if(jsonObject == null) return null;
        try {
            Book book = new Book();
            // getLongValue also accepts a numeric string, so "42" gives 42. A non-numeric string
            // throws, and the catch below then turns the whole result into null.
            book.setBookId(jsonObject.getLongValue("bookId"));
            // getString returns a non-string value as text, so an area of 3 becomes "3".
            book.setName(jsonObject.getString("name"));
            book.setCategory(jsonObject.getString("category"));
            book.setAuthor(jsonObject.getString("author"));
            book.setCoverUrl(jsonObject.getString("coverUrl"));
            book.setArea(jsonObject.getString("area"));
            return book;
        }catch (Exception e){
            Log.e("TAG", "book initFromJSON error: ", e);
        }
        // Reached only after a caught exception, so a partly filled Book is never returned.
        return null;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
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
}
