/*
 * String tags for meet, category and message kinds, plus the text shown when a request fails; each
 * is a compile-time static final constant, so it is inlined wherever it is used.
 */
package com.calratix.adoutian.base;

public class Constants {
    // meet类型
    public static final String MEET_TYPE_TEXT = "TEXT";
    public static final String MEET_TPYE_IMG = "IMAGE";

    // type of category
    public static final String CATE_TYPE_PUBLIC = "PUBLIC";
    public static final String CATE_TYPE_PRIVATE = "PRIVATE";

    // type of message
    public static final String MSG_TYPE_COMMENT = "COMMENT";//评论、留言
    public static final String MSG_TYPE_REPLY_COMMENT = "REPLY_COMMENT";//回复评论、留言
    public static final String MSG_TYPE_LIKE = "LIKE";//点赞
    public static final String MSG_TYPE_FAVOR_CATE = "FAVOR_CATE";//订阅主题
    public static final String MSG_TYPE_FAVOR_USER = "FAVOR_USER";// 订阅作者

    /**
     * Shown to users as it stands, so this is visible wording rather than a lookup key.
     */
    public static final String NORMAL_ERR_MSG = "啊哦，请求失败了，请检查网络是否正常";
}
