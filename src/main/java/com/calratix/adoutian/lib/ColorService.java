/*
 * Supplies one fixed color as a packed int: fully opaque, red 0, green 204, blue 153.
 */
package com.calratix.adoutian.lib;

import android.graphics.Color;

public class ColorService {

    public static int getGreenColor(){
        return Color.argb(255, 0, 204, 153);
    }
}
