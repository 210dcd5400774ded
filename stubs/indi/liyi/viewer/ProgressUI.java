// Stand-in for the liyi ImageViewer library (indi.liyi.viewer.ProgressUI): what a page shows while its image loads.
package indi.liyi.viewer;

/**
 * Only the type of ImageViewer.loadProgressUI's argument: the app passes null.
 */
public abstract class ProgressUI {
}
