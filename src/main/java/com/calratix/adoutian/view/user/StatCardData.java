/*
 * Value object for one user statistics card: a title, a subtitle, a count and an ARGB theme color.
 * Each static builder reads one counter from a UserStat and pairs it with fixed label text and a
 * fixed color. A null stat gives a card with count 0 instead of failing.
 */
package com.calratix.adoutian.view.user;

import android.graphics.Color;

import com.calratix.adoutian.model.UserStat;

/**
 * 用户统计卡片数据
 */
public class StatCardData {

    /**
     * 标题
     */
    private String title;

    /**
     * 副标题
     */
    private String subTitle;

    /**
     * 数量
     */
    private int count;

    /**
     * 主题色
     */
    private int color;

    /**
     * The color is a packed ARGB int as produced by Color.rgb, not a color resource id.
     */
    public StatCardData(String title, String subTitle, int count, int color) {
        this.title = title;
        this.subTitle = subTitle;
        this.count = count;
        this.color = color;
    }

    /**
     * All seven builders follow this pattern. Color.rgb packs the channels into an opaque int with
     * alpha 0xFF; for example (0xFF, 0x66, 0x33) becomes 0xFFFF6633.
     */
    public static StatCardData buildCity(UserStat stat) {
        int cityCount = stat == null ? 0 : stat.getCityCount();
        return new StatCardData("走过", "座城市", cityCount, Color.rgb(0xFF, 0x66, 0x33));
    }

    public static StatCardData buildFoot(UserStat stat) {
        int footCount = stat == null ? 0 : stat.getFootCount();
        return new StatCardData("留下", "个足迹", footCount, Color.rgb(0xFF, 0xB5, 0x49));
    }

    public static StatCardData buildVlog(UserStat stat) {
        int vlogCount = stat == null ? 0 : stat.getVlogCount();
        return new StatCardData("拍过", "条VLOG", vlogCount, Color.rgb(0xF4, 0x3E, 0x71));
    }

    public static StatCardData buildBook(UserStat stat) {
        int bookCount = stat == null ? 0 : stat.getBookCount();
        return new StatCardData("读过", "本书", bookCount, Color.rgb(6, 214, 160));
    }

    public static StatCardData buildMovie(UserStat stat) {
        int movieCount = stat == null ? 0 : stat.getMovieCount();
        return new StatCardData("看过", "部影剧", movieCount, Color.rgb(0, 180, 216));
    }

    public static StatCardData buildCate(UserStat stat) {
        int cateCount = stat == null ? 0 : stat.getCateCount();
        // The leading 00 is an octal literal equal to 0, so the red channel here is zero; the same
        // holds in buildDoulist.
        return new StatCardData("开辟", "块豆地", cateCount, Color.rgb(00, 0xCC, 0xCC));
    }

    public static StatCardData buildDoulist(UserStat stat) {
        int doulistCount = stat == null ? 0 : stat.getDoulistCount();
        return new StatCardData("收集", "个豆列", doulistCount, Color.rgb(00, 0x66, 0xFF));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
