/*
 * Builds one list row for a Book. Each call inflates a new book_cell view, loads the cover URL
 * into it through Glide, fills in the name and the labelled category, author and area texts, and
 * makes a tap anywhere on the row pass the book to the delegate.
 */
package com.calratix.adoutian.view.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calratix.adoutian.R;
import com.calratix.adoutian.model.Book;

public class BookChoiceCell {

    private Context context;
    private BookChoiceDelegate delegate;

    public BookChoiceCell(Context context, BookChoiceDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public View getView(final Book book) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.book_cell, null);

        ImageView bookCover = view.findViewById(R.id.bookCover);
        Glide.with(context)
                .load(book.getCoverUrl())
                .into(bookCover);

        TextView bookName = view.findViewById(R.id.bookName);
        bookName.setText(book.getName());

        TextView category = view.findViewById(R.id.category);
        category.setText("类型："+book.getCategory());

        TextView authorName = view.findViewById(R.id.authorName);
        authorName.setText("作者："+book.getAuthor());

        TextView area = view.findViewById(R.id.area);
        area.setText("地区："+book.getArea());

        // The listener is on the whole row, not on a single child. It captures the final book
        // parameter, so each row reports its own book.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.choiceBook(book);
            }
        });

        return view;

    }

}
