// Stand-in for the liyi ImageViewer library (indi.liyi.viewer.ProgressUI): what a page shows while its image loads.
package indi.liyi.viewer;

import android.content.Context;
import android.view.View;

public abstract class ProgressUI {
    /**
     * A new view for each page load, shown centred over the page until the loader reports the
     * load finished.
     */
    public abstract View createView(Context context);
}
