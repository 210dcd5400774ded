/*
 * Plain holder that groups a Meet, an int tag and the View it is shown in.
 */
package com.calratix.adoutian.view.base;

import android.view.View;

import com.calratix.adoutian.model.Meet;

public class TagHolder {

    public Meet meet;
    public int tag;
    public View meetView;
}
