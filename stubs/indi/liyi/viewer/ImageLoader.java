// Stand-in for the liyi ImageViewer library (indi.liyi.viewer.ImageLoader): the app's way to load one image into the viewer.
package indi.liyi.viewer;

import android.widget.ImageView;

/**
 * The app loads each image itself (e.g. with Glide) into the page's ImageView.
 */
public abstract class ImageLoader {
    /**
     * @param src      one item of the list given to ImageViewer.imageData
     * @param callback null: the stand-in viewer shows no progress, so nothing waits for the load
     */
    public abstract void displayImage(Object src, ImageView imageView, LoadCallback callback);

    public interface LoadCallback {
    }
}
