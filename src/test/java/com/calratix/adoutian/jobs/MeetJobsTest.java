/*
 * Drives the app's home feed, square, category, doulist, meet, comment and user screens under
 * Robolectric against a local HTTP server, checking what each screen shows, which screen it starts
 * and what the server records after a tap. Each test seeds data through api or createText with a
 * signed-in cookie, opens a screen, and then polls with waitFor or settle, since the screens
 * update only after the triggering call has returned. Failure cases change the server's answers
 * with serverAnswers and restore them with backToStandIn. The order is always switch, trigger,
 * wait for the attempt to end, restore and retry. The private helpers at the end find views by
 * their text, follow started intents and popups, and read server state directly so it can be
 * compared with the screen.
 */
package com.calratix.adoutian.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.JobTestBase;
import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.controller.FullMeetActivity;
import com.calratix.adoutian.controller.MainActivity;
import com.calratix.adoutian.controller.accessin.LoginActivity;
import com.calratix.adoutian.controller.cate.CateDashActivity;
import com.calratix.adoutian.controller.comment.CommentActivity;
import com.calratix.adoutian.controller.doulist.DoulistDashActivity;
import com.calratix.adoutian.controller.user.UserFootActivity;
import com.calratix.adoutian.controller.user.UserPageActivity;
import com.calratix.adoutian.controller.user.UserProfileActivity;
import com.calratix.adoutian.controller.user.UserVlogActivity;
import com.calratix.adoutian.utils.DouApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The jobs of reading and acting on meets (home feed, square, category, doulist, meet page,
 * comments, user pages), through the app's screens against the backend stand-in. The tall screen
 * lets the lists lay out every row.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class MeetJobsTest extends JobTestBase {

    /**
     * Counts here are rows of the home list, one head row plus one per meet. Page 1 is the head
     * plus 10 meets, so 11 rows, and page 2 adds the other 2, so 13. With the extra meet there are
     * 13 meets, and a refresh must fall back to 11 rows with the newest on top.
     */
    @Test
    public void homeFeedShowsMeetsRefreshesPagesAndHeadOpensFootprints() throws Exception {
        signIn("xiaodou@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        for (int i = 1; i <= 4; i++) {
            createText(cookie, "4", "新豆苗" + i);
        }
        MainActivity main = home();
        // 12 meets: page 1 holds the newest 10, so the oldest waits for the next page.
        waitFor("page 1", () -> texts(main).contains("新豆苗4"));
        assertFalse(texts(main).contains("梧桐区的早晨"));
        // Loading more is started on the refresh layout directly, as a pull from the bottom would
        // start it, rather than by scrolling the list.
        main.<BGARefreshLayout>findViewById(R.id.swipe_container).beginLoadingMore();
        ListView list = main.findViewById(R.id.homeDash);
        waitFor("page 2", () -> list.getCount() == 13);
        // Row 12 is the last of the 13. Selecting it brings the row into view so its text can be
        // found among the laid-out views.
        list.setSelection(12);
        waitFor("end of page 2", () -> texts(main).contains("梧桐区的早晨"));
        list.setSelection(0);

        createText(cookie, "4", "刷新后的豆苗");
        main.<BGARefreshLayout>findViewById(R.id.swipe_container).beginRefreshing();
        // A refresh replaces the list with page 1: the head and the newest 10.
        waitFor("refreshed page 1", () -> list.getCount() == 11 && texts(main).contains("刷新后的豆苗"));

        // Tapping the content view must start the footprints screen, judged by the class named in
        // the intent that started() returns.
        main.findViewById(R.id.content).performClick();
        assertEquals(UserFootActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /**
     * The doubled beginLoadingMore must still leave exactly 13 rows once the server is quiet,
     * because a second page 2 would add two more rows. Each broken refresh must leave the
     * REFRESHING state. The last refresh checks that the list can still reload after both
     * failures.
     */
    @Test
    public void homeFeedPagesOnceAndRefreshesAgainAfterAFailedOrUnreadableLoad() throws Exception {
        signIn("xiaodou@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        for (int i = 1; i <= 4; i++) {
            createText(cookie, "4", "新豆苗" + i);
        }
        MainActivity main = home();
        ListView list = main.findViewById(R.id.homeDash);
        BGARefreshLayout layout = main.findViewById(R.id.swipe_container);
        waitFor("page 1", () -> list.getCount() == 11);
        // A second load-more while page 2 is pending asks for nothing.
        layout.beginLoadingMore();
        layout.beginLoadingMore();
        waitFor("page 2", () -> list.getCount() >= 13);
        // Waiting until no answer is pending, before the exact count is asserted, lets a late
        // duplicate page show up in the count.
        waitForNoAnswer();
        assertEquals(13, list.getCount());

        // The first pass answers 502 with no body and the second answers 502 with an HTML page
        // that cannot be read as JSON.
        for (String body : new String[] {null, "<html>"}) {
            serverAnswers(502, body);
            layout.beginRefreshing();
            // Only the refresh state is awaited. A failure path that never ends the refresh would
            // time out here.
            waitFor("failed refresh ends", () -> layout.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING);
        }
        // Normal answers come back before the last pull, which must rebuild page 1 to 11 rows.
        backToStandIn();
        layout.beginRefreshing();
        waitFor("refreshed page 1", () -> list.getCount() == 11);
    }

    /**
     * This starts signed out. A 200 answer whose JSON code is 500 must still end the refresh, and
     * the next pull must then bring in a meet created after the failure.
     */
    @Test
    public void homeFeedRefreshesAgainAfterAnErrorCode() throws Exception {
        MainActivity main = home();
        ListView list = main.findViewById(R.id.homeDash);
        BGARefreshLayout layout = main.findViewById(R.id.swipe_container);
        waitFor("page 1", () -> list.getCount() > 1);
        serverAnswers(200, "{\"code\":\"500\"}");
        layout.beginRefreshing();
        waitFor("rejected refresh ends", () -> layout.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING);
        backToStandIn();
        // Signing in comes after the answers are restored, because createText needs a session
        // cookie from a working server.
        signIn("xiaodou@example.com");
        createText(DataStorageCenter.getInstance().getCookies(), "4", "刷新后的豆苗");
        layout.beginRefreshing();
        waitFor("refreshed", () -> texts(main).contains("刷新后的豆苗"));
    }

    /**
     * The test expects callbackCrashes to collect nothing. Both tabs start a refresh, and the
     * activity is paused, stopped and destroyed, with the answers (code 0 and an empty data array)
     * meant to arrive only after that. The lists must therefore take answers for a destroyed
     * screen without failing.
     */
    @Test
    public void answersArrivingAfterTheHomeAndSquareAreClosedAreDropped() throws Exception {
        // The activity is built through a controller rather than start() so that the test can
        // drive pause, stop and destroy itself.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = enter(screen.get());
        ListView home = main.findViewById(R.id.homeDash);
        waitFor("home", () -> home.getCount() > 1);
        // Tab index 1 is the square, whose banners and doulist tag are awaited next.
        tab(main, 1);
        waitFor("square", () -> texts(main).contains("有趣豆列"));
        // Both tabs refresh, then the screen closes before any answer.
        assertEquals(List.of(), callbackCrashes(() -> answerAfterLeaving(4, "{\"code\":\"0\",\"data\":[]}", () -> {
            main.<BGARefreshLayout>findViewById(R.id.swipe_container).beginRefreshing();
            main.<BGARefreshLayout>findViewById(R.id.squareSwipe).beginRefreshing();
        }, () -> screen.pause().stop().destroy())));
    }

    /**
     * A category banner, a doulist tag and a meet cell must each start their own screen, carrying
     * the seeded ids as string extras: category 4, doulist 1 and meet 4.
     */
    @Test
    public void squareShowsBannersAndMeetsAndOpensThem() throws Exception {
        MainActivity main = home();
        tab(main, 1);
        waitFor("square", () -> texts(main).containsAll(List.of("精彩豆地", "城市漫步", "有趣豆列", "#在路上#", "退潮以后，沙滩上全是小螃蟹。")));

        // tap() clicks the nearest clickable view around the exact text. next() then checks the
        // class that was started and hands back its intent so the extra can be read.
        tap(main, "城市漫步");
        assertEquals("4", next(main, CateDashActivity.class).getStringExtra("cateId"));
        tap(main, "#在路上#");
        assertEquals("1", next(main, DoulistDashActivity.class).getStringExtra("doulistId"));
        tap(main, "退潮以后，沙滩上全是小螃蟹。");
        assertEquals("4", next(main, FullMeetActivity.class).getStringExtra("meetId"));
    }

    @Test
    public void squarePagesReadOnInTheOrderOfTheirUuid() throws Exception {
        signIn("cat@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        List<String> made = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            // createText returns the content as the server echoes it back, so made holds each text
            // exactly as a cell shows it.
            made.add(createText(cookie, "6", "广场豆苗" + i));
        }
        MainActivity main = home();
        tab(main, 1);
        // Two banner rows, then 21 meets three to a row.
        ListView list = main.findViewById(R.id.squareDash);
        // 9 rows are the 2 banner rows plus 21 meets at three to a row, which is 7 rows.
        waitFor("square page 1", () -> list.getCount() == 9);
        main.<BGARefreshLayout>findViewById(R.id.squareSwipe).beginLoadingMore();
        // 27 public meets: a reshuffled page 2 would repeat some and miss others.
        waitFor("square page 2", () -> squareTexts(main).containsAll(made));
        List<String> shown = squareTexts(main);
        // The shown texts go into a set. A set as large as the list means no text appears twice
        // across the two pages.
        assertEquals(new java.util.HashSet<>(shown).size(), shown.size());
    }

    /**
     * With 27 meets, page 1 shows 21 in 7 rows (9 rows with the banners) and page 2 adds 6 in 2
     * rows, giving 11. A second copy of page 2 would make 13.
     */
    @Test
    public void squarePagesOnceAndRefreshesAgainAfterAFailedOrRejectedLoad() throws Exception {
        signIn("cat@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        for (int i = 1; i <= 20; i++) {
            createText(cookie, "6", "广场豆苗" + i);
        }
        MainActivity main = home();
        tab(main, 1);
        ListView list = main.findViewById(R.id.squareDash);
        BGARefreshLayout layout = main.findViewById(R.id.squareSwipe);
        waitFor("square page 1", () -> list.getCount() == 9);
        // A second load-more while page 2 is pending asks for nothing: 27 meets make 9 rows.
        layout.beginLoadingMore();
        layout.beginLoadingMore();
        waitFor("square page 2", () -> list.getCount() >= 11);
        waitForNoAnswer();
        assertEquals(11, list.getCount());

        // Both broken answers have status 200: the first has no body, the second a body whose code
        // is 500.
        for (String body : new String[] {null, "{\"code\":\"500\"}"}) {
            serverAnswers(200, body);
            layout.beginRefreshing();
            waitFor("failed refresh ends", () -> layout.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING);
        }
        backToStandIn();
        layout.beginRefreshing();
        waitFor("refreshed page 1", () -> list.getCount() == 9);
    }

    /**
     * The head counts 22 meets, the 19 made here plus 3 already in category 4. The oldest seeded
     * meet only arrives with page 2, so its text is absent until the load-more.
     */
    @Test
    public void catePageShowsHeadFavorsAndPages() throws Exception {
        signIn("sea@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        for (int i = 1; i <= 19; i++) {
            createText(cookie, "4", "地里豆苗" + i);
        }
        CateDashActivity page = start(CateDashActivity.class, new Intent().putExtra("cateId", "4"));
        waitFor("cate head", () -> texts(page).containsAll(List.of("城市漫步", "走过的街道和遇见的风景",
                "22个豆苗，被收藏0次", "山间小豆创建", "收藏", "地里豆苗19")));
        assertFalse(texts(page).contains("沿着武康路走了一圈，梧桐叶开始变黄了。"));
        page.<BGARefreshLayout>findViewById(R.id.cateSwipe).beginLoadingMore();
        waitFor("cate page 2", () -> texts(page).contains("沿着武康路走了一圈，梧桐叶开始变黄了。"));

        // The head changes to one favor and the button changes its label at once, before any
        // answer. cate() then polls the server until its favor_count agrees.
        page.findViewById(R.id.favorBtn).performClick();
        assertTrue(texts(page).containsAll(List.of("22个豆苗，被收藏1次", "取消收藏")));
        waitFor("favored on the server", () -> cate(cookie).getIntValue("favor_count") == 1);
        page.findViewById(R.id.favorBtn).performClick();
        assertTrue(texts(page).containsAll(List.of("22个豆苗，被收藏0次", "收藏")));
        waitFor("unfavored on the server", () -> cate(cookie).getIntValue("favor_count") == 0);
    }

    /**
     * The first wait passes once a right-hand cell is shown, that is, once a row holds three
     * meets. Meet 1 is then deleted and the list refreshed, leaving that row with two. No
     * right-hand text or image may remain visible from the deleted meet.
     */
    @Test
    public void catePageRefreshedWithFewerMeetsShowsNoneInTheFreedSlot() throws Exception {
        signIn("xiaodou@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        CateDashActivity page = start(CateDashActivity.class, new Intent().putExtra("cateId", "4"));
        waitFor("three meets", () -> shownView(page, R.id.rightMeetText) != null || shownView(page, R.id.rightMeetImg) != null);
        assertEquals("0", api("/api/v3/meet/delete", cookie, "{\"meet_id\":\"1\"}").getString("code"));
        page.<BGARefreshLayout>findViewById(R.id.cateSwipe).beginRefreshing();
        // A fixed wait is used because the checks that follow are for things being absent, which
        // no condition can await.
        settle(1500);
        assertFalse(texts(page).contains("沿着武康路走了一圈，梧桐叶开始变黄了。"));
        assertEquals(null, shownView(page, R.id.rightMeetText));
        assertEquals(null, shownView(page, R.id.rightMeetImg));
    }

    /**
     * Status 0 with no body is how this file makes calls fail to reach the server. The favor must
     * show at once and then go back to zero when the call fails.
     */
    @Test
    public void catePageFavorThatCannotReachTheServerGoesBack() throws Exception {
        signIn("sea@example.com");
        CateDashActivity page = start(CateDashActivity.class, new Intent().putExtra("cateId", "4"));
        waitFor("cate head", () -> texts(page).containsAll(List.of("3个豆苗，被收藏0次", "收藏")));
        serverAnswers(0, null);
        page.findViewById(R.id.favorBtn).performClick();
        assertTrue(texts(page).containsAll(List.of("3个豆苗，被收藏1次", "取消收藏")));
        waitFor("the favor to go back", () -> texts(page).containsAll(List.of("3个豆苗，被收藏0次", "收藏")));
    }

    @Test
    public void catePageShowsAPullDuringItsFirstPageOnceAndRefreshesAndPagesAgainAfterAFailure() throws Exception {
        signIn("sea@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        for (int i = 1; i <= 19; i++) {
            createText(cookie, "4", "地里豆苗" + i);
        }
        // Pulled before page 1 arrives: both answers are page 1, shown once (21 meets in 7 rows).
        ActivityController<CateDashActivity> controller = Robolectric.buildActivity(CateDashActivity.class,
                new Intent().putExtra("cateId", "4")).create();
        BGARefreshLayout swipe = controller.get().findViewById(R.id.cateSwipe);
        swipe.beginRefreshing();
        CateDashActivity page = controller.start().postCreate(null).resume().visible().get();
        ListView list = page.findViewById(R.id.cateDash);
        waitFor("page 1", () -> texts(page).contains("地里豆苗19"));
        waitForNoAnswer();
        // 8 rows are the head plus 21 meets in 7 rows. Showing page 1 twice would give 15.
        assertEquals(8, list.getCount());

        // A load-more and a refresh that fail (no network, then an error code) end, so both work again.
        for (int i = 0; i < 2; i++) {
            serverAnswers(200, i == 0 ? null : "{\"code\":\"500\"}");
            swipe.beginLoadingMore();
            waitForNoAnswer();
            swipe.beginRefreshing();
            waitForNoAnswer();
            backToStandIn();
            String made = createText(cookie, "4", "又一棵" + i);
            swipe.beginRefreshing();
            waitFor("the refresh after failure " + i, () -> texts(page).contains(made) && list.getCount() == 8);
            swipe.beginLoadingMore();
            waitFor("page 2 after failure " + i, () -> list.getCount() == 9);
        }
    }

    /**
     * The like count changes on the screen right away, and doulistLikes then polls the server for
     * the same count.
     */
    @Test
    public void doulistPageShowsHeadMeetsAndLikes() throws Exception {
        signIn("cat@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        DoulistDashActivity page = start(DoulistDashActivity.class, new Intent().putExtra("doulistId", "1"));
        waitFor("doulist", () -> texts(page).containsAll(List.of("#在路上#", "走过的城市和街道", "包含3个豆苗",
                "山间小豆创建", "0人喜欢", "在街角发现一家旧书店。", "沿着武康路走了一圈，梧桐叶开始变黄了。")));

        page.findViewById(R.id.likeIcon).performClick();
        assertTrue(texts(page).contains("1人喜欢"));
        waitFor("liked on the server", () -> doulistLikes(cookie) == 1);
        page.findViewById(R.id.likeIcon).performClick();
        assertTrue(texts(page).contains("0人喜欢"));
        waitFor("unliked on the server", () -> doulistLikes(cookie) == 0);
    }

    /**
     * The like shows at once and reverts when the call fails. After the answers are restored, the
     * same button must work again and reach the server.
     */
    @Test
    public void doulistLikeThatCannotReachTheServerGoesBack() throws Exception {
        signIn("cat@example.com");
        DoulistDashActivity page = start(DoulistDashActivity.class, new Intent().putExtra("doulistId", "1"));
        waitFor("doulist", () -> texts(page).contains("0人喜欢"));
        serverAnswers(0, null);
        page.findViewById(R.id.likeIcon).performClick();
        assertTrue(texts(page).contains("1人喜欢"));
        waitFor("the like to go back", () -> texts(page).contains("0人喜欢"));
        backToStandIn();
        page.findViewById(R.id.likeIcon).performClick();
        assertTrue(texts(page).contains("1人喜欢"));
        waitFor("liked on the server", () -> doulistLikes(DataStorageCenter.getInstance().getCookies()) == 1);
    }

    @Test
    public void doulistPageRefreshesAgainAfterAFailedRefresh() throws Exception {
        signIn("cat@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        DoulistDashActivity page = start(DoulistDashActivity.class, new Intent().putExtra("doulistId", "1"));
        waitFor("doulist", () -> texts(page).contains("0人喜欢"));
        // The doulist screen's refresh layout has the id R.id.cateSwipe.
        BGARefreshLayout swipe = page.findViewById(R.id.cateSwipe);
        // No network, then an error code: each failed refresh ends, so the next pull shows the new likes.
        for (int i = 0; i < 2; i++) {
            serverAnswers(200, i == 0 ? null : "{\"code\":\"500\"}");
            swipe.beginRefreshing();
            waitForNoAnswer();
            backToStandIn();
            // The first pass sends type 1 to like, and the second sends type 0 to unlike. The
            // expected text therefore goes from one like to none.
            api("/api/v1/doulist/like", cookie, "{\"type\":" + (1 - i) + ",\"listId\":\"1\"}");
            swipe.beginRefreshing();
            String likes = (1 - i) + "人喜欢";
            waitFor("the refresh after failure " + i, () -> texts(page).contains(likes));
        }
    }

    /**
     * Three kinds of meet are opened: a text meet without a read-more link, an image meet whose
     * image tap opens a preview popup, and a newly made image meet carrying a vlogUrl, which shows
     * a play icon and opens a video popup.
     */
    @Test
    public void meetPageShowsBlogImagesAndVlogAndLikes() throws Exception {
        signIn("sea@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        FullMeetActivity blog = meetPage("1");
        assertTrue(texts(blog).contains("沿着武康路走了一圈，梧桐叶开始变黄了。"));
        assertFalse(texts(blog).contains("查看全文"));
        blog.findViewById(R.id.likeBtn).performClick();
        waitFor("liked", () -> texts(blog).contains("1次喜欢，0评论"));
        // meet() reads the server's copy, so the like is checked where it is stored as well as on
        // the screen.
        assertTrue(meet(cookie, "1").getJSONObject("meet").getBooleanValue("liked"));
        blog.findViewById(R.id.likeBtn).performClick();
        waitFor("unliked", () -> texts(blog).contains("0次喜欢，0评论"));
        assertEquals(0, meet(cookie, "1").getJSONObject("meet").getIntValue("liked_count"));

        FullMeetActivity img = meetPage("2");
        assertTrue(texts(img).containsAll(List.of("西湖边的傍晚", "+1")));
        img.findViewById(R.id.imgContent).performClick();
        View viewer = latestPopup().getContentView().findViewById(R.id.imgPreviewer);
        assertEquals(View.VISIBLE, viewer.getVisibility());

        JSONObject vlog = api("/v2/meet", cookie, "{\"type\":\"IMAGE\",\"subtype\":1,\"cate_id\":\"5\",\"desc\":\"海浪\","
                + "\"vlogUrl\":\"https://cdn.app.example/u/wave.mp4\",\"imgs\":[{\"img_id\":\"https://cdn.app.example/seed/img3.png\",\"width\":320,\"height\":320}]}");
        // The new meet's id is read from data.meet.id in the create answer.
        FullMeetActivity video = meetPage(vlog.getJSONObject("data").getJSONObject("meet").getString("id"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.playIcon).getVisibility());
        video.findViewById(R.id.imgContent).performClick();
        assertNotNull(latestPopup().getContentView().findViewById(R.id.videoView));
    }

    /**
     * Opened against a 502 HTML answer, the meet page must not fail in a callback, and it shows no
     * stat text because nothing was loaded.
     */
    @Test
    public void meetPageAnsweredWithAnErrorPageShowsNothingAndDoesNotCrash() throws Exception {
        serverAnswers(502, "<html>Bad Gateway</html>");
        assertEquals(List.of(), callbackCrashes(() -> {
            FullMeetActivity page = start(FullMeetActivity.class, new Intent().putExtra("meetId", "1"));
            waitForNoAnswer();
            assertEquals(null, page.findViewById(R.id.meetStatText));
        }));
    }

    @Test
    public void meetPageOpensCommentsAuthorAndCategory() throws Exception {
        // Meet 3 belongs to user 2 and to category 5. Each tap must start the matching screen with
        // that id, the uid as a long extra.
        FullMeetActivity page = meetPage("3");
        page.findViewById(R.id.commentBtn).performClick();
        assertEquals("3", next(page, CommentActivity.class).getStringExtra("meetId"));
        page.findViewById(R.id.userAvatar).performClick();
        assertEquals(2L, next(page, UserPageActivity.class).getLongExtra("uid", 0));
        page.findViewById(R.id.meetCate).performClick();
        assertEquals("5", next(page, CateDashActivity.class).getStringExtra("cateId"));
    }

    /**
     * Meet 4 belongs to another user, so its popup hides the delete button; reporting it gives a
     * success toast and leaves it readable (code 0). Meet 2 is the account's own, so its popup
     * shows delete, and once it is deleted the server answers 404 for it.
     */
    @Test
    public void ownMeetIsDeletedAndOthersReportedFromTheReportPopup() throws Exception {
        signIn("xiaodou@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        FullMeetActivity other = meetPage("4");
        other.findViewById(R.id.reportBtn).performClick();
        View pop = latestPopup().getContentView();
        assertEquals(View.GONE, pop.findViewById(R.id.delBtn).getVisibility());
        pop.findViewById(R.id.reportBtn).performClick();
        waitFor("report answered", () -> "处理成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", meet(cookie, "4").getString("code"));

        // The toast is reset so that the second wait cannot be met by the toast left from the
        // report.
        ShadowToast.reset();
        FullMeetActivity own = meetPage("2");
        own.findViewById(R.id.reportBtn).performClick();
        pop = latestPopup().getContentView();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.delBtn).getVisibility());
        pop.findViewById(R.id.delBtn).performClick();
        waitFor("delete answered", () -> "处理成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("404", meet(cookie, "2").getString("code"));
    }

    /**
     * The report and the delete are both sent while calls fail. No toast may appear, the popup
     * stays open, and meet 2 still exists once the answers are restored.
     */
    @Test
    public void reportAndDeleteThatCannotReachTheServerShowNothingDone() throws Exception {
        signIn("xiaodou@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        FullMeetActivity other = meetPage("4");
        FullMeetActivity own = meetPage("2");
        ShadowToast.reset();
        serverAnswers(0, null);
        other.findViewById(R.id.reportBtn).performClick();
        latestPopup().getContentView().findViewById(R.id.reportBtn).performClick();
        own.findViewById(R.id.reportBtn).performClick();
        latestPopup().getContentView().findViewById(R.id.delBtn).performClick();
        settle(1000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(latestPopup().isShowing());
        backToStandIn();
        assertEquals("0", meet(cookie, "2").getString("code"));
    }

    /**
     * The first share goes through the real WeChat SDK and must close the popup. The second swaps
     * in a proxy so the request built from meet 1 can be inspected.
     */
    @Test
    public void shareHandsWeChatARequestBuiltFromTheMeet() throws Exception {
        FullMeetActivity page = meetPage("1");
        // The real SDK takes the request and, with no WeChat on the device, declines it quietly.
        page.jumpToShare(meetOf(page));
        latestPopup().getContentView().findViewById(R.id.shareFriend).performClick();
        assertFalse(latestPopup().isShowing());

        List<SendMessageToWX.Req> sent = new ArrayList<>();
        IWXAPI real = DouApplication.getIwxapi();
        // The proxy records each sendReq argument and reports success. Every other method is
        // forwarded to the real instance through reflection.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((SendMessageToWX.Req) args[0]);
                        return true;
                    }
                    return method.invoke(real, args);
                });
        // iwxapi is static (set on null), so swapping it changes what the whole app uses until the
        // finally block puts the real one back.
        Field field = DouApplication.class.getDeclaredField("iwxapi");
        field.setAccessible(true);
        field.set(null, api);
        try {
            // No view of the meet page opens the share popup: jumpToShare is the delegate's call.
            page.jumpToShare(meetOf(page));
            latestPopup().getContentView().findViewById(R.id.shareFeeds).performClick();
            assertEquals(1, sent.size());
            SendMessageToWX.Req req = sent.get(0);
            // The timeline target comes from the shareFeeds button. The title joins the category
            // and the meet title, and the webpage URL ends with the meet's id. checkArgs applies
            // the SDK's own checks to the request.
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals("#城市漫步# 梧桐区的早晨", req.message.title);
            assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("meet_id=1"));
            assertTrue(req.checkArgs());
            assertFalse(latestPopup().isShowing());
        } finally {
            field.set(null, real);
        }
    }

    /**
     * Three accounts take part in turn: the first comments, the second replies through a tap that
     * fills in the mention, and the message lists are then read per account. Each comment is
     * numbered by position with a # label.
     */
    @Test
    public void commentsPostReplyAndNotify() throws Exception {
        signIn("sea@example.com");
        CommentActivity page = start(CommentActivity.class, new Intent().putExtra("meetId", "1"));
        waitFor("empty list", () -> page.findViewById(R.id.noDataTip).getVisibility() == View.VISIBLE);
        EditText edit = page.findViewById(R.id.sendEdit);
        edit.setText("好美的早晨");
        page.findViewById(R.id.sendBtn).performClick();
        waitFor("comment shown", () -> texts(page).containsAll(List.of("看海的人", "#1", "好美的早晨")));
        // A sent comment clears the edit box.
        assertEquals("", edit.getText().toString());

        // The account is switched without reopening the screen, so the reply is posted under the
        // second account.
        signIn("cat@example.com");
        tap(page, "好美的早晨");
        // Tapping a comment fills the box with an @ mention of its author followed by a space, and
        // the reply text is appended after it.
        assertEquals("@看海的人 ", edit.getText().toString());
        edit.append("同感");
        page.findViewById(R.id.sendBtn).performClick();
        waitFor("reply shown", () -> texts(page).containsAll(List.of("#2", "@看海的人 同感")));

        signIn("xiaodou@example.com");
        // messageTypes() is sorted, so the check on the commenter's list does not depend on the
        // order the server uses.
        assertTrue(messageTypes().contains("COMMENT"));
        signIn("sea@example.com");
        assertEquals(List.of("REPLY_COMMENT"), messageTypes());
    }

    /**
     * 11 comments with 10 to a page put the last comment on page 2. A send with empty text must
     * leave both the list and the server at 11.
     */
    @Test
    public void commentsArePagedAndEmptyTextSendsNothing() throws Exception {
        signIn("cat@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        for (int i = 1; i <= 11; i++) {
            api("/meet/comment", cookie, "{\"meet_id\":\"5\",\"content\":\"第" + i + "条评论\"}");
        }
        CommentActivity page = start(CommentActivity.class, new Intent().putExtra("meetId", "5"));
        waitFor("page 1", () -> texts(page).contains("第10条评论"));
        assertFalse(texts(page).contains("第11条评论"));
        page.<BGARefreshLayout>findViewById(R.id.commentSwipe).beginLoadingMore();
        waitFor("page 2", () -> texts(page).contains("第11条评论"));

        // A sent comment would reload page 1 and drop page 2's row.
        page.findViewById(R.id.sendBtn).performClick();
        settle(1500);
        assertEquals(11, page.<ListView>findViewById(R.id.commentList).getCount());
        // pz=20 asks for up to 20 comments, so one request counts all 11 without any cookie.
        assertEquals(11, array("/meet/comment?meet_id=5&pz=20", null).size());
    }

    /**
     * The doubled load-more must stop at 11 rows, and an empty third page must not bring up the
     * no-comments tip over rows that are listed. A refresh with no body must end before the next
     * one reloads 10 rows, and a send refused when signed out must keep the typed text.
     */
    @Test
    public void commentsPageOnceRefreshAgainAfterAFailedLoadAndARejectedSendKeepsTheText() throws Exception {
        signIn("cat@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        for (int i = 1; i <= 11; i++) {
            api("/meet/comment", cookie, "{\"meet_id\":\"5\",\"content\":\"第" + i + "条评论\"}");
        }
        CommentActivity page = start(CommentActivity.class, new Intent().putExtra("meetId", "5"));
        ListView list = page.findViewById(R.id.commentList);
        BGARefreshLayout layout = page.findViewById(R.id.commentSwipe);
        waitFor("page 1", () -> list.getCount() == 10);
        // A second load-more while page 2 is pending asks for nothing.
        layout.beginLoadingMore();
        layout.beginLoadingMore();
        waitFor("page 2", () -> list.getCount() >= 11);
        waitForNoAnswer();
        assertEquals(11, list.getCount());
        // An empty third page leaves the listed comments without the no-comments tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        layout.beginLoadingMore();
        waitForNoAnswer();
        assertEquals(View.GONE, page.findViewById(R.id.noDataTip).getVisibility());

        serverAnswers(200, null);
        layout.beginRefreshing();
        waitFor("failed refresh ends", () -> layout.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING);
        backToStandIn();
        layout.beginRefreshing();
        waitFor("refreshed page 1", () -> list.getCount() == 10);

        // Signed out, the server refuses the comment.
        DataStorageCenter.getInstance().clearUserInfo();
        EditText edit = page.findViewById(R.id.sendEdit);
        edit.setText("好美的早晨");
        page.findViewById(R.id.sendBtn).performClick();
        settle(1500);
        assertEquals("好美的早晨", edit.getText().toString());
        assertEquals(11, array("/meet/comment?meet_id=5&pz=20", null).size());
    }

    /**
     * The me tab must show the user's name, months and a recent meet. The number-only texts in the
     * stats grid are read in layout order and compared with the seeded counts, and tapping two
     * card labels must start the footprints and vlog screens.
     */
    @Test
    public void meTabShowsStatsAndMonthsAndCardsOpenFootprintsAndVlogs() throws Exception {
        signIn("xiaodou@example.com");
        MainActivity main = home();
        tab(main, 4);
        waitFor("me tab", () -> texts(main).containsAll(List.of("山间小豆", "座城市", "2024年9月", "2024年6月", "2024年3月", "周末去看展。")));
        // city, foot, vlog, book, movie, cate, doulist
        List<String> counts = new ArrayList<>();
        // Only texts made of digits alone are kept, so the labels beside them are skipped.
        for (String text : texts(main.findViewById(R.id.grid))) {
            if (text.matches("\\d+")) {
                counts.add(text);
            }
        }
        assertEquals(List.of("2", "2", "0", "0", "0", "2", "1"), counts);

        tap(main, "个足迹");
        assertNotNull(next(main, UserFootActivity.class));
        tap(main, "条VLOG");
        assertNotNull(next(main, UserVlogActivity.class));
    }

    /**
     * Two failures, no connection and then a code 500, must each end the pull. After each, a newly
     * created meet must appear on the next refresh.
     */
    @Test
    public void meTabRefreshesAgainAfterAFailedOrRefusedLoad() throws Exception {
        signIn("xiaodou@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        MainActivity main = home();
        tab(main, 4);
        waitFor("me tab", () -> texts(main).contains("周末去看展。"));
        BGARefreshLayout swipe = main.findViewById(R.id.userSwipe);
        serverAnswers(0, null);
        swipe.beginRefreshing();
        waitForNoAnswer();
        backToStandIn();
        createText(cookie, "4", "断网后的豆苗");
        swipe.beginRefreshing();
        waitFor("refreshed after a failure", () -> texts(main).contains("断网后的豆苗"));

        serverAnswers(200, "{\"code\":\"500\"}");
        swipe.beginRefreshing();
        waitForNoAnswer();
        backToStandIn();
        createText(cookie, "4", "出错后的豆苗");
        swipe.beginRefreshing();
        waitFor("refreshed after a refusal", () -> texts(main).contains("出错后的豆苗"));
    }

    /**
     * Signed out, the me tab must show the login prompt again when the activity resumes with the
     * user-refresh flag set.
     */
    @Test
    public void signedOutMeTabShowsThePromptAgainOnARefresh() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = enter(controller.get());
        tab(main, 4);
        // as after a logout: the flag makes the resumed activity refresh the tab
        DataStorageCenter.getInstance().setUserNeedRefresh(true);
        controller.pause().resume();
        assertNotNull(shownView(main, R.id.unloginBtn));
    }

    /**
     * Every action goes through the more popup, whose labels must flip after follow and block.
     * Each action is checked against the server's own state: stats for following, the block
     * endpoint for blocking and the record list for the message.
     */
    @Test
    public void otherUserPageFollowsBlocksAndSendsMessage() throws Exception {
        signIn("sea@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        UserPageActivity page = start(UserPageActivity.class, new Intent().putExtra("uid", 1L));
        waitFor("user page", () -> texts(page).containsAll(List.of("山间小豆", "2024年6月", "2024年3月")));
        // The user page must not show the most recent meet that the me tab shows for the same
        // user.
        assertFalse(texts(page).contains("周末去看展。"));

        page.findViewById(R.id.moreBtn).performClick();
        tap(latestPopup().getContentView(), "关注");
        waitFor("followed", () -> stat(cookie).getIntValue("isFavor") == 1);
        page.findViewById(R.id.moreBtn).performClick();
        assertTrue(texts(latestPopup().getContentView()).contains("取消关注"));
        tap(latestPopup().getContentView(), "取消关注");
        waitFor("unfollowed", () -> stat(cookie).getIntValue("isFavor") == 0);

        page.findViewById(R.id.moreBtn).performClick();
        tap(latestPopup().getContentView(), "拉黑");
        waitFor("blocked", () -> "拉黑该用户".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, api("/api/v1/user/block?uid=1", cookie, null).getJSONObject("data").getIntValue("isBlock"));

        page.findViewById(R.id.moreBtn).performClick();
        assertTrue(texts(latestPopup().getContentView()).contains("取消拉黑"));
        // The send button in the more popup opens a second popup addressed to the user, and
        // sendBar in that popup sends the message.
        latestPopup().getContentView().findViewById(R.id.sendBtn).performClick();
        View pop = latestPopup().getContentView();
        assertTrue(texts(pop).contains("豆信给 山间小豆"));
        ((EditText) pop.findViewById(R.id.sendText)).setText("你好，小豆");
        pop.findViewById(R.id.sendBar).performClick();
        waitFor("sent", () -> "豆信已投递^_^".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray records = array("/api/v1/pm/record/list?with_uid=1", cookie);
        // Record 0 is checked against the text that was just sent.
        assertEquals("你好，小豆", records.getJSONObject(0).getString("content"));
    }

    /**
     * The three taps, opening the more popup then tapping favor and send, happen before any
     * answer. The activity is then destroyed, and the three answers (code 0 with an empty data
     * object) must be handled without failing.
     */
    @Test
    public void aUserPageTakesTapsBeforeItsStatsAndCanBeLeftBeforeItsAnswers() throws Exception {
        signIn("sea@example.com");
        ActivityController<UserPageActivity> controller = Robolectric.buildActivity(UserPageActivity.class,
                new Intent().putExtra("uid", 1L));
        // The stats, the meets and the block state are asked for, the taps come before any
        // answer, and the page closes before the answers arrive.
        assertEquals(List.of(), callbackCrashes(() -> answerAfterLeaving(3, "{\"code\":\"0\",\"data\":{}}", () -> {
            controller.setup().get().findViewById(R.id.moreBtn).performClick();
            latestPopup().getContentView().findViewById(R.id.favorBtn).performClick();
            latestPopup().getContentView().findViewById(R.id.sendBtn).performClick();
        }, () -> controller.pause().stop().destroy())));
    }

    /**
     * Both the user page and the profile screen start while every answer is a 502 HTML page.
     * Neither may fail in a callback.
     */
    @Test
    public void aUserPageAndTheProfileTakeAnErrorPageWithoutCrashing() throws Exception {
        signIn("sea@example.com");
        serverAnswers(502, "<html><body>Bad Gateway</body></html>");
        assertEquals(List.of(), callbackCrashes(() -> {
            start(UserPageActivity.class, new Intent().putExtra("uid", 1L));
            start(UserProfileActivity.class);
            waitForNoAnswer();
        }));
    }

    /**
     * 22 vlogs are made and the id of the last one is kept. It must be the first cell once page 2
     * is in.
     */
    @Test
    public void userVlogsPagesTheSignedInUsersVlogs() throws Exception {
        signIn("cat@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        String newest = null;
        for (int i = 1; i <= 22; i++) {
            newest = api("/v2/meet", cookie, "{\"type\":\"IMAGE\",\"subtype\":1,\"cate_id\":\"6\",\"desc\":\"翻书\","
                    + "\"vlogUrl\":\"https://cdn.app.example/u/book.mp4\",\"imgs\":[{\"img_id\":\"https://cdn.app.example/seed/img2.png\",\"width\":240,\"height\":320}]}")
                    .getJSONObject("data").getJSONObject("meet").getString("id");
        }
        UserVlogActivity page = start(UserVlogActivity.class);
        ListView list = page.findViewById(R.id.vlogDash);
        // 21 vlogs fill seven rows; the 22nd comes with page 2.
        waitFor("page 1", () -> list.getCount() == 7);
        page.<BGARefreshLayout>findViewById(R.id.vlogSwipe).beginLoadingMore();
        waitFor("page 2", () -> list.getCount() == 8);
        // findViewById returns the first left image cell in the tree, and its tap must open the
        // newest vlog.
        page.findViewById(R.id.leftMeetImg).performClick();
        assertEquals(newest, next(page, FullMeetActivity.class).getStringExtra("meetId"));
    }

    @Test
    public void userVlogsRefreshAndPageAgainAfterAFailedOrRefusedLoad() throws Exception {
        signIn("cat@example.com");
        String cookie = DataStorageCenter.getInstance().getCookies();
        for (int i = 1; i <= 22; i++) {
            api("/v2/meet", cookie, "{\"type\":\"IMAGE\",\"subtype\":1,\"cate_id\":\"6\",\"desc\":\"翻书\","
                    + "\"vlogUrl\":\"https://cdn.app.example/u/book.mp4\",\"imgs\":[{\"img_id\":\"https://cdn.app.example/seed/img2.png\",\"width\":240,\"height\":320}]}");
        }
        UserVlogActivity page = start(UserVlogActivity.class);
        ListView list = page.findViewById(R.id.vlogDash);
        BGARefreshLayout swipe = page.findViewById(R.id.vlogSwipe);
        waitFor("page 1", () -> list.getCount() == 7);
        serverAnswers(0, null);
        // A load-more and a refresh are both sent while calls fail.
        swipe.beginLoadingMore();
        swipe.beginRefreshing();
        waitForNoAnswer();
        backToStandIn();
        // the failed refresh started over from page 1, which this load-more reloads
        swipe.beginLoadingMore();
        waitForNoAnswer();
        // The second load-more after the answers are restored brings page 2, adding the row with
        // the 22nd vlog.
        swipe.beginLoadingMore();
        waitFor("page 2 after a failure", () -> list.getCount() == 8);

        // A refusal with code 500 must also end the refresh, and the next pull restores the 7 rows
        // of page 1.
        serverAnswers(200, "{\"code\":\"500\"}");
        swipe.beginRefreshing();
        waitForNoAnswer();
        backToStandIn();
        swipe.beginRefreshing();
        waitFor("page 1 after a refusal", () -> list.getCount() == 7);
    }

    /**
     * Signed out, the like button, the head content and the me tab's prompt must each start the
     * login screen instead of acting. The server's like count for meet 8 must stay at 0.
     */
    @Test
    public void signedOutLikeFootprintsAndMeTabOpenTheLoginScreen() throws Exception {
        MainActivity main = home();
        waitFor("home feed", () -> texts(main).contains("在街角发现一家旧书店。"));
        main.findViewById(R.id.likeBtn).performClick();
        assertNotNull(next(main, LoginActivity.class));
        main.findViewById(R.id.content).performClick();
        assertNotNull(next(main, LoginActivity.class));
        assertEquals(0, meet(null, "8").getJSONObject("meet").getIntValue("liked_count"));
        tab(main, 4);
        waitFor("me tab", () -> main.findViewById(R.id.unloginBtn) != null);
        main.findViewById(R.id.unloginBtn).performClick();
        assertNotNull(next(main, LoginActivity.class));
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the launcher and passes the guide by its last page's button. */
    private static MainActivity home() {
        return enter(start(MainActivity.class));
    }

    /**
     * The page counts as loaded once the stat text view exists, because the tests that use it go
     * on to read or tap the loaded meet.
     */
    private static FullMeetActivity meetPage(String meetId) {
        FullMeetActivity page = start(FullMeetActivity.class, new Intent().putExtra("meetId", meetId));
        waitFor("meet " + meetId, () -> page.findViewById(R.id.meetStatText) != null);
        return page;
    }

    /**
     * jumpToShare needs the page's Meet, so it is read from the private meet field through
     * reflection.
     */
    private static com.calratix.adoutian.model.Meet meetOf(FullMeetActivity page) throws Exception {
        Field field = FullMeetActivity.class.getDeclaredField("meet");
        field.setAccessible(true);
        return (com.calratix.adoutian.model.Meet) field.get(page);
    }

    /** Taps the nearest clickable view around the text shown under root. */
    private static void tap(Object root, String text) {
        // root may be an activity, searched from its decor view, or a view such as a popup's
        // content.
        View view = find(root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root, text);
        assertNotNull("no view shows " + text, view);
        // Text views inside cards usually have no listener of their own, so the walk climbs the
        // parents until one does.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // A short settle lets the work posted by the click run before the caller checks the
        // started intent or the popup.
        settle();
    }

    /**
     * Depth-first search in child order that returns the first match. The whole text must be
     * equal, and any view that is not VISIBLE is skipped along with its children, so hidden text
     * never matches.
     */
    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the square's small meet cells that the test made. */
    private static List<String> squareTexts(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (String text : texts(main)) {
            if (text.startsWith("广场豆苗")) {
                out.add(text);
            }
        }
        return out;
    }

    /**
     * Fails when no intent was started or when it names another class. Otherwise it returns the
     * intent so the caller can read its extras.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = started(activity);
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * This is the shadow application's most recent popup, even one already dismissed, which is why
     * tests check isShowing on it.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void settle() {
        settle(300);
    }

    /**
     * idle() runs what is queued on the main looper at that moment. Repeating it until the
     * wall-clock time is up also runs work posted while the time passes.
     */
    private static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The content is put into the JSON unescaped, so it must not contain quotes or backslashes.
     * The return value is the content from the server's answer, read from data.meet.content.
     */
    private String createText(String cookie, String cateId, String content) throws Exception {
        return api("/v2/meet", cookie, "{\"type\":\"TEXT\",\"title\":\"\",\"cate_id\":\"" + cateId + "\",\"content\":\"" + content + "\"}")
                .getJSONObject("data").getJSONObject("meet").getString("content");
    }

    /**
     * The cookie may be null, which reads the meet signed out.
     */
    private JSONObject meet(String cookie, String id) throws Exception {
        return api("/api/v2/meet?meet_id=" + id, cookie, null);
    }

    /**
     * Category 4 is the one the category tests open. call() lets this checked api request run
     * inside a wait condition.
     */
    private JSONObject cate(String cookie) {
        return call(() -> api("/api/v3/cate?cateId=4", cookie, null).getJSONObject("data"));
    }

    /**
     * Reads the server's like count for doulist 1, the list the doulist tests open.
     */
    private int doulistLikes(String cookie) {
        return call(() -> api("/api/v2/doulist/dash?doulistId=1", cookie, null).getJSONObject("data").getIntValue("likeCount"));
    }

    /**
     * The stats of user 1 as seen by the cookie's account, which hold its isFavor flag.
     */
    private JSONObject stat(String cookie) {
        return call(() -> api("/api/v4/user/stats?uid=1", cookie, null).getJSONObject("data"));
    }

    /** GETs a path that answers a JSON array. */
    private JSONArray array(String path, String cookie) throws Exception {
        // api() returns a JSONObject, so array endpoints are fetched here with a plain HttpClient
        // on the server's port. The Cookie header is sent only when a cookie is given.
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + path));
        if (cookie != null) {
            builder.header("Cookie", cookie);
        }
        return JSON.parseArray(HttpClient.newHttpClient().send(builder.build(), HttpResponse.BodyHandlers.ofString()).body());
    }

    /**
     * Types are sorted so tests can compare them with a fixed list whatever order the server
     * returns.
     */
    private List<String> messageTypes() throws Exception {
        List<String> types = new ArrayList<>();
        JSONArray data = api("/api/v3/user/message", DataStorageCenter.getInstance().getCookies(), null).getJSONArray("data");
        for (int i = 0; i < data.size(); i++) {
            types.add(data.getJSONObject(i).getString("msg_type"));
        }
        Collections.sort(types);
        return types;
    }

    /**
     * Like a supplier but allowed to throw checked exceptions, so api calls can be written as
     * lambdas.
     */
    private interface Call<T> {
        T run() throws Exception;
    }

    /**
     * Rethrows any checked or runtime exception wrapped in a RuntimeException, so the failure
     * still ends the wait with its cause attached.
     */
    private static <T> T call(Call<T> call) {
        try {
            return call.run();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
