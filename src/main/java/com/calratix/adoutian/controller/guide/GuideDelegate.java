/*
 * Callback a guide screen uses to report that the user finished it.
 */
package com.calratix.adoutian.controller.guide;

public interface GuideDelegate {
    void guideDone();
}
