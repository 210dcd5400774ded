/*
 * Wraps Glide's own HttpGlideUrlLoader: each GlideUrl is rewritten and then passed to it for the
 * actual fetch, and the nested Factory lets Glide build instances.
 */
package com.calratix.adoutian.lib;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;

import java.io.InputStream;

/**
 * Glide's image requests, sent to the adoutian.server origin when that setting is set, as
 * HttpClient sends the app's calls; otherwise to the URL as written.
 */
public class ServerImageLoader implements ModelLoader<GlideUrl, InputStream> {
    private final HttpGlideUrlLoader loader = new HttpGlideUrlLoader();

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        return loader.buildLoadData(new GlideUrl(HttpClient.toServer(model.toStringUrl()).toString()), width, height, options);
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Every GlideUrl is accepted without any check.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Each build makes a fresh loader that holds only its inner loader, so teardown has
            // nothing to release.
            return new ServerImageLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
