package com.calratix.adoutian.model;

/**
 * A "TEXT" meet: a title (may be empty) and the text.
 */
public class BlogMeet extends Meet {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
