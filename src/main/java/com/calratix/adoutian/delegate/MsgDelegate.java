/*
 * Callback interface that passes a clicked UserMsg to its implementer.
 */
package com.calratix.adoutian.delegate;

import com.calratix.adoutian.model.UserMsg;

public interface MsgDelegate {
    void cellClick(UserMsg userMsg);
}
