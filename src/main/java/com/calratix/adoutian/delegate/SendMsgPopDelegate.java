/*
 * Reports how a send ends: success through doSendSuccess, cancellation through cancelSend.
 */
package com.calratix.adoutian.delegate;

public interface SendMsgPopDelegate {
    // 发送回调
    void doSendSuccess();
    // 取消回调
    void cancelSend();
}
