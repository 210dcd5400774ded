/*
 * Callback interface whose single method asks the implementer to navigate to the footprints
 * screen.
 */
package com.calratix.adoutian.view.user;

public interface StatCardDelegate {

    //跳到足迹
    void jumpToFoot();
}
