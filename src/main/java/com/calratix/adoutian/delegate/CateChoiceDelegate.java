/*
 * Callback interface through which a chosen Cate is passed to its implementer.
 */
package com.calratix.adoutian.delegate;

import com.calratix.adoutian.model.Cate;

public interface CateChoiceDelegate {
    void choiceCate(Cate cate);
}
