/*
 * Callback that hands a chosen movie back to whoever opened the movie list.
 */
package com.calratix.adoutian.view.movie;

import com.calratix.adoutian.model.Movie;

public interface MovieChoiceDelegate {

    void choiceMovie(Movie movie);
}
