// Stand-in for the liyi ImageViewer library (indi.liyi.viewer.listener.OnBrowseStatusListener): hears the viewer close.
package indi.liyi.viewer.listener;

public interface OnBrowseStatusListener {
    /**
     * The stand-in viewer reports only 4, when it begins to close (it closes at once).
     */
    void onBrowseStatus(int status);
}
