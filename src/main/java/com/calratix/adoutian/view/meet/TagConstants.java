/*
 * Integer codes stored as view tags so that one shared click listener can tell which view was
 * tapped; the values run consecutively from 100 to 108.
 */
package com.calratix.adoutian.view.meet;

public class TagConstants {
    /**
     * RcmView subtracts this value from a tag to get a list index, so 100, 101 and 102 must stay
     * consecutive.
     */
    public static final int REPORT_TAG = 100;
    public static final int LIKE_TAG = 101;
    public static final int COMMENT_TAG = 102;
    public static final int SHARE_TAG = 103;
    public static final int BLOG_MORE_TAG = 104;
    public static final int AVATAR_TAG = 105;
    public static final int CATE_TAG = 106;
    public static final int BACK_TAG = 107;
    public static final int IMG_POP_TAG = 108;
}
