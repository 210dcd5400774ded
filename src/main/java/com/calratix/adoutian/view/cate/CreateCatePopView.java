/*
 * Declares an empty class with no fields or methods.
 */
package com.calratix.adoutian.view.cate;

public class CreateCatePopView {

}
