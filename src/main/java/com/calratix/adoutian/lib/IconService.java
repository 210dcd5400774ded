/*
 * Builds ready-to-draw icons from the Material Design Iconic font through the Iconics library,
 * with one static factory per icon. Each method pairs a fixed glyph with a fixed ARGB color and
 * takes only the Android context and the size in dp from the caller. Every call creates a new
 * IconicsDrawable, and nothing is cached or shared between calls. Most icons are drawn in plain
 * grey (150,150,150). Several also have a "selected" twin that draws the same glyph in dark grey
 * (50,50,50), so a caller swaps between the two to show selection.
 */
package com.calratix.adoutian.lib;

import android.content.Context;
import android.graphics.Color;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

public class IconService {

    /**
     * Home glyph in the plain grey; getSelectedHomeIcon gives the same glyph in dark grey for the
     * selected state.
     */
    public static IconicsDrawable getHomeIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_home)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    /**
     * Play-circle glyph in plain grey. As in every factory here, sizeDp goes straight to the
     * drawable's sizeDp, so the caller picks the size in dp.
     */
    public static IconicsDrawable getPlayIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_play_circle)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    public static IconicsDrawable getSelectedHomeIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_home)
                .color(Color.argb(255, 50,50,50))
                .sizeDp(sizeDp);
    }

    /**
     * Draws the blur glyph in plain grey; getSelectedSquareIcon is its dark-grey twin.
     */
    public static IconicsDrawable getSquareIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_blur)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    /**
     * The only partly transparent icon: alpha 200 of 255, with red 255, green 138, blue 92.
     */
    public static IconicsDrawable getLocationIcon(Context context,int sizeDp){
        return new IconicsDrawable(context,MaterialDesignIconic.Icon.gmi_pin_drop)
                .color(Color.argb(200,255,138,92))
                .sizeDp(sizeDp);
    }

    public static IconicsDrawable getSelectedSquareIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_blur)
                .color(Color.argb(255, 50,50,50))
                .sizeDp(sizeDp);
    }

    public static IconicsDrawable getEditIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_edit)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    public static IconicsDrawable getSelectedEditIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_edit)
                .color(Color.argb(255, 50,50,50))
                .sizeDp(sizeDp);
    }

    /**
     * Draws the notifications glyph; getSelectedMsgIcon is the dark-grey twin for the selected
     * state.
     */
    public static IconicsDrawable getMsgIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_notifications)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    public static IconicsDrawable getSelectedMsgIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_notifications)
                .color(Color.argb(255, 50,50,50))
                .sizeDp(sizeDp);
    }

    public static IconicsDrawable getUserIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_account)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    public static IconicsDrawable getSelectedUserIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_account)
                .color(Color.argb(255, 50,50,50))
                .sizeDp(sizeDp);
    }

    /**
     * Draws the horizontal three-dot glyph in plain grey.
     */
    public static IconicsDrawable getReportIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_more_horiz)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    public static IconicsDrawable getLikeIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_favorite)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    /**
     * Same favorite glyph as getLikeIcon, but in red (239,62,54) instead of grey, so the pair
     * marks the unliked and liked states.
     */
    public static IconicsDrawable getLikedIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_favorite)
                .color(Color.argb(255, 239, 62, 54))
                .sizeDp(sizeDp);
    }

    public static IconicsDrawable getCommentIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_comment)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    public static IconicsDrawable getShareIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_share)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    /**
     * Draws the calendar glyph in plain grey.
     */
    public static IconicsDrawable getClockIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_calendar)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    public static IconicsDrawable getMapIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_map)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    public static IconicsDrawable getCloseIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_close)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    /**
     * Uses a mid grey (100,100,100), between the plain and selected shades used by the other
     * icons.
     */
    public static IconicsDrawable getConfigIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_settings)
                .color(Color.argb(255, 100,100,100))
                .sizeDp(sizeDp);
    }

    /**
     * Chevron-right glyph in plain grey.
     */
    public static IconicsDrawable getRightArrow(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_chevron_right)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }

    /**
     * Draws the check glyph in plain grey; unlike home, edit or user, it has no dark selected
     * variant.
     */
    public static IconicsDrawable getChoicedIcon(Context context,int sizeDp){
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_check)
                .color(Color.argb(255, 150,150,150))
                .sizeDp(sizeDp);
    }
}
