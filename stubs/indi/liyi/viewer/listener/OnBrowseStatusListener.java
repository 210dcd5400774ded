// Stand-in for the liyi ImageViewer library (indi.liyi.viewer.listener.OnBrowseStatusListener): hears the viewer open and close.
package indi.liyi.viewer.listener;

public interface OnBrowseStatusListener {
    /**
     * 1 when the viewer begins to open, 3 once it shows the images, 4 when it begins to close and
     * 0 once it is closed. The stand-in viewer opens and closes at once, so it never reports 2
     * (opening) or 5 (closing).
     */
    void onBrowseStatus(int status);
}
