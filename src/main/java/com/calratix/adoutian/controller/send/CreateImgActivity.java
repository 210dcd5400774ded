/*
 * Builds the screen for publishing a set of picked local images as an "IMAGE" post with a
 * description, a category, and an optional book, movie, place and date. onCreate wires each
 * control to a handler. It then reads the first image's EXIF GPS data and, through an asynchronous
 * AMap reverse geocode, offers it as a suggested place in locationTipView. Pressing create first
 * uploads every image through ImgService, then doUpload posts all fields plus the strings the
 * uploads returned. The category and place screens report back through onActivityResult, while the
 * book and movie pop views call choiceBook and choiceMovie. The fields location, currDate,
 * currBook and currMovie hold the user's choices until doUpload reads them.
 */
package com.calratix.adoutian.controller.send;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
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
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.utils.LogUtil;
import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.base.NormalAction;
import com.calratix.adoutian.controller.cate.CateChoiceActivity;
import com.calratix.adoutian.controller.location.MapChoiceLocationActivity;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.lib.ImgService;
import com.calratix.adoutian.lib.ImgUploadSuccess;
import com.calratix.adoutian.model.Book;
import com.calratix.adoutian.model.LocationDetail;
import com.calratix.adoutian.model.Movie;
import com.calratix.adoutian.utils.BaseUtils;
import com.calratix.adoutian.view.book.BookChoiceDelegate;
import com.calratix.adoutian.view.book.BookChoicePopView;
import com.calratix.adoutian.view.movie.MovieChoiceDelegate;
import com.calratix.adoutian.view.movie.MovieChoicePopView;

import indi.liyi.viewer.ImageLoader;
import indi.liyi.viewer.ImageViewer;

import io.github.rupinderjeet.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Implements the geocode listener and both choice delegates itself, so reverse geocode results and
 * book or movie picks all land on this activity.
 */
public class CreateImgActivity extends CreateBaseActivity implements GeocodeSearch.OnGeocodeSearchListener, BookChoiceDelegate, MovieChoiceDelegate {
    /**
     * The empty list is only a placeholder; onCreate replaces it with the intent's "medias" list.
     */
    private List<LocalMedia> mediaList = new ArrayList<>();
    private View view;
    private ImageViewer imageViewer;
    private EditText imgDescEdit;
    private TextView bookChoiceView;
    private TextView movieChoiceView;
    private Book currBook;
    private Movie currMovie;

    // 注意并发
    private volatile int totalUploadCount = 0;
    /**
     * Maps each local image path to the string its upload returned, which doUpload sends as
     * img_id; a fresh map is made on each create attempt.
     */
    private Map<String, String> localMediaUrlMap = new HashMap<>();

    private KProgressHUD progressHUD;

    /**
     * The place that will be sent, set from the map chooser or by adopting defaultLocation through
     * the tip; while null, no location parameter is posted.
     */
    private LocationDetail location;
    /**
     * Suggestion built from the first image's EXIF GPS; it stays null when there is no usable GPS
     * data or the geocoder could not be created.
     */
    private LocationDetail defaultLocation;
    /**
     * Date text from the date picker (yyyy-MM-dd) or copied from a chosen place; when non-empty,
     * doUpload writes it into location.
     */
    private String currDate;

    private TextView locationView;
    private TextView dateView;

    private TextView locationTipView;

    private GeocodeSearch geocodeSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        cateChoiceType = 2;
        // The caller must supply a non-empty list under "medias", since the first element is read
        // right below and again for EXIF parsing.
        mediaList = intent.getParcelableArrayListExtra("medias");

        // 添加内容
        view = LayoutInflater.from(this).inflate(R.layout.create_img, null);
        ImageView contentView = view.findViewById(R.id.imgContent);

        // Only the first image is shown as the cover; tapping it opens the full-screen viewer over
        // all images.
        Glide.with(this).load(mediaList.get(0).getPath()).into(contentView);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewImgs();
            }
        });

        TextView imgCountView = view.findViewById(R.id.imgCount);
        imgCountView.setText(String.valueOf(mediaList.size()));
        // The count badge is hidden for a single image, e.g. one image shows nothing while three
        // show "3".
        if (mediaList.size() <= 1) {
            imgCountView.setVisibility(View.INVISIBLE);
        }

        // 分类选择按钮
        cateChoiceBtn = view.findViewById(R.id.cateChoiceBtn);

        cateChoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToChoiceCate();
            }
        });


        imgDescEdit = view.findViewById(R.id.imgDesc);

        // 返回与创建按钮
        TextView backBtn = view.findViewById(R.id.backBtn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBack();
            }
        });

        TextView createBtn = view.findViewById(R.id.createBtn);

        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCreate();
            }
        });

        // 地点
        locationView = view.findViewById(R.id.locationChoice);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToLocationChoice();
            }
        });

        // 时间
        dateView = view.findViewById(R.id.dateChoice);

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToDateChoice();
            }
        });

        // 书籍选择
        bookChoiceView = view.findViewById(R.id.bookChoice);

        bookChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBookChoice();
            }
        });

        // 电影选择
        movieChoiceView = view.findViewById(R.id.movieChoice);

        movieChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMovieChoice();
            }
        });

        // 图片预览
        imageViewer = view.findViewById(R.id.imageViewer);

        locationTipView = view.findViewById(R.id.locationTipView);
        locationTipView.setVisibility(View.INVISIBLE);

        locationTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationTipClick();
            }
        });

        setContentView(view);

        loadDefaultCate();

        // 解析第一张图的数据
        try {
            // The AMap privacy flags are set before the GeocodeSearch is built. If any step
            // throws, only a log line is written and geocodeSearch stays null, which
            // parseImgDefaultLocation checks before querying.
            ServiceSettings.updatePrivacyAgree(this, true);
            ServiceSettings.updatePrivacyShow(this, true, true);

            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {
            LogUtil.e("GeocodeSearch init error:", e.getMessage());
        }

        // Runs after the listener is registered so that the asynchronous reverse geocode result
        // reaches onRegeocodeSearched.
        parseImgDefaultLocation(mediaList.get(0).getPath());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void jumpToChoiceCate() {
        Intent intent = new Intent(CreateImgActivity.this, CateChoiceActivity.class);
        // The current category id goes to the chooser; onActivityResult treats result code 101 as
        // its reply.
        intent.putExtra("cateId", currCateId);

        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    private void doBack() {
        finish();
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_bottom);
    }

    private void doCreate() {
        // showLoading must run first because it creates progressHUD, which the next line and each
        // upload callback use.
        showLoading();

        // 上传每张图片
        progressHUD.setMaxProgress(mediaList.size());
        // Counter and map are reset so a retry after a failed attempt starts again from zero.
        totalUploadCount = 0;
        localMediaUrlMap = new HashMap<>();

        for (LocalMedia media : mediaList) {
            ImgService.uploadImgByPath(media.getPath(), new ImgUploadSuccess() {
                @Override
                public void success(final String imgUrl) {
                    // A null URL means this upload failed. It is never counted, so the count
                    // cannot reach mediaList.size() and doUpload does not run for this attempt.
                    // A failure may arrive on OkHttp's thread, so the toast goes to the UI thread.
                    if (imgUrl == null) {
                        // 上传失败
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NormalAction.showErrorToast("上传失败^o^", 300);
                            }
                        });
                        hideLoading();
                    } else {
                        // Callbacks may finish on different threads, so the URL map write, the
                        // increment, the progress update and the completion check share one lock.
                        // That way no URL is lost, and only the callback that brings the count to
                        // mediaList.size() calls doUpload, and it does so exactly once. For 3
                        // images the progress goes 1, 2, 3, and only the third callback posts.
                        synchronized (CreateImgActivity.this) {
                            localMediaUrlMap.put(media.getPath(), imgUrl);
                            totalUploadCount++;

                            progressHUD.setProgress(totalUploadCount);

                            if (totalUploadCount == mediaList.size()) {
                                // 上传完毕
                                doUpload();
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Called from the upload callback that completes the set, still inside its lock, so it may run
     * off the UI thread; UI work after the HTTP reply is posted back through runOnUiThread.
     */
    private void doUpload() {
        Map<String, Object> params = new HashMap<>();
        params.put("cate_id", currCateId);
        params.put("desc", imgDescEdit.getText().toString());
        params.put("type", "IMAGE");

        // Images are listed in mediaList order with their width and height, each paired by path
        // with its uploaded string; a path with no entry is left out.
        List<Map<String, Object>> imgs = new ArrayList<>();
        for (LocalMedia media : mediaList) {
            String imgId = localMediaUrlMap.get(media.getPath());
            if (imgId == null) {
                continue;
            }

            Map<String, Object> map = new HashMap<>();
            map.put("width", media.getWidth());
            map.put("height", media.getHeight());
            map.put("img_id", imgId);

            imgs.add(map);
        }

        params.put("imgs", imgs);

        // 电影ID
        if (currMovie != null) {
            params.put("movieId", currMovie.getMovieId());
        }

        // 书ID
        if (currBook != null) {
            params.put("bookId", currBook.getBookId());
        }

        // 地点
        if (location != null) {
            // A non-empty currDate overrides the place's own date. When the place came from the
            // tip, location is the defaultLocation object itself, so that object changes too.
            if (!TextUtils.isEmpty(currDate)) {
                location.setDate(currDate);
            }
            params.put("location", location.toMap());
        }

        String url = "https://api.example/v2/meet";

        HttpClient.post(url, params, new Callback() {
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
                // Only code "0" is a created meet; anything else keeps the screen and shows the
                // error, as a failed upload does.
                JSONObject resp = null;
                try {
                    resp = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    // a body that is not JSON is no success
                }
                final boolean created = resp != null && "0".equals(resp.getString("code"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (!created) {
                            NormalAction.showErrorToast("上传失败^o^", 300);
                            return;
                        }

                        finish();
                        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_bottom);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both child screens are started with request code 0, so the result code alone tells them
        // apart: -100 is ignored, 101 is a category, 1001 is a place.
        if (resultCode == -100) {
            return;
        }

        if (resultCode == 101) {
            // 选了个分类
            currCateId = data.getStringExtra("cateId");
            String currCateName = data.getStringExtra("cateName");
            String cateType = data.getStringExtra("type");
            cateChoiceBtn.setText(currCateName);

            if (cateType.equals("PRIVATE")) {
                // 私密分类
                cateChoiceBtn.setBackgroundResource(R.drawable.create_img_cate_btn_bg);
            } else {
                // 公开分类
                cateChoiceBtn.setBackgroundResource(R.drawable.create_img_cate_btn_public_bg);
            }
        } else if (resultCode == 1001) {
            // 选了个地点
            location = data.getParcelableExtra("location");
            // Choosing a place also takes its date, replacing any date picked earlier in the
            // dialog.
            currDate = location.getDate();

            locationView.setText(location.addrToStr());
            locationView.setBackgroundResource(R.drawable.send_location_choice_bg);

            dateView.setText(location.getDate());
            dateView.setBackgroundResource(R.drawable.send_location_choice_bg);
        }
    }

    private void previewImgs() {
        ArrayList<String> imgs = new ArrayList<>();
        for (LocalMedia media : mediaList) {
            imgs.add(media.getPath());
        }

        // Each path is loaded at its original size, and watch(0) opens the viewer on the first
        // image.
        imageViewer.overlayStatusBar(false).imageData(imgs).imageLoader(new ImageLoader() {
            @Override
            public void displayImage(Object o, ImageView imageView, LoadCallback loadCallback) {
                Glide.with(CreateImgActivity.this).load((String)o).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imageView);
            }
        }).watch(0);
    }

    private void showLoading() {
        // The determinate pie style lets doCreate show uploads done out of mediaList.size(), e.g.
        // 2 of 3.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                .setLabel("努力创建中^_^")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideLoading() {
        // Assumes showLoading ran first, since progressHUD is null until then.
        progressHUD.dismiss();
    }

    private void jumpToLocationChoice() {
        Intent intent = new Intent(CreateImgActivity.this, MapChoiceLocationActivity.class);
        // The current place, possibly null, is handed to the map chooser; its reply arrives in
        // onActivityResult with result code 1001.
        intent.putExtra("location", location);

        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    private void jumpToDateChoice() {
        DatePickerDialog dialog = new DatePickerDialog(this);

        dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so month 0 is written as "01". The result is
                // always zero-padded as yyyy-MM-dd.
                currDate = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
                dateView.setText(currDate);
                dateView.setBackgroundResource(R.drawable.send_location_choice_bg);
            }
        });

        dialog.show();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only a missing address stops here; rCode is not checked. defaultLocation is already set,
        // because parseImgDefaultLocation creates it before starting the query.
        if (regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }

        // 逆地理编码成功
        defaultLocation.setAddress(regeocodeResult.getRegeocodeAddress().getFormatAddress());
        defaultLocation.setCity(regeocodeResult.getRegeocodeAddress().getCity());
        defaultLocation.setProvince(regeocodeResult.getRegeocodeAddress().getProvince());
        defaultLocation.setDistrict(regeocodeResult.getRegeocodeAddress().getDistrict());
        defaultLocation.setStreetNum(regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber());
        defaultLocation.setStreetName(regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet());
        defaultLocation.setRemark(regeocodeResult.getRegeocodeAddress().getBuilding());
        defaultLocation.setCityCode(regeocodeResult.getRegeocodeAddress().getCityCode());

        // The tip becomes visible only here, after a lookup returned an address, so a tap on it
        // finds defaultLocation filled.
        locationTipView.setVisibility(View.VISIBLE);
        locationTipView.setText(defaultLocation.getAddress());
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    private void locationTipClick() {
        locationTipView.setVisibility(View.INVISIBLE);
        // The suggestion object itself is adopted, not a copy. The date shown is the EXIF date or
        // the BaseUtils.getDate() fallback, and currDate is left as it was.
        location = defaultLocation;
        locationView.setText(location.addrToStr());
        locationView.setBackgroundResource(R.drawable.send_location_choice_bg);

        dateView.setText(location.getDate());
        dateView.setBackgroundResource(R.drawable.send_location_choice_bg);
    }

    private void parseImgDefaultLocation(String imgPath) {
        try {
            // Any exception, such as an unreadable file, ends the method silently with no
            // suggestion.
            ExifInterface exifInterface = new ExifInterface(imgPath);
            // 获取经纬度
            final String lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            final String lng = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

            String exifDate = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            String date = BaseUtils.parseExifDate(exifDate);

            // Without a parseable EXIF date, the suggestion falls back to BaseUtils.getDate().
            if (date == null) {
                date = BaseUtils.getDate();
            }

            // Without usable GPS tags there is no suggestion and no geocode query.
            LatLng latLng = BaseUtils.parseExif(lat, lng);
            if (latLng == null) {
                return;
            }

            // 解析坐标，更新定位点
            CoordinateConverter converter = new CoordinateConverter(this);

            // CoordType.GPS 待转换坐标类型
            converter.from(CoordinateConverter.CoordType.GPS);

            converter.coord(latLng);
            LatLng desLatLng = converter.convert();

            // This check comes after the conversion; without a geocoder, defaultLocation is never
            // created and the tip never appears.
            if (geocodeSearch == null) {
                return;
            }

            defaultLocation = new LocationDetail();
            defaultLocation.setLat(desLatLng.latitude);
            defaultLocation.setLng(desLatLng.longitude);
            defaultLocation.setDate(date);

            LatLonPoint latLonPoint = new LatLonPoint(desLatLng.latitude, desLatLng.longitude);

            // 异步查询
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10000, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
        } catch (Exception e) {
            return;
        }
    }

    private void showBookChoice() {
        // The pop view is anchored on the root view and calls choiceBook on this activity when a
        // book is picked.
        new BookChoicePopView(CreateImgActivity.this, this).show(view);
    }

    private void showMovieChoice() {
        new MovieChoicePopView(this, this).show(view);
    }

    @Override
    public void choiceBook(Book book) {
        // doUpload sends the chosen book as bookId; the label turns green to show that a choice
        // was made.
        currBook = book;
        bookChoiceView.setText(book.getName());
        bookChoiceView.setTextColor(Color.rgb(0, 204, 102));
    }

    @Override
    public void choiceMovie(Movie movie) {
        // doUpload sends the chosen movie as movieId, and the label is marked green in the same
        // way as for books.
        currMovie = movie;
        movieChoiceView.setText(movie.getName());
        movieChoiceView.setTextColor(Color.rgb(0, 204, 102));
    }
}
