/*
 * Callback that receives the Book a user picked from a list.
 */
package com.calratix.adoutian.view.book;

import com.calratix.adoutian.model.Book;

public interface BookChoiceDelegate {

    public void choiceBook(Book book);

}
