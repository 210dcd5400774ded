package com.calratix.adoutian.view.meet;

import com.calratix.adoutian.model.Meet;

/**
 * Pairs a meet with one TagConstants value for a click.
 */
public class TagHolder {

    public Meet meet;
    public int tag;
}
