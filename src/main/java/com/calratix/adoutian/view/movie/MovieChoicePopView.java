/*
 * Shows a full-screen popup with a searchable movie list. show builds the popup, wires the close
 * button and search, attaches an adapter over the shared movieList, then requests the initial
 * list. loadMovies and searchMovies both fetch through HttpClient and parse the body on the
 * callback thread. They then post handleMovieData to the UI thread, which replaces movieList and
 * refreshes the adapter and the empty-list tip. A row tap travels from MovieChoiceCell to the
 * adapter, which forwards it to the outer delegate and closes the popup. show must run first,
 * because handleMovieData uses noDataTip and movieListAdapter, which show creates.
 */
package com.calratix.adoutian.view.movie;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.Movie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MovieChoicePopView {

    private Context context;
    private Activity activity;
    private MovieListAdapter movieListAdapter;
    private TextView noDataTip;
    private ListView listView;
    private PopupWindow popupWindow;
    private MovieChoiceDelegate delegate;

    /**
     * Shared by the adapter and handleMovieData. It changes only inside runOnUiThread, so getCount
     * and getView never see it half-filled.
     */
    private List<Movie> movieList = new ArrayList<>();

    public MovieChoicePopView(Activity activity, MovieChoiceDelegate delegate) {
        this.context = activity;
        this.delegate = delegate;
        this.activity = activity;
    }

    public void show(View root) {
        View popView = LayoutInflater.from(context).inflate(R.layout.movie_choice_pop, null);
        TextView closeBtn = popView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popupWindow is assigned further down in show, and show returns before the button
                // can be tapped.
                popupWindow.dismiss();
            }
        });

        SearchView searchView = popView.findViewById(R.id.searchView);
        searchView.setQueryHint("搜索电影^_^");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A search runs only on submit. Returning false also lets SearchView perform its
                // default submit action.
                searchMovies(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone sends no request.
                return false;
            }
        });

        noDataTip = popView.findViewById(R.id.noDataTip);
        // INVISIBLE hides the tip but keeps its space in the layout.
        noDataTip.setVisibility(View.INVISIBLE);

        listView = popView.findViewById(R.id.movieListView);
        movieListAdapter = new MovieListAdapter(context);
        listView.setAdapter(movieListAdapter);

        // The focusable flag lets the popup take key input, which the search field needs.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);

        // The request starts after the window is visible, so the list stays empty and the tip
        // hidden until a response lands.
        loadMovies();
    }

    private void searchMovies(String words) {
        Map<String, Object> params = new HashMap<>();
        params.put("words", words);
        HttpClient.get("https://movies.example/api/v1/movie/search", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject result;
                try {
                    // The body is read and parsed on the network callback thread; only the view
                    // update is posted to the UI thread.
                    result = JSON.parseObject(response.body().string());
                } catch (RuntimeException e) {
                    // A body that is not JSON leaves the list and tip unchanged, like a failure.
                    return;
                }
                // Views may only be touched on the main thread, so the parsed result is handed
                // over here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleMovieData(result);
                    }
                });
            }
        });
    }

    private void loadMovies() {
        Map<String, Object> params = new HashMap<>();
        // Asks for a single fixed page ("pg" 1, "pz" 20). No further pages are ever requested, so
        // the list shows only what this one response returns.
        params.put("pg", 1);
        params.put("pz", 20);

        HttpClient.get("https://movies.example/api/v1/movie/choice", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject result;
                try {
                    result = JSON.parseObject(response.body().string());
                } catch (RuntimeException e) {
                    // A body that is not JSON leaves the list and tip unchanged, like a failure.
                    return;
                }
                // Same hand-off as in searchMovies, so both requests end in handleMovieData.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleMovieData(result);
                    }
                });
            }
        });
    }

    private void handleMovieData(JSONObject result) {
        // Any code other than the string "0" is ignored, leaving the previous list and tip in
        // place.
        if (!result.getString("code").equals("0")) {
            return;
        }

        JSONObject data = result.getJSONObject("data");
        // Clearing first makes each response replace the list rather than append to it. For
        // example, a search returning three items leaves exactly three rows with the tip hidden.
        // An empty items array shows the tip.
        movieList.clear();
        for (Object item : data.getJSONArray("items")) {
            movieList.add(Movie.initFromJSON((JSONObject) item));
        }

        if (movieList.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.INVISIBLE);
        }
        // This makes the ListView call getCount and getView again against the new contents.
        movieListAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is also the delegate of its single cell builder, so row clicks come back here
     * before reaching the outer delegate.
     */
    private class MovieListAdapter extends BaseAdapter implements MovieChoiceDelegate {

        private MovieChoiceCell movieChoiceCell;

        public MovieListAdapter(Context context) {
            movieChoiceCell = new MovieChoiceCell(context, this);
        }

        @Override
        public int getCount() {
            return movieList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Movie movie = movieList.get(i);
            // The recycled view passed in is not used; MovieChoiceCell inflates every row anew.
            return movieChoiceCell.getView(movie);
        }

        @Override
        public void choiceMovie(Movie movie) {
            // The outer delegate is told about the choice before the popup closes.
            delegate.choiceMovie(movie);
            popupWindow.dismiss();
        }
    }
}
