// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.BitmapDescriptor): an image for markers and lines.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Holds a ready bitmap, or a drawable resource that is drawn into a bitmap the first time a map
 * needs it (the factory has no Context to resolve it with).
 */
public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resId = 0;
    }

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public Bitmap getBitmap(Context context) {
        if (bitmap == null) {
            Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
            // Shapes without a size of their own are drawn as 8 x 8 pixels.
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 8;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 8;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
