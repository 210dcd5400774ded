/*
 * Screen for writing a text post. onCreate inflates the layout, wires each control to its picker,
 * shows the view and then requests the default category. Category and location come back through
 * onActivityResult, book and movie through the popup delegate callbacks, and the date from a
 * DatePickerDialog. Each choice lands in a field and restyles its control. doCreate collects those
 * fields into a map, POSTs it, and closes the screen only when the server answers with code "0".
 */
package com.calratix.adoutian.controller.send;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.cate.CateChoiceActivity;
import com.calratix.adoutian.controller.location.MapChoiceLocationActivity;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.lib.IconService;
import com.calratix.adoutian.model.Book;
import com.calratix.adoutian.model.LocationDetail;
import com.calratix.adoutian.model.Movie;
import com.calratix.adoutian.utils.BaseUtils;
import com.calratix.adoutian.view.book.BookChoiceDelegate;
import com.calratix.adoutian.view.book.BookChoicePopView;
import com.calratix.adoutian.view.movie.MovieChoiceDelegate;
import com.calratix.adoutian.view.movie.MovieChoicePopView;

import io.github.rupinderjeet.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CreateBlogActivity extends CreateBaseActivity implements BookChoiceDelegate, MovieChoiceDelegate {
    /**
     * The root view is kept so the book and movie popups can be shown against it.
     */
    private View view;

    private LocationDetail location;
    private Book currBook;
    private Movie currMovie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated without a parent and only attached at setContentView, after every
        // control has been looked up and wired.
        view = LayoutInflater.from(this).inflate(R.layout.create_blog, null);

        title = view.findViewById(R.id.title);
        content = view.findViewById(R.id.content);

        // 返回按钮

        TextView backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBack();
            }
        });

        // 发布按钮

        TextView createBtn = view.findViewById(R.id.createBtn);
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCreate();
            }
        });

        // 分类选择控件

        cateChoiceBtn = view.findViewById(R.id.cateChoiceBtn);
        cateChoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToChoiceCate();
            }
        });

        // 展示右箭头

        ImageView rightArrowIcon = view.findViewById(R.id.rightArrowIcon);
        rightArrowIcon.setImageDrawable(IconService.getRightArrow(this, 20));

        // 地址选择活动跳转

        locationView = view.findViewById(R.id.locationChoice);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToLocationChoice();
            }
        });

        // book选择活动跳转

        bookChoice = view.findViewById(R.id.bookChoice);
        bookChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBookChoice();
            }
        });

        // movie选择活动跳转

        movieChoice = view.findViewById(R.id.movieChoice);
        movieChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMovieChoice();
            }
        });

        // 日期选择活动跳转

        dateView = view.findViewById(R.id.dateChoice);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToDateChoice();
            }
        });

        setContentView(view);

        // 加载默认的分类
        loadDefaultCate();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void doBack() {
        finish();
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_bottom);
    }

    private EditText title;
    private EditText content;

    private KProgressHUD progressHUD;

    /**
     * The spinner is shown first, so every exit must hide it again, including the early return. A
     * post needs a title or content: both empty sends nothing, while an empty title with content
     * "hi" is still sent. The map always carries cate_id, title, content and type "TEXT". It adds
     * bookId, movieId and location only when those were chosen.
     */
    private void doCreate() {
        showLoading();

        String title = this.title.getText().toString();
        String content = this.content.getText().toString();

        if (title.isEmpty() && content.isEmpty()) {
            hideLoading();
            return;
        }

        Map<String, Object> params = new HashMap<>();

        params.put("cate_id", currCateId);
        params.put("title", title);
        params.put("content", content);
        params.put("type", "TEXT");

        if (currBook != null) {
            params.put("bookId", currBook.getBookId());
        }

        if (currMovie != null) {
            params.put("movieId", currMovie.getMovieId());
        }

        // The picked date travels only inside the location map. Without a location, a chosen date
        // stays on screen and is not sent.
        if (location != null) {
            // 如果日期选择了
            if (!TextUtils.isEmpty(currDate)) {
                location.setDate(currDate);
            }

            params.put("location", location.toMap());
        }

        HttpClient.post("https://app.example/v2/meet", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any response hides the loading indicator; only code "0" closes the screen, and
                // anything else keeps it, as a network failure does.
                JSONObject resp = null;
                try {
                    resp = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    // a body that is not JSON is no success
                }
                // Computed off the UI thread, so the Runnable only reads a final flag.
                final boolean created = resp != null && "0".equals(resp.getString("code"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (!created) {
                            return;
                        }

                        finish();
                        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_bottom);
                    }
                });
            }
        });
    }

    /**
     * A new HUD is created on each call and stored in progressHUD, which hideLoading dismisses.
     * Cancellable lets the user dismiss it while the request keeps running.
     */
    private void showLoading() {
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("创建中...")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }


    private TextView locationView;
    private TextView dateView;
    private TextView bookChoice;
    private TextView movieChoice;

    private String currDate;

    /**
     * The current id is passed so the picker can start from it. Request code 0 is shared with the
     * location picker, so results are told apart by resultCode.
     */
    private void jumpToChoiceCate() {
        Intent intent = new Intent(this, CateChoiceActivity.class);
        intent.putExtra("cateId", currCateId);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    /**
     * Dispatches on resultCode alone. -100 means nothing was chosen. 101 carries cateId, cateName
     * and type, where "PRIVATE" gets the private colour and any other type the public colour. 1001
     * carries a location.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == -100) {
            // 就是什么都没选
        } else if (resultCode == 101) {
            // 这里是选择了某个分类
            currCateId = data.getStringExtra("cateId");
            String cateName = data.getStringExtra("cateName");
            String cateType = data.getStringExtra("type");

            cateChoiceBtn.setText(cateName);

            if (cateType.equals("PRIVATE")) {
                cateChoiceBtn.setTextColor(BaseUtils.getPrivateColor());
            } else {
                cateChoiceBtn.setTextColor(BaseUtils.getPublicColor());
            }
        } else if (resultCode == 1001) {
            location = data.getParcelableExtra("location");

            // A returned location overwrites any date picked earlier with its own date.
            currDate = location.getDate();

            locationView.setText(location.addrToStr());
            locationView.setBackgroundResource(R.drawable.send_location_choice_bg);

            dateView.setText(currDate);
            dateView.setBackgroundResource(R.drawable.send_location_choice_bg);
        }
    }

    /**
     * The current location is passed so the map starts from it; it is null before the first
     * choice.
     */
    private void jumpToLocationChoice() {
        Intent intent = new Intent(this, MapChoiceLocationActivity.class);
        intent.putExtra("location", location);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    private void jumpToDateChoice() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this);
        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int daySetted) {
                // DatePicker months are zero-based, hence month + 1. Month 0 and day 5 become
                // "-01-05" after a four-digit year, giving yyyy-MM-dd.
                currDate = String.format("%04d-%02d-%02d", year, month + 1, daySetted);

                dateView.setText(currDate);
                dateView.setBackgroundResource(R.drawable.send_location_choice_bg);
            }
        });
        datePickerDialog.show();
    }

    /**
     * The popup reports the selection back through choiceBook on this activity.
     */
    private void showBookChoice() {
        new BookChoicePopView(this, this).show(view);
    }

    /**
     * The popup reports the selection back through choiceMovie on this activity.
     */
    private void showMovieChoice() {
        new MovieChoicePopView(this, this).show(view);
    }

    @Override
    public void choiceBook(Book book) {
        // Only the book's id is sent, as bookId; its name is shown on the control.
        this.currBook = book;
        bookChoice.setText(book.getName());
        bookChoice.setBackgroundResource(R.drawable.send_location_choice_bg);
    }

    @Override
    public void choiceMovie(Movie movie) {
        // Only the movie's id is sent, as movieId; its name is shown on the control.
        this.currMovie = movie;
        movieChoice.setText(movie.getName());
        movieChoice.setBackgroundResource(R.drawable.send_location_choice_bg);
    }
}
