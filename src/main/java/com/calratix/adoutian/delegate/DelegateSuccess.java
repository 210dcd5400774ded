/*
 * Callback with no arguments that BaseDelegate actions use to report success.
 */
package com.calratix.adoutian.delegate;

public interface DelegateSuccess {
    void success();
}
