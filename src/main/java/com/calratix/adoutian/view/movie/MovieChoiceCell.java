/*
 * Builds one list row per movie. Each call inflates a fresh layout, loads the cover through Glide
 * and fills the name, category, author, area and release-time fields. A click anywhere on the row
 * reports that movie to the delegate's choiceMovie.
 */
package com.calratix.adoutian.view.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calratix.adoutian.R;
import com.calratix.adoutian.model.Movie;

public class MovieChoiceCell {

    private Context context;
    private MovieChoiceDelegate delegate;

    public MovieChoiceCell(Context context, MovieChoiceDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public View getView(Movie movie) {
        // Nothing is recycled: every call inflates a new view. Because the parent is null, the row
        // gets its layout params from the list that hosts it.
        View cellView = LayoutInflater.from(context).inflate(R.layout.movie_cell, null);
        ImageView bookCover = cellView.findViewById(R.id.bookCover);
        // The cover loads asynchronously, so the row is returned before the image appears.
        Glide.with(context).load(movie.getCoverUrl()).into(bookCover);
        TextView bookName = cellView.findViewById(R.id.bookName);
        bookName.setText(movie.getName());
        TextView cateView = cellView.findViewById(R.id.category);
        // Each detail text is the model's value placed after a fixed label, and the category and
        // author use the model's formatted getters.
        cateView.setText("类型：" + movie.getFormatCate());
        TextView author = cellView.findViewById(R.id.authorName);
        author.setText("作者：" + movie.getFormatAuthor());
        TextView area = cellView.findViewById(R.id.area);
        area.setText("地区：" + movie.getArea());
        TextView showTime = cellView.findViewById(R.id.showTime);
        showTime.setText("上映时间：" + movie.getShowTime());

        // The listener captures this call's movie, so a click always reports the movie this row
        // was built for.
        cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.choiceMovie(movie);
            }
        });

        return cellView;
    }
}
