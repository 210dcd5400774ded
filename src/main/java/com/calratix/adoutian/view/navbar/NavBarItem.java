/*
 * Holds the two icon drawables a bottom navigation entry shows, one for its normal state and one
 * for its selected state. Both are chosen once, in the constructor, from an integer type.
 */
package com.calratix.adoutian.view.navbar;

import android.content.Context;

import com.mikepenz.iconics.IconicsDrawable;
import com.calratix.adoutian.lib.IconService;

/**
 * 底部导航item
 * <p>
 * 分为两种状态，一种正常状态，一种被选中状态
 */
public class NavBarItem {

    private int type;

    private IconicsDrawable normalIconDrawable;
    private IconicsDrawable selectedIconDrawable;

    /**
     * Types 0 to 4 pick the home, square, edit, message and user icon pairs, each requested at
     * size 25. Any other type leaves both drawables null.
     */
    public NavBarItem(Context context, int type) {
        this.type = type;
        if (type == 0) {
            normalIconDrawable = IconService.getHomeIcon(context, 25);
            selectedIconDrawable = IconService.getSelectedHomeIcon(context, 25);
        } else if (type == 1) {
            normalIconDrawable = IconService.getSquareIcon(context, 25);
            selectedIconDrawable = IconService.getSelectedSquareIcon(context, 25);
        } else if (type == 2) {
            normalIconDrawable = IconService.getEditIcon(context, 25);
            selectedIconDrawable = IconService.getSelectedEditIcon(context, 25);
        } else if (type == 3) {
            normalIconDrawable = IconService.getMsgIcon(context, 25);
            selectedIconDrawable = IconService.getSelectedMsgIcon(context, 25);
        } else if (type == 4) {
            normalIconDrawable = IconService.getUserIcon(context, 25);
            selectedIconDrawable = IconService.getSelectedUserIcon(context, 25);
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Only the number changes; the icons picked in the constructor stay as they are, so callers
     * must also set new drawables if they change the type.
     */
    public void setType(int type) {
        this.type = type;
    }

    public IconicsDrawable getNormalIconDrawable() {
        return normalIconDrawable;
    }

    public void setNormalIconDrawable(IconicsDrawable normalIconDrawable) {
        this.normalIconDrawable = normalIconDrawable;
    }

    public IconicsDrawable getSelectedIconDrawable() {
        return selectedIconDrawable;
    }

    public void setSelectedIconDrawable(IconicsDrawable selectedIconDrawable) {
        this.selectedIconDrawable = selectedIconDrawable;
    }
}
