/*
 * Lets the user publish a chosen video as a vlog post with a category, description, optional place
 * and date, and an optional book and movie. On create, a thumbnail frame and the video file are
 * uploaded in parallel; each success callback bumps a shared counter under the activity's lock,
 * and the second success posts the JSON payload. The place can come from the map picker's result,
 * or from a suggestion built out of the video's EXIF GPS tag and a reverse geocode. Category and
 * map results both come back through onActivityResult and are told apart by result code alone.
 */
package com.calratix.adoutian.controller.send;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.utils.LogUtil;
import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.base.NormalAction;
import com.calratix.adoutian.controller.cate.CateChoiceActivity;
import com.calratix.adoutian.controller.location.MapChoiceLocationActivity;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.lib.IconService;
import com.calratix.adoutian.lib.ImgService;
import com.calratix.adoutian.lib.ImgUploadSuccess;
import com.calratix.adoutian.model.Book;
import com.calratix.adoutian.model.LocationDetail;
import com.calratix.adoutian.model.Movie;
import com.calratix.adoutian.utils.BaseUtils;
import com.calratix.adoutian.view.base.VideoPreviewView;
import com.calratix.adoutian.view.book.BookChoiceDelegate;
import com.calratix.adoutian.view.book.BookChoicePopView;
import com.calratix.adoutian.view.movie.MovieChoiceDelegate;
import com.calratix.adoutian.view.movie.MovieChoicePopView;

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
 * Also serves as the reverse-geocode listener and as the callback target for the book and movie
 * pickers.
 */
public class CreateVlogActivity extends CreateBaseActivity implements GeocodeSearch.OnGeocodeSearchListener, MovieChoiceDelegate, BookChoiceDelegate {

    private ImageViewer imageViewer;
    private String currDate;
    /**
     * Cover URL, set by the cover upload callback and sent as the single image entry.
     */
    private String currImgUrl = "";
    /**
     * Video URL, set by the video upload callback.
     */
    private String videoUrl = "";
    private long videoDuration = 0;
    private EditText imgDescEdit;
    private TextView locationView;
    private LocalMedia media;
    private TextView dateView;
    private TextView locationTipView;
    /**
     * Suggested place from EXIF GPS. It is only filled in by the reverse geocode and is used only
     * when the tip is tapped.
     */
    private LocationDetail defaultLocation;
    private View bodyView;
    private GeocodeSearch geocodeSearch;
    private View view;
    private TextView movieChoiceView;
    private TextView bookChoiceView;
    /**
     * Place actually sent. It stays null unless the map picker returns one or the tip is tapped.
     */
    private LocationDetail location;
    /**
     * Count of finished uploads for the current create attempt. It goes from 0 to 2 and is read
     * and changed under the activity's lock.
     */
    private volatile int totalUploadCount = 0;
    private Movie currMovie;
    private Book currBook;
    private KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Inherited selector type for the category picker, set before loadDefaultCate runs.
        cateChoiceType = 2;
        // The intent must carry a non-empty "medias" list; only its first item is used.
        List<LocalMedia> medias = intent.getParcelableArrayListExtra("medias");
        media = medias.get(0);
        videoDuration = media.getDuration();
        //展示图片
        this.view = LayoutInflater.from(this).inflate(R.layout.create_vlog, null);
        bodyView = view.findViewById(R.id.body);
        ImageView imgContentView = view.findViewById(R.id.imgContent);
        Glide.with(this).load(media.getPath()).into(imgContentView);
        imgContentView.setOnClickListener(view -> previewVideo());
        ImageView playIcon = view.findViewById(R.id.playIcon);
        playIcon.setImageDrawable(IconService.getPlayIcon(this, 40));
        cateChoiceBtn = view.findViewById(R.id.cateChoiceBtn);
        cateChoiceBtn.setOnClickListener(v -> jumpToChoiceCate());
        imgDescEdit = view.findViewById(R.id.imgDesc);
        TextView backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> doBack());
        TextView createBtn = view.findViewById(R.id.createBtn);
        createBtn.setOnClickListener(v -> doCreate());
        locationView = view.findViewById(R.id.locationChoice);
        locationView.setOnClickListener(v -> jumpToLocationChoice());
        dateView = view.findViewById(R.id.dateChoice);
        dateView.setOnClickListener(v -> jumpToDateChoice());
        bookChoiceView = view.findViewById(R.id.bookChoice);
        bookChoiceView.setOnClickListener(v -> showBookChoice());
        movieChoiceView = view.findViewById(R.id.movieChoice);
        movieChoiceView.setOnClickListener(v -> showMovieChoice());
        imageViewer = view.findViewById(R.id.imageViewer);
        locationTipView = view.findViewById(R.id.locationTipView);
        locationTipView.setVisibility(View.INVISIBLE);
        locationTipView.setOnClickListener(v -> locationTipClick());
        setContentView(view);
        //逻辑处理
        loadDefaultCate();
        try {
            // The privacy flags are set before the search is built. If building it throws,
            // geocodeSearch stays null and parseImgDefaultLocation stops before querying.
            ServiceSettings.updatePrivacyAgree(this,true);
            ServiceSettings.updatePrivacyShow(this,true,true);
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {
            LogUtil.e("GeocodeSearch init error:", e.getMessage());
        }
        // Runs after geocodeSearch is set up, because it may start an asynchronous query on it.
        parseImgDefaultLocation(media.getPath());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void jumpToChoiceCate() {
        Intent intent = new Intent(this, CateChoiceActivity.class);
        intent.putExtra("cateId", currCateId);
        // Request code 0 is shared with the map picker, so onActivityResult dispatches on the
        // result code instead.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    private void doBack() {
        finish();
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_bottom);
    }

    private void doCreate() {
        showLoading();
        // Progress runs from 0 to 2, one step per finished upload.
        progressHUD.setMaxProgress(2);
        // Resets the counter, so a retry after a failed attempt needs both uploads to succeed
        // again.
        totalUploadCount = 0;
        uploadVideoCover(media.getPath());
        uploadVideo(media.getPath());
    }

    private void doUpload() {
        // Called only from inside the synchronized block, once both uploads have set currImgUrl
        // and videoUrl.
        Map<String, Object> data = new HashMap<>();
        data.put("cate_id", currCateId);
        data.put("desc", imgDescEdit.getText().toString());
        data.put("type", "IMAGE");
        List<Map<String, Object>> imgs = new ArrayList<>();
        // The single image entry pairs the cover URL with the video's own width and height.
        Map<String, Object> imgMap = new HashMap<>();
        imgMap.put("width", media.getWidth());
        imgMap.put("height", media.getHeight());
        imgMap.put("img_id", currImgUrl);
        imgs.add(imgMap);
        data.put("imgs", imgs);
        data.put("subtype", 1);
        data.put("vlogUrl", videoUrl);
        data.put("vlogDuration", videoDuration);
        if (currMovie != null) {
            data.put("movieId", currMovie.getMovieId());
        }
        if (currBook != null) {
            data.put("bookId", currBook.getBookId());
        }
        if (location != null) {
            // A date picked by the user, or taken from the map result, overwrites the location's
            // own date. With an empty currDate, the location keeps its EXIF or current date.
            if (!TextUtils.isEmpty(currDate)) {
                location.setDate(currDate);
            }
            data.put("location", location.toMap());
        }
        // Only code "0" closes the screen. A network failure or any other answer hides the HUD, so
        // the user stays here and can tap create again; an answer that is not a success also shows
        // the error, as a failed upload does.
        HttpClient.post("https://meet-api.example/v2/meet", data, new Callback() {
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
                            NormalAction.showErrorToast("上传视频失败^o^", 300);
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
        // The result code, not the request code, decides which picker answered. Any unmatched code
        // changes nothing.
        if (resultCode == -100) {
            return;
        } else if (resultCode == 101) {
            // Code 101 is expected to carry cateId, cateName and type extras. Anything other than
            // "PRIVATE" gets the public button style.
            currCateId = data.getStringExtra("cateId");
            String cateName = data.getStringExtra("cateName");
            String cateType = data.getStringExtra("type");
            cateChoiceBtn.setText(cateName);
            if (cateType.equals("PRIVATE")) {
                cateChoiceBtn.setBackgroundResource(R.drawable.create_img_cate_btn_bg);
            } else {
                cateChoiceBtn.setBackgroundResource(R.drawable.create_img_cate_btn_public_bg);
            }
        } else if (resultCode == 1001) {
            // Code 1001 carries the picked location. Its date also replaces currDate, so a date
            // picked earlier is dropped.
            location = data.getParcelableExtra("location");
            currDate = location.getDate();
            locationView.setText(location.addrToStr());
            locationView.setBackgroundResource(R.drawable.send_location_choice_bg);
            dateView.setText(location.getDate());
            dateView.setBackgroundResource(R.drawable.send_location_choice_bg);
        }
    }


    private void uploadVideo(String path) {
        ImgService.uploadImgByPath(path, new ImgUploadSuccess() {
            @Override
            public void success(String url) {
                // A null result means the upload failed. The counter is not incremented, so this
                // attempt never reaches doUpload even if the other upload succeeds. A failure may
                // arrive on OkHttp's thread, so the toast goes to the UI thread.
                if (url == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NormalAction.showErrorToast("上传视频失败^o^", 300);
                        }
                    });
                    hideLoading();
                    return;
                }
                videoUrl = url;
                // Locks on the activity, the same monitor the cover callback uses, so exactly one
                // of the two callbacks sees the count reach 2. Example: the cover finishes first
                // (1 of 2), then the video (2 of 2), which calls doUpload.
                synchronized (CreateVlogActivity.this) {
                    totalUploadCount++;
                    progressHUD.setProgress(totalUploadCount);
                    if (totalUploadCount == 2) {
                        doUpload();
                    }
                }
            }
        });
    }

    private void uploadVideoCover(String path) {
        // The cover is a frame taken from the video at MINI_KIND size, uploaded as a bitmap rather
        // than from a path.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        ImgService.uploadImg(bitmap, new ImgUploadSuccess() {
            @Override
            public void success(String imgUrl) {
                // As with the video upload, a null URL leaves the counter short, so this attempt
                // never posts.
                if (imgUrl == null) {
                    NormalAction.showErrorToast("上传视频失败^o^", 300);
                    hideLoading();
                    return;
                }
                currImgUrl = imgUrl;
                synchronized (CreateVlogActivity.this) {
                    totalUploadCount++;
                    progressHUD.setProgress(totalUploadCount);
                    if (totalUploadCount == 2) {
                        doUpload();
                    }
                }
            }
        });
    }

    private void previewVideo() {
        VideoPreviewView previewView = new VideoPreviewView(this);
        previewView.showPreviewVideo(media.getPath());
    }

    private void showLoading() {
        // A new HUD is built on each create. hideLoading dismisses the most recent one.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                .setLabel("努力创建中^_^")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }


    /**
     * Only reverse geocoding is requested, so forward results are ignored.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    private void jumpToLocationChoice() {
        Intent intent = new Intent(this, MapChoiceLocationActivity.class);
        // Passes the current place, which may be null, so the picker can start from it.
        intent.putExtra("location", location);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // With no address the tip stays hidden, and defaultLocation keeps only its coordinates and
        // date.
        if (regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        defaultLocation.setAddress(regeocodeResult.getRegeocodeAddress().getFormatAddress());
        defaultLocation.setCity(regeocodeResult.getRegeocodeAddress().getCity());
        defaultLocation.setProvince(regeocodeResult.getRegeocodeAddress().getProvince());
        defaultLocation.setDistrict(regeocodeResult.getRegeocodeAddress().getDistrict());
        defaultLocation.setStreetNum(regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber());
        defaultLocation.setStreetName(regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet());
        defaultLocation.setRemark(regeocodeResult.getRegeocodeAddress().getBuilding());
        defaultLocation.setCityCode(regeocodeResult.getRegeocodeAddress().getCityCode());
        // The tip appears only after a successful lookup, showing the formatted address.
        locationTipView.setVisibility(View.VISIBLE);
        locationTipView.setText(defaultLocation.getAddress());
    }

    private void locationTipClick() {
        locationTipView.setVisibility(View.INVISIBLE);
        // Shares the same object instead of copying it, so a date set later in doUpload also
        // changes defaultLocation.
        location = defaultLocation;
        locationView.setText(location.addrToStr());
        locationView.setBackgroundResource(R.drawable.send_location_choice_bg);
        dateView.setText(location.getDate());
        dateView.setBackgroundResource(R.drawable.send_location_choice_bg);
    }

    /**
     * Any failure, whether unreadable metadata, no GPS tag or a conversion error, is swallowed and
     * leaves no suggestion.
     */
    private void parseImgDefaultLocation(String path) {
        try {
            ExifInterface ei = new ExifInterface(path);
            String lat = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String lng = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String dateStr = ei.getAttribute(ExifInterface.TAG_DATETIME);
            dateStr = BaseUtils.parseExifDate(dateStr);
            if (dateStr == null) {
                // Without a readable EXIF date, the suggestion uses the current date from
                // BaseUtils.getDate.
                dateStr = BaseUtils.getDate();
            }
            LatLng latLng = BaseUtils.parseExif(lat, lng);
            if (latLng == null) {
                return;
            }
            CoordinateConverter converter = new CoordinateConverter(this);
            // EXIF holds raw GPS coordinates, and they are converted into the map SDK's coordinate
            // system before the lookup.
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(latLng);
            LatLng desLatLng = converter.convert();
            if (geocodeSearch == null) {
                return;
            }
            // Created before the query is sent, so onRegeocodeSearched can fill in this instance.
            defaultLocation = new LocationDetail();
            defaultLocation.setLat(desLatLng.latitude);
            defaultLocation.setLng(desLatLng.longitude);
            defaultLocation.setDate(dateStr);
            LatLonPoint point = new LatLonPoint(desLatLng.latitude, desLatLng.longitude);
            // Searches within a radius of 10000 around the point, using the AMAP coordinate type.
            // The result arrives in onRegeocodeSearched.
            RegeocodeQuery query = new RegeocodeQuery(point, 10000, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
        } catch (Exception ignored) {
        }
    }

    private void jumpToDateChoice() {
        DatePickerDialog dialog = new DatePickerDialog(this);
        dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                // DatePicker months start at zero, hence the +1. Month 0 and day 5 give "-01-05"
                // after the year. This sets currDate only, not location, and doUpload applies it.
                currDate = String.format("%04d-%02d-%02d", year, month + 1, date);
                dateView.setText(currDate);
                dateView.setBackgroundResource(R.drawable.send_location_choice_bg);
            }
        });
        dialog.show();
    }

    //显示图书选择
    private void showBookChoice() {
        // The popup is anchored to the root view, and the choice returns through choiceBook.
        new BookChoicePopView(this, this).show(view);
    }

    //显示电影选择
    private void showMovieChoice() {
        new MovieChoicePopView(this, this).show(view);
    }

    @Override
    public void choiceBook(Book book) {
        currBook = book;
        // The green text marks that a choice was made. Picking again replaces the previous book.
        bookChoiceView.setText(book.getName());
        bookChoiceView.setTextColor(Color.rgb(0, 204, 102));
    }

    @Override
    public void choiceMovie(Movie movie) {
        // Replaces any earlier movie. doUpload sends its id only when one was chosen.
        currMovie = movie;
        movieChoiceView.setText(movie.getName());
        movieChoiceView.setTextColor(Color.rgb(0, 204, 102));
    }
}
