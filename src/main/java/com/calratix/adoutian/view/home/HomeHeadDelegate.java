/*
 * Callback through which the home header reports a tap on its image card.
 */
package com.calratix.adoutian.view.home;

public interface HomeHeadDelegate {
    void jumpToFoot();
}
