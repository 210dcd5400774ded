/*
 * Builds Material Design Iconic glyph drawables for the app's action buttons. Every getter creates
 * a fresh IconicsDrawable for the given Context, tints it and sizes it in dp from the size
 * argument, so callers never share one drawable's state. All of them use opaque grey (150, 150,
 * 150) except getLikedIcon, which is red.
 */
package com.calratix.adoutian.base;

import android.content.Context;
import android.graphics.Color;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

public class IconService {

    /**
     * The report action is drawn as a horizontal ellipsis glyph in the shared grey.
     */
    public static IconicsDrawable getReportIcon(Context context, int size) {
        // argb(255, 150, 150, 150) is an opaque mid-grey; sizeDp treats size as
        // density-independent pixels, so 24 yields 24dp on any screen density.
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_more_horiz)
                .color(Color.argb(255, 150, 150, 150)).sizeDp(size);
    }

    /**
     * Unfilled heart; getLikedIcon is its filled red counterpart, so a like toggle swaps between
     * the two.
     */
    public static IconicsDrawable getLikeIcon(Context context, int size) {
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_favorite_outline)
                .color(Color.argb(255, 150, 150, 150)).sizeDp(size);
    }

    public static IconicsDrawable getLikedIcon(Context context, int size) {
        // The only non-grey icon: opaque red (239, 62, 54) marks the liked state.
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_favorite)
                .color(Color.argb(255, 239, 62, 54)).sizeDp(size);
    }

    public static IconicsDrawable getCommentIcon(Context context, int size) {
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_comment)
                .color(Color.argb(255, 150, 150, 150)).sizeDp(size);
    }

    public static IconicsDrawable getShareIcon(Context context, int size) {
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_share)
                .color(Color.argb(255, 150, 150, 150)).sizeDp(size);
    }

    /**
     * Draws the gmi_time glyph in the common grey.
     */
    public static IconicsDrawable getClockIcon(Context context, int size) {
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_time)
                .color(Color.argb(255, 150, 150, 150)).sizeDp(size);
    }

    public static IconicsDrawable getMapIcon(Context context, int size) {
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_map)
                .color(Color.argb(255, 150, 150, 150)).sizeDp(size);
    }

    public static IconicsDrawable getCloseIcon(Context context, int size) {
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_close)
                .color(Color.argb(255, 150, 150, 150)).sizeDp(size);
    }

    public static IconicsDrawable getConfigIcon(Context context, int size) {
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_settings)
                .color(Color.argb(255, 150, 150, 150)).sizeDp(size);
    }

    public static IconicsDrawable getRightArrow(Context context, int size) {
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_chevron_right)
                .color(Color.argb(255, 150, 150, 150)).sizeDp(size);
    }

    /**
     * Check mark for a chosen item, grey like the rest.
     */
    public static IconicsDrawable getChoicedIcon(Context context, int size) {
        return new IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_check)
                .color(Color.argb(255, 150, 150, 150)).sizeDp(size);
    }
}
