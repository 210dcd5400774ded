/*
 * Callback a message row uses to report that it was tapped.
 */
package com.calratix.adoutian.controller.message;

import com.calratix.adoutian.model.UserMsg;

public interface MsgDelegate {
    void cellClick(UserMsg userMsg);
}
