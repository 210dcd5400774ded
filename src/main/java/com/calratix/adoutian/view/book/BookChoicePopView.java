/*
 * Full-screen popup for choosing a book. show builds the layout, puts an adapter over bookList,
 * displays the popup and requests a first page of books. Submitting a search query fetches
 * matching books instead. Both requests parse the JSON on the HttpClient callback and pass it to
 * handleBookData on the UI thread, which replaces bookList and refreshes the list. A tapped row
 * goes from BookChoiceCell to the adapter, which passes the book to the outer delegate and
 * dismisses the popup. show must run first, because handleBookData uses the tip view and the
 * adapter that show creates.
 */
package com.calratix.adoutian.view.book;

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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.Book;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BookChoicePopView {

    private Context context;
    /**
     * The same object as context, kept as an Activity because runOnUiThread is only available on
     * an Activity.
     */
    private Activity activity;
    private PopupWindow popupWindow;
    private BookChoiceDelegate delegate;
    /**
     * Shared by the adapter and handleBookData. It is only changed on the UI thread, inside
     * handleBookData.
     */
    private List<Book> bookList = new ArrayList<>();
    private BookListAdapter bookListAdapter;
    private TextView noDataTip;
    private ListView listView;

    public BookChoicePopView(Activity activity, BookChoiceDelegate delegate) {
        this.context = activity;
        this.delegate = delegate;
        this.activity = activity;
    }

    public void show(View view) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View popView = layoutInflater.inflate(R.layout.book_choice_pop, null);

        TextView closeBtn = popView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        SearchView searchView = (SearchView) popView.findViewById(R.id.searchView);
        searchView.setQueryHint("搜索书籍^_^");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchBooks(s);
                // Returning false lets the SearchView also carry out its default submit action
                // after the search starts.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        noDataTip = popView.findViewById(R.id.noDataTip);
        // The tip stays hidden until a successful response has no items.
        noDataTip.setVisibility(View.INVISIBLE);

        listView = popView.findViewById(R.id.bookListView);
        bookListAdapter = new BookListAdapter(context);
        listView.setAdapter(bookListAdapter);

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // The request starts after the popup is shown. Its response fills the list later,
        // asynchronously.
        loadBooks();
    }

    private void searchBooks(String q) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("words", q);

        // The typed query is sent as the "words" parameter. Whatever the server returns replaces
        // the first-page list that is shown.
        HttpClient.get("https://app.example/api/v1/book/search", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject rspObj;
                try {
                    // The body is read and parsed on the callback's thread. Only the view update
                    // is posted to the UI thread.
                    rspObj = JSON.parseObject(response.body().string());
                } catch (RuntimeException e) {
                    // A body that is not JSON leaves the list and tip unchanged, like a failure.
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleBookData(rspObj);
                    }
                });

            }
        });
    }

    private void loadBooks() {
        HashMap<String, Object> params = new HashMap<>();
        // Asks for page 1 with 20 books per page.
        params.put("pg", 1);
        params.put("pz", 20);

        HttpClient.get("https://app.example/api/v1/book/choice", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject rspObj;
                try {
                    rspObj = JSON.parseObject(response.body().string());
                } catch (RuntimeException e) {
                    // A body that is not JSON leaves the list and tip unchanged, like a failure.
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleBookData(rspObj);
                    }
                });

            }
        });
    }

    private void handleBookData(JSONObject rspObj) {
        String code = rspObj.getString("code");
        // Any code other than "0" returns before the list is cleared, so the rows already shown
        // stay.
        if (!code.equals("0")) return;

        // each response replaces the shown list
        bookList.clear();
        // For example, an items array of 3 objects gives 3 rows and hides the tip, and an empty
        // array clears the list and shows the tip.
        JSONArray books = rspObj.getJSONObject("data").getJSONArray("items");
        for (Object obj : books) {
            Book book = Book.initFromJSON((JSONObject) obj);
            bookList.add(book);
        }
        if (bookList.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.INVISIBLE);
        }
        // The ListView reads getCount and getView again only after this notification. Without it,
        // the screen would keep showing the old rows.
        bookListAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter also acts as the cell's delegate, so it sees each row tap before the outer
     * delegate does.
     */
    private class BookListAdapter extends BaseAdapter implements BookChoiceDelegate {

        private BookChoiceCell bookChoiceCell;

        public BookListAdapter(Context context) {
            bookChoiceCell = new BookChoiceCell(context, this);
        }

        @Override
        public int getCount() {
            return bookList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position index, not the Book at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Book book = bookList.get(i);
            // Every call inflates a new row from BookChoiceCell. The recycled view passed in is
            // not reused.
            return bookChoiceCell.getView(book);
        }

        @Override
        public void choiceBook(Book book) {
            // The outer delegate gets the book first, and then the popup closes.
            delegate.choiceBook(book);
            popupWindow.dismiss();
        }
    }


}
