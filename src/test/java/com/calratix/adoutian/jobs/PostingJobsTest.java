/*
 * Drives the posting screens end to end in Robolectric against a local test server: the send menu,
 * the blog, image and vlog create screens, the category choice screen with its create popup, and
 * the map location picker. Each test starts the real activities, taps their views, waits on the
 * main looper for server answers, and then checks the screen state or what the server now returns
 * through the API. A child screen's result only reaches its create screen when the test passes it
 * on: openCates, pickLocation or the test itself records the started intent in the request field,
 * and handBack then delivers the child's result code and intent against that same request. Tests
 * that set the adoutian.location property rely on the @After method to clear it.
 */
package com.calratix.adoutian.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.calratix.adoutian.JobTestBase;
import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.MainActivity;
import com.calratix.adoutian.controller.cate.CateChoiceActivity;
import com.calratix.adoutian.controller.location.MapChoiceLocationActivity;
import com.calratix.adoutian.controller.send.CreateBlogActivity;
import com.calratix.adoutian.controller.send.CreateImgActivity;
import com.calratix.adoutian.controller.send.CreateVlogActivity;
import com.calratix.adoutian.controller.send.SendActivity;
import com.calratix.adoutian.controller.user.UserVlogActivity;
import com.calratix.adoutian.model.LocationDetail;
import com.calratix.adoutian.utils.BaseUtils;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The posting jobs: the send menu, the three create screens, the category choice and the
 * location pick, through the app's screens against the backend stand-in.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class PostingJobsTest extends JobTestBase {

    /** The intent a create screen last started for a result. */
    private Intent request;

    @After
    public void clearDeviceLocation() {
        // Cleared after every test so that a location set by one test never supplies the device
        // position in the next one.
        System.clearProperty("adoutian.location");
    }

    @Test
    public void sendMenuOpensTheBlogScreenAndTheGalleryWhosePickOpensTheCreateScreen() throws Exception {
        MainActivity main = start(MainActivity.class);
        // guideDone skips the start guide so the bottom nav bar is on screen and its children can
        // be clicked.
        main.guideDone();
        ((ViewGroup) main.findViewById(R.id.navBarView)).getChildAt(2).performClick();
        Intent menu = started(main);
        assertEquals(SendActivity.class.getName(), menu.getComponent().getClassName());

        // The menu is started from the recorded intent rather than a bare one, so it sees the same
        // extras the main screen sent.
        SendActivity send = start(SendActivity.class, menu);
        send.findViewById(R.id.createBlog).performClick();
        assertEquals(CreateBlogActivity.class.getName(), started(send).getComponent().getClassName());
        // Opening the blog screen leaves the menu open, unlike the gallery path further down,
        // which finishes the menu once a pick is made.
        assertFalse(send.isFinishing());

        // Without this pause the vlog tap would come too soon after the blog tap and the gallery
        // would drop it.
        later();
        send.findViewById(R.id.createVlog).performClick();
        Intent galleryIntent = started(send);
        assertEquals(PictureSelectorSupporterActivity.class.getName(), galleryIntent.getComponent().getClassName());
        assertFalse(start(PictureSelectorSupporterActivity.class, galleryIntent).isFinishing());
        // The gallery library keeps the configuration of the selector it last opened in a
        // singleton, so this reads the options the vlog button set.
        SelectorConfig gallery = SelectorProviders.getInstance().getSelectorConfig();
        assertEquals(SelectMimeType.ofVideo(), gallery.chooseMode);
        ArrayList<LocalMedia> picked = new ArrayList<>(List.of(media(new File("/sdcard/v.mp4"), "video/mp4")));
        // Calling the result listener directly stands for the user confirming a pick in the
        // gallery, without driving the gallery's own views.
        gallery.onResultCallListener.onResult(picked);
        // A one-slot array is used because the lambda below can only capture effectively final
        // locals, and the test needs the intent it finds.
        Intent[] next = new Intent[1];
        waitFor("the create screen", () -> (next[0] = started(send)) != null);
        assertEquals(CreateVlogActivity.class.getName(), next[0].getComponent().getClassName());
        // The picked list has to come back unchanged as the medias extra, since the create screen
        // reads its media from that extra.
        assertEquals(picked, next[0].getParcelableArrayListExtra("medias"));
        assertTrue(send.isFinishing());

        SendActivity again = start(SendActivity.class, menu);
        later();
        again.findViewById(R.id.createImg).performClick();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), started(again).getComponent().getClassName());
        // The image button opens the same gallery activity as the vlog button; only the selector's
        // choose mode tells them apart.
        assertEquals(SelectMimeType.ofImage(), SelectorProviders.getInstance().getSelectorConfig().chooseMode);
        again.findViewById(R.id.closeBtn).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void blogWithCategoryLocationDateBookAndMovieShowsInTheHomeFeed() throws Exception {
        signIn("xiaodou@example.com");
        System.setProperty("adoutian.location", "30.2590,120.1480");
        CreateBlogActivity blog = start(CreateBlogActivity.class);
        TextView cateBtn = blog.findViewById(R.id.cateChoiceBtn);
        // The screen fills in its default category from the server, so the test waits for it
        // before choosing another one.
        waitFor("the default category", () -> cateBtn.getText().toString().equals("给自己"));
        ((EditText) blog.findViewById(R.id.title)).setText("湖边");
        ((EditText) blog.findViewById(R.id.content)).setText("晚风很舒服。");
        pick(blog, openCates(blog), "城市漫步");
        assertEquals("城市漫步", cateBtn.getText().toString());
        // Picking a public category also switches the button text to the public colour, which is
        // taken from BaseUtils.
        assertEquals(BaseUtils.getPublicColor(), cateBtn.getCurrentTextColor());
        String address = pickLocation(blog).addrToStr();
        assertEquals(address, text(blog, R.id.locationChoice));
        blog.findViewById(R.id.dateChoice).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 here is shown as 05 in the text the test
        // waits for.
        dialog.updateDate(2024, 4, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the picked date", () -> text(blog, R.id.dateChoice).equals("2024-05-01"));
        blog.findViewById(R.id.bookChoice).performClick();
        // Each search term is cut down until only one list entry matches it, for example "瓦尔登" for
        // the book title asserted on the next line.
        pickFromPopup(R.id.bookListView, "瓦尔登");
        assertEquals("瓦尔登湖", text(blog, R.id.bookChoice));
        blog.findViewById(R.id.movieChoice).performClick();
        pickFromPopup(R.id.movieListView, "千与");
        assertEquals("千与千寻", text(blog, R.id.movieChoice));

        blog.findViewById(R.id.createBtn).performClick();
        waitFor("the blog to be posted", blog::isFinishing);
        // newest() reads the first entry of the signed-in user's feed, so the blog just posted is
        // expected to be at the top.
        JSONObject meet = newest().getJSONObject("meet");
        assertEquals("2024-05-01", meet.getJSONObject("location").getString("date"));

        MainActivity main = start(MainActivity.class);
        main.guideDone();
        // The whole decor view is searched because the feed is in a fragment; the title shows up
        // only once the feed has loaded.
        waitFor("the blog in the home feed", () -> texts(main.getWindow().getDecorView()).contains("湖边"));
        List<String> shown = texts(main.getWindow().getDecorView());
        for (String field : new String[]{"晚风很舒服。", "瓦尔登湖", "千与千寻", "城市漫步"}) {
            assertTrue(field + " in " + shown, shown.contains(field));
        }
        // The location line is matched by its ending, the 在 prefix followed by the address,
        // because the text before it is not fixed.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.endsWith("在" + address)));
    }

    @Test
    public void bookAndMovieChoicesOutliveAnAnswerThatIsNotJson() throws Exception {
        signIn("xiaodou@example.com");
        CreateBlogActivity blog = start(CreateBlogActivity.class);
        // Waiting here means the screen's start-up requests are answered normally before the error
        // page is switched on.
        waitForNoAnswer();
        serverAnswers(500, "<html>Internal Server Error</html>");
        // Only the book and movie taps run inside callbackCrashes, and the empty list means no
        // callback threw while handling the HTML page.
        assertEquals(List.of(), callbackCrashes(() -> {
            blog.findViewById(R.id.bookChoice).performClick();
            waitForNoAnswer();
            blog.findViewById(R.id.movieChoice).performClick();
            waitForNoAnswer();
        }));
    }

    @Test
    public void imageMeetUploadsEveryImageInPickedOrderWithTheExifLocation() throws Exception {
        signIn("xiaodou@example.com");
        // Only the first file gets GPS and capture-time EXIF, so any location tip or date on
        // screen can only come from it.
        File first = jpeg("first.jpg", true), second = jpeg("second.jpg", false);
        CreateImgActivity img = start(CreateImgActivity.class, withMedias(media(first, "image/jpeg"), media(second, "image/jpeg")));
        assertEquals("2", text(img, R.id.imgCount));
        TextView tip = img.findViewById(R.id.locationTipView);
        waitFor("the EXIF location tip", () -> tip.getVisibility() == View.VISIBLE);
        // The tip starts with the latitude of the first file, which is 31.2304.
        assertTrue(tip.getText().toString().startsWith("北纬31."));
        tip.performClick();
        assertEquals(View.INVISIBLE, tip.getVisibility());
        // Tapping the tip hides it and copies its text into the location choice.
        assertTrue(text(img, R.id.locationChoice).contains(tip.getText()));
        // The date comes from the EXIF capture time, with its colons changed to dashes.
        assertEquals("2024-05-01", text(img, R.id.dateChoice));
        img.findViewById(R.id.imgContent).performClick();
        assertEquals(View.VISIBLE, img.findViewById(R.id.imageViewer).getVisibility());

        ((EditText) img.findViewById(R.id.imgDesc)).setText("两张");
        img.findViewById(R.id.createBtn).performClick();
        waitFor("the image meet to be posted", img::isFinishing);
        JSONObject meet = newest().getJSONObject("meet");
        assertEquals("两张", meet.getString("desc"));
        assertEquals("2024-05-01", meet.getJSONObject("location").getString("date"));
        JSONArray imgs = meet.getJSONArray("imgs");
        assertEquals(2, imgs.size());
        // The served bytes are compared with the files in the order they were picked, so any
        // reordering of uploads would fail here.
        assertArrayEquals(Files.readAllBytes(first.toPath()), served(imgs.getJSONObject(0).getString("img_id")));
        assertArrayEquals(Files.readAllBytes(second.toPath()), served(imgs.getJSONObject(1).getString("img_id")));
    }

    @Test
    public void postsTheServerRefusesKeepTheirScreenAndShowTheError() throws Exception {
        // Nobody is signed in, so the server refuses each post (code 401).
        CreateImgActivity img = start(CreateImgActivity.class, withMedias(media(jpeg("one.jpg", false), "image/jpeg")));
        ((EditText) img.findViewById(R.id.imgDesc)).setText("两张");
        // Nobody is signed in, so the server refuses this post and the screen has to stay open and
        // show its upload error.
        img.findViewById(R.id.createBtn).performClick();
        waitFor("the error toast", () -> "上传失败^o^".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(img.isFinishing());

        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), "not really a movie".getBytes());
        // The shadow retriever answers only for paths that have been registered, which is why each
        // value is keyed by this file's path.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The frame time is in microseconds: 1,500,000 µs is 1500 ms, half of the 3000 ms duration
        // given above.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        CreateVlogActivity vlog = start(CreateVlogActivity.class, withMedias(media(video, "video/mp4")));
        vlog.findViewById(R.id.createBtn).performClick();
        waitFor("the error toast", () -> "上传视频失败^o^".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(vlog.isFinishing());

        CreateBlogActivity blog = start(CreateBlogActivity.class);
        ((EditText) blog.findViewById(R.id.content)).setText("晚风很舒服。");
        blog.findViewById(R.id.createBtn).performClick();
        // The blog screen gives no toast to wait for, so the test waits for its progress dialog to
        // close instead.
        waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(blog.isFinishing());
    }

    @Test
    public void vlogUploadsCoverAndVideoAndShowsInMyVlogs() throws Exception {
        signIn("xiaodou@example.com");
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), "not really a movie".getBytes());
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        LocalMedia clip = media(video, "video/mp4");
        // The duration on the media is kept equal to the 3000 ms in the retriever metadata.
        clip.setDuration(3000);
        CreateVlogActivity vlog = start(CreateVlogActivity.class, withMedias(clip));
        vlog.findViewById(R.id.imgContent).performClick();
        // The video preview opens in a popup window rather than a dialog, so it is found through
        // the application shadow.
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing());
        assertNotNull(preview.getContentView().findViewById(R.id.videoView));
        // The preview is closed before posting so that it does not stay the latest popup window.
        preview.dismiss();

        ((EditText) vlog.findViewById(R.id.imgDesc)).setText("一段");
        vlog.findViewById(R.id.createBtn).performClick();
        waitFor("the vlog to be posted", vlog::isFinishing);

        UserVlogActivity mine = start(UserVlogActivity.class);
        ListView list = mine.findViewById(R.id.vlogDash);
        waitFor("my vlogs", () -> list.getAdapter().getCount() == 1);
        // The vlog list endpoint is read with the session cookie, and the newest entry is expected
        // first.
        JSONObject meet = api("/api/v1/meet/vlog", cookie(), null).getJSONObject("data").getJSONArray("meets").getJSONObject(0);
        assertEquals("一段", meet.getString("desc"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), served(meet.getString("vlogUrl")));
        // The cover is a separate image upload; the test only checks that the server has bytes for
        // it.
        assertTrue(served(meet.getJSONArray("imgs").getJSONObject(0).getString("img_id")).length > 0);
    }

    @Test
    public void categoryChoiceMarksTheCurrentOneAndThePickShowsOnTheCreateScreen() throws Exception {
        signIn("xiaodou@example.com");
        CreateImgActivity img = start(CreateImgActivity.class, withMedias(media(jpeg("one.jpg", false), "image/jpeg")));
        TextView cateBtn = img.findViewById(R.id.cateChoiceBtn);
        waitFor("the default category", () -> cateBtn.getText().toString().equals("给自己"));
        CateChoiceActivity cates = openCates(img);
        ListView list = cates.findViewById(R.id.cateChoiceList);
        // The signed-in user has exactly two categories to choose from.
        assertEquals(2, list.getAdapter().getCount());
        // Only the current category's row gets a choice icon drawable; the other rows have none.
        assertNotNull(((ImageView) row(list, "给自己").findViewById(R.id.choiceIcon)).getDrawable());
        assertNull(((ImageView) row(list, "城市漫步").findViewById(R.id.choiceIcon)).getDrawable());

        pick(img, cates, "城市漫步");
        // 101 is the code the category screen returns for a pick, while its back button returns
        // 100 (see the back test).
        assertEquals(101, shadowOf(cates).getResultCode());
        assertEquals("4", shadowOf(cates).getResultIntent().getStringExtra("cateId"));
        assertEquals("城市漫步", cateBtn.getText().toString());
        // The button background is checked by the resource it was built from, which is the public
        // variant.
        assertEquals(R.drawable.create_img_cate_btn_public_bg, shadowOf(cateBtn.getBackground()).getCreatedFromResId());
    }

    @Test
    public void locationPickShowsTheDeviceLocationThenTheTappedPointAndReturnsIt() throws Exception {
        signIn("xiaodou@example.com");
        System.setProperty("adoutian.location", "39.9250,116.3970");
        CreateBlogActivity blog = start(CreateBlogActivity.class);
        blog.findViewById(R.id.locationChoice).performClick();
        request = started(blog);
        MapChoiceLocationActivity map = start(MapChoiceLocationActivity.class, request);
        // The screen prints coordinates with six decimals, so 39.9250 in the property shows as
        // 39.925000.
        waitFor("the device location", () -> text(map, R.id.currLocation).equals("当前位置：北纬39.925000°，东经116.397000°"));
        com.amap.api.maps.MapView mapView = map.findViewById(R.id.mapView);
        // The map camera is centred on the device location.
        assertEquals(39.925, mapView.getMap().getCameraPosition().target.latitude, 1e-9);

        // The camera is moved to a new point and then the map is clicked; the screen is expected
        // to report that point as its current location.
        mapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(40.0, 116.5)));
        mapView.performClick();
        waitFor("the tapped point", () -> text(map, R.id.currLocation).equals("当前位置：北纬40.000000°，东经116.500000°"));
        map.findViewById(R.id.createBtn).performClick();
        assertEquals(1001, shadowOf(map).getResultCode());
        LocationDetail picked = shadowOf(map).getResultIntent().getParcelableExtra("location");
        // The address in the result is the same one shown after the 当前位置： prefix.
        assertEquals("当前位置：" + picked.getAddress(), text(map, R.id.currLocation));
        assertEquals(40.0, picked.getLat(), 1e-9);
        assertEquals(116.5, picked.getLng(), 1e-9);
        handBack(blog, map);
        assertEquals(picked.addrToStr(), text(blog, R.id.locationChoice));
        // Returning a location also sets the date choice to BaseUtils.getDate().
        assertEquals(BaseUtils.getDate(), text(blog, R.id.dateChoice));
    }

    @Test
    public void emptyBlogSendsNothing() throws Exception {
        signIn("xiaodou@example.com");
        // The feed size read with pz=100 is compared before and after, to prove that no post was
        // created.
        int before = api("/api/v2/dash?pz=100", cookie(), null).getJSONArray("data").size();
        CreateBlogActivity blog = start(CreateBlogActivity.class);
        blog.findViewById(R.id.createBtn).performClick();
        waitForNoAnswer();
        assertFalse(blog.isFinishing());
        // Nothing was sent, so no progress dialog was left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, api("/api/v2/dash?pz=100", cookie(), null).getJSONArray("data").size());
    }

    @Test
    public void missingImageOffersNoLocationAndItsFailedUploadShowsTheErrorAndPostsNothing() throws Exception {
        signIn("xiaodou@example.com");
        int before = api("/api/v2/dash?pz=100", cookie(), null).getJSONArray("data").size();
        // The path does not exist, so there is no EXIF to read for a location and nothing to
        // upload.
        CreateImgActivity img = start(CreateImgActivity.class, withMedias(media(new File("/nowhere/gone.jpg"), "image/jpeg")));
        img.findViewById(R.id.createBtn).performClick();
        waitFor("the error toast", () -> "上传失败^o^".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, img.findViewById(R.id.locationTipView).getVisibility());
        assertFalse(img.isFinishing());
        assertEquals(before, api("/api/v2/dash?pz=100", cookie(), null).getJSONArray("data").size());
    }

    @Test
    public void anUploadTokenAnswerThatIsNotJsonShowsTheErrorAndPostsNothing() throws Exception {
        signIn("xiaodou@example.com");
        int before = api("/api/v2/dash?pz=100", cookie(), null).getJSONArray("data").size();
        CreateImgActivity img = start(CreateImgActivity.class, withMedias(media(jpeg("one.jpg", false), "image/jpeg")));
        waitForNoAnswer();
        serverAnswers(500, "<html>Internal Server Error</html>");
        img.findViewById(R.id.createBtn).performClick();
        waitFor("the error toast", () -> "上传失败^o^".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(img.isFinishing());
        // The normal answers are restored first, because the feed count below would otherwise get
        // the error page as well.
        backToStandIn();
        assertEquals(before, api("/api/v2/dash?pz=100", cookie(), null).getJSONArray("data").size());
    }

    @Test
    public void createCatePopupSendsNothingWithoutANameThenCreatesAndReturnsAPublicCategory() throws Exception {
        signIn("xiaodou@example.com");
        CreateBlogActivity blog = start(CreateBlogActivity.class);
        CateChoiceActivity cates = openCates(blog);
        cates.findViewById(R.id.createCate).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.createCatePopCreate).performClick();
        // No progress dialog was ever created, which shows that no request went out for an empty
        // name.
        assertNull("no HUD, nothing sent", ShadowDialog.getLatestDialog());
        assertFalse(cates.isFinishing());

        ((EditText) pop.findViewById(R.id.cateName)).setText("山野");
        pop.findViewById(R.id.publicCate).performClick();
        pop.findViewById(R.id.createCatePopCreate).performClick();
        waitFor("the new category", cates::isFinishing);
        JSONArray mine = api("/api/v2/cate/choice", cookie(), null).getJSONArray("data");
        // The newly created category is expected last in the choice list.
        JSONObject made = mine.getJSONObject(mine.size() - 1);
        assertEquals("山野", made.getString("name"));
        assertEquals("PUBLIC", made.getString("type"));
        Intent result = shadowOf(cates).getResultIntent();
        assertEquals(101, shadowOf(cates).getResultCode());
        assertEquals(made.getString("id"), result.getStringExtra("cateId"));
        assertEquals("PUBLIC", result.getStringExtra("type"));
    }

    @Test
    public void createCatePopupReopensAsPrivateAndARefusedCreateKeepsItOpen() throws Exception {
        signIn("xiaodou@example.com");
        CreateBlogActivity blog = start(CreateBlogActivity.class);
        CateChoiceActivity cates = openCates(blog);
        cates.findViewById(R.id.createCate).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Public is chosen and then cancelled, to check that reopening the popup returns it to
        // private.
        pop.findViewById(R.id.publicCate).performClick();
        pop.findViewById(R.id.createCatePopCancel).performClick();
        cates.findViewById(R.id.createCate).performClick();
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) again.findViewById(R.id.cateName)).setText("小院");

        // The HTTP status is 200 but the body carries code "500", so the create is refused by the
        // body alone.
        serverAnswers(200, "{\"code\":\"500\"}");
        again.findViewById(R.id.createCatePopCreate).performClick();
        waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cates.isFinishing());
        backToStandIn();
        // After the refusal the popup is still open and can send the same name again.
        again.findViewById(R.id.createCatePopCreate).performClick();
        waitFor("the new category", cates::isFinishing);
        assertEquals("PRIVATE", shadowOf(cates).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void backFromTheChoiceScreensChangesNothingAndAChosenLocationIsShownAgainWithoutLocating() throws Exception {
        signIn("xiaodou@example.com");
        System.setProperty("adoutian.location", "36.0600,120.3800");
        CreateBlogActivity blog = start(CreateBlogActivity.class);
        TextView cateBtn = blog.findViewById(R.id.cateChoiceBtn);
        waitFor("the default category", () -> cateBtn.getText().toString().equals("给自己"));
        CateChoiceActivity cates = openCates(blog);
        cates.findViewById(R.id.backBtn).performClick();
        // Back gives 100, and the create screen keeps its category when that code is handed back.
        assertEquals(100, shadowOf(cates).getResultCode());
        handBack(blog, cates);
        assertEquals("给自己", cateBtn.getText().toString());

        LocationDetail chosen = pickLocation(blog);
        // The property is cleared so that the reopened map has no device location, and whatever it
        // shows has to come from the earlier pick.
        System.clearProperty("adoutian.location");
        blog.findViewById(R.id.locationChoice).performClick();
        request = started(blog);
        MapChoiceLocationActivity map = start(MapChoiceLocationActivity.class, request);
        assertEquals("当前位置：" + chosen.getAddress(), text(map, R.id.currLocation));
        map.findViewById(R.id.backBtn).performClick();
        // The map's back button returns -100, and the create screen keeps the location it already
        // had.
        assertEquals(-100, shadowOf(map).getResultCode());
        handBack(blog, map);
        assertEquals(chosen.addrToStr(), text(blog, R.id.locationChoice));
    }

    // ---------------------------------------------------------------- helpers

    /** Lets a second pass, as between a user's taps (the gallery ignores a tap within 600 ms of the last). */
    private static void later() {
        // One second on the main looper's clock covers the gallery's minimum gap between taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The newest meet of the signed-in user's home feed. */
    private JSONObject newest() throws Exception {
        // Reads the first page of the feed without a size parameter; index 0 is the newest meet.
        return api("/api/v2/dash", cookie(), null).getJSONArray("data").getJSONObject(0);
    }

    /** The bytes the server serves for an uploaded file's CDN URL. */
    private byte[] served(String url) throws Exception {
        // The CDN prefix is removed and the rest, for example u/abc, is used as the path on the
        // local server, which serves the same uploads.
        String key = url.substring("https://cdn.app.example/".length());
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/" + key).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Width and height are set to 8 by 6, the size of the JPEGs made by jpeg().
     */
    private static LocalMedia media(File file, String mimeType) {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setMimeType(mimeType);
        media.setWidth(8);
        media.setHeight(6);
        return media;
    }

    /**
     * Only the medias extra is used by the create screens; the list is copied into an ArrayList
     * because the parcelable list extra needs one.
     */
    private static Intent withMedias(LocalMedia... medias) {
        return new Intent(RuntimeEnvironment.getApplication(), CreateImgActivity.class)
                .putParcelableArrayListExtra("medias", new ArrayList<>(Arrays.asList(medias)));
    }

    /** A small JPEG; with gps, taken in Shanghai on 2024-05-01. */
    private static File jpeg(String name, boolean gps) throws Exception {
        // The file goes in the app cache dir, so the app can read it from the path given in the
        // media.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        // The first pixel is coloured by the gps flag, so files with and without GPS also differ
        // in their image data.
        image.setRGB(0, 0, gps ? 0xff0000 : 0x0000ff);
        ImageIO.write(image, "jpg", file);
        if (gps) {
            // EXIF is written after ImageIO has written the JPEG, and saveAttributes rewrites the
            // file in place.
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setLatLong(31.2304, 121.4737);
            exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:05:01 10:00:00");
            exif.saveAttributes();
        }
        return file;
    }

    /** Taps the create screen's category button and opens the choice screen it starts. */
    private CateChoiceActivity openCates(Activity create) {
        create.findViewById(R.id.cateChoiceBtn).performClick();
        // The intent is stored in request so a later handBack can deliver the result against it.
        request = started(create);
        CateChoiceActivity cates = start(CateChoiceActivity.class, request);
        ListView list = cates.findViewById(R.id.cateChoiceList);
        // The screen is returned only once the category list has loaded from the server.
        waitFor("my categories", () -> list.getAdapter().getCount() > 0);
        return cates;
    }

    /**
     * The rows are rebuilt through the adapter with no view to reuse, so a row off screen is still
     * found; if no row matches the name the test fails with an AssertionError.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.cateName)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** Taps the named category and hands the result back to the create screen. */
    private void pick(Activity create, CateChoiceActivity cates, String name) {
        // The click goes on the name view of the row, since that is the view that makes the pick.
        row(cates.findViewById(R.id.cateChoiceList), name).findViewById(R.id.cateName).performClick();
        handBack(create, cates);
    }

    /** Opens the location screen, waits for the device location and returns it to the create screen. */
    private LocationDetail pickLocation(Activity create) {
        create.findViewById(R.id.locationChoice).performClick();
        request = started(create);
        MapChoiceLocationActivity map = start(MapChoiceLocationActivity.class, request);
        // Only the prefix and 北纬 are matched, so this works for any device location set in the
        // property.
        waitFor("the device location", () -> text(map, R.id.currLocation).startsWith("当前位置：北纬"));
        map.findViewById(R.id.createBtn).performClick();
        handBack(create, map);
        // The location returned is read from the map screen's result intent, the same one handBack
        // has just delivered.
        return shadowOf(map).getResultIntent().getParcelableExtra("location");
    }

    /** Hands a finished screen's result to the create screen that started it, as the system does. */
    private void handBack(Activity create, Activity child) {
        // The child has to have finished, since otherwise there is no final result to pass on.
        assertTrue(child.isFinishing());
        // request has to be the intent this child was started with; openCates, pickLocation and
        // the tests set it just before starting the child.
        shadowOf(create).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits for the open book or movie popup's list, searches it and taps the one result. */
    private static void pickFromPopup(int listId, String words) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(listId);
        // The list starts with five entries, and the search submitted next narrows it to one.
        waitFor("the popup's list", () -> list.getAdapter().getCount() == 5);
        ((SearchView) popup.getContentView().findViewById(R.id.searchView)).setQuery(words, true);
        waitFor("the search", () -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        // Tapping the one result has to close the popup.
        assertFalse(popup.isShowing());
    }
}
