package com.calratix.adoutian.lib;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * Loads the picker's thumbnails and previews through Glide.
 */
public class GlideEngine implements ImageEngine {

    private static final GlideEngine instance = new GlideEngine();

    private GlideEngine() {
    }

    /**
     * One engine is shared by every picker.
     */
    public static GlideEngine createGlideEngine() {
        return instance;
    }

    /**
     * Preview: the whole image at the view's size.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Preview decoded to at most maxWidth x maxHeight.
     */
    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    /**
     * Album cover in the folder list, a small centre-cropped square.
     */
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).override(180, 180).centerCrop().into(imageView);
    }

    /**
     * Grid cell, a centre-cropped square.
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }

    /**
     * Called while the grid flings, so loads wait until it settles.
     */
    @Override
    public void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }
}
