package com.calratix.adoutian.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * Converts dp to pixels for the context's screen density, rounded to the nearest pixel, e.g.
     * 8 dp at density 3 gives 24.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
