// Stand-in for the liyi ImageViewer library (indi.liyi.viewer.ImageLoader): the app's way to load one image into the viewer.
package indi.liyi.viewer;

import android.widget.ImageView;

/**
 * The app loads each image itself (e.g. with Glide) into the page's ImageView.
 */
public abstract class ImageLoader {
    /**
     * @param src      one item of the list given to ImageViewer.imageData
     * @param callback to be told when the load is over, so the page drops its progress view
     */
    public abstract void displayImage(Object src, ImageView imageView, LoadCallback callback);

    public interface LoadCallback {
        /**
         * May be called from any thread, after success or failure.
         */
        void onLoadFinished();
    }
}
