/*
 * Receives the category a user picks from the choice list.
 */
package com.calratix.adoutian.controller.cate;

import com.calratix.adoutian.model.Cate;

public interface CateChoiceDelegate {

    public void choiceCate(Cate cate);
}
