/*
 * Drives the start guide, the bottom tabs, both sign-in methods, the agreement page and the
 * settings screens in Robolectric against a local test server. Each test starts real activities,
 * types and taps through their views, waits on the main looper for answers, and checks the
 * screens, the DataStorageCenter singleton or what the server returns through the API. Tests that
 * need onResume to run again after sign-in or logout build MainActivity through an
 * ActivityController and pause it before opening the other screen. The helpers find the nav bar
 * icon and the one visible fragment by their container ids, and open settings from the me tab.
 */
package com.calratix.adoutian.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.JobTestBase;
import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.controller.MainActivity;
import com.calratix.adoutian.controller.accessin.LoginActivity;
import com.calratix.adoutian.controller.accessin.UpdatePwdActivity;
import com.calratix.adoutian.controller.home.HomeFragment;
import com.calratix.adoutian.controller.message.MsgFragment;
import com.calratix.adoutian.controller.send.SendActivity;
import com.calratix.adoutian.controller.settings.AggrementActivity;
import com.calratix.adoutian.controller.settings.SettingsActivity;
import com.calratix.adoutian.controller.square.SquareFragment;
import com.calratix.adoutian.controller.user.UserFragment;
import com.calratix.adoutian.controller.user.UserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Issue 6: the start, the tabs, sign-in, the agreement page and the settings, through the app's
 * screens against the backend stand-in.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class StartSignInJobsTest extends JobTestBase {

    @Test
    public void startShowsTheGuideThenTheHomeFeed() {
        MainActivity main = start(MainActivity.class);
        // The first guide page is checked by its text, and the nav bar stays hidden while the
        // guide is on screen.
        assertTrue(texts(main).contains("野花"));
        assertEquals(View.GONE, main.findViewById(R.id.navBarView).getVisibility());
        ViewPager2 pager = main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getItemCount());
        pager.setCurrentItem(1, false);
        waitFor("second page", () -> texts(main).contains("——顾城《无名的小花》"));
        pager.setCurrentItem(2, false);
        // The enter button is only looked up once the last page's view has been laid out.
        waitFor("end page", () -> main.findViewById(R.id.intoBtn) != null);
        main.findViewById(R.id.intoBtn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.navBarView).getVisibility());
        // the newest meet of the server's feed
        waitFor("home feed", () -> texts(main).contains("在街角发现一家旧书店。"));
        // Once the tabs are entered, the guide pager is no longer in the view tree.
        assertNull(main.findViewById(R.id.viewPager));
    }

    @Test
    public void theGuideRecreatedByTheSystemStillEntersTheTabs() {
        // the recreated activity gets back the guide it had, which is the first pager on screen
        MainActivity main = enter(Robolectric.buildActivity(MainActivity.class).setup().recreate().get());
        // The nav bar is visible only if enter worked on the guide the recreated activity
        // restored.
        assertEquals(View.VISIBLE, main.findViewById(R.id.navBarView).getVisibility());
    }

    @Test
    public void eachTabShowsItsFragmentAndSelectedIconAndTheEditItemOpensSend() {
        MainActivity main = enter(start(MainActivity.class));
        // The index in this array is the position of the tab in the nav bar; index 2 is the send
        // item, which has no fragment.
        Class<?>[] fragments = {HomeFragment.class, SquareFragment.class, null, MsgFragment.class, UserFragment.class};
        // Home is left until last, so each tap moves to a tab that was not selected and its icon
        // has to change.
        for (int type : new int[] {1, 3, 4, 0}) {
            Drawable before = icon(main, type);
            tab(main, type);
            assertEquals(fragments[type], shown(main).getClass());
            assertNotEquals(before, icon(main, type));
        }
        Drawable homeIcon = icon(main, 0);
        tab(main, 2);
        // The send item starts SendActivity and leaves the home fragment and its selected icon as
        // they were.
        assertEquals(SendActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals(HomeFragment.class, shown(main).getClass());
        assertEquals(homeIcon, icon(main, 0));
    }

    @Test
    public void signedOutTheMeAndMessageTabsShowThePromptThatOpensLogin() {
        MainActivity main = enter(start(MainActivity.class));
        // The prompt's login button is checked on both the me and the message tab.
        for (int type : new int[] {4, 3}) {
            tab(main, type);
            shownView(main, R.id.unloginBtn).performClick();
            assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        }
    }

    @Test
    public void smsSignInStoresTheUserAndRefreshesTheTabs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = enter(controller.get());
        tab(main, 3);
        tab(main, 4);
        // The main screen is paused before sign-in, so that resuming it later runs its onResume
        // refresh.
        controller.pause();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phoneEdit, "13800000002");
        // smsCode returns the code the server logged for this phone number after the countdown
        // button is pressed.
        String code = smsCode("13800000002", () -> login.findViewById(R.id.codeCountDownBtn).performClick());
        // The button now shows a countdown, which ends in 秒.
        assertTrue(text(login, R.id.codeCountDownBtn).endsWith("秒"));
        type(login, R.id.codeEdit, code);
        login.findViewById(R.id.accessBtn).performClick();
        waitFor("login closes", login::isFinishing);
        DataStorageCenter storage = DataStorageCenter.getInstance();
        // The phone number belongs to user 2 on the test server.
        assertEquals(2, storage.getUserId());
        assertEquals("看海的人", storage.getUserName());
        assertTrue(storage.getUserAvatar().endsWith("avatar2.png"));
        assertTrue(storage.getCookies().startsWith("SID="));

        controller.resume();
        // Resuming the main screen uses up all three refresh flags that sign-in set.
        assertFalse(storage.getHomeNeedRefresh() || storage.getMsgNeedRefresh() || storage.getUserNeedRefresh());
        waitFor("me tab shows the user", () -> texts(main).contains("看海的人"));
        // Once signed in, neither the me tab nor the message tab shows the sign-in prompt.
        assertNull(shownView(main, R.id.unloginBtn));
        tab(main, 3);
        assertNull(shownView(main, R.id.unloginBtn));
    }

    @Test
    public void passwordSignInBySwitchingTheLoginScreen() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.changeLoginBtn).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.pwdLoginLayout).getVisibility());
        // The switch shows the password layout and hides the phone layout.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.phoneLoginLayout).getVisibility());
        type(login, R.id.emailEdit, "cat@example.com");
        type(login, R.id.passwordEdit, "123456");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor("login closes", login::isFinishing);
        assertEquals(3, DataStorageCenter.getInstance().getUserId());
        // Password sign-in leaves the refresh flag set, because no main screen has resumed to
        // clear it.
        assertTrue(DataStorageCenter.getInstance().getUserNeedRefresh());
    }

    @Test
    public void theAgreementOpensFromLoginAndLoadsTheServersPage() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.privacyBtn).performClick();
        AggrementActivity page = start(AggrementActivity.class, started(login));
        assertEquals("用户服务协议", text(page, R.id.userTitle));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page loads the agreement from the same server the app is pointed at.
        assertEquals(serverUrl("/static/aggrement.html"), url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>用户协议</h1>"));
        }
    }

    @Test
    public void settingsProfileSavesTheNameAndTheUploadedAvatar() throws Exception {
        signIn("xiaodou@example.com");
        SettingsActivity settings = settings();
        settings.findViewById(R.id.rightArrowIconProfile).performClick();
        UserProfileActivity profile = start(UserProfileActivity.class, started(settings));
        waitFor("profile loads", () -> text(profile, R.id.nameEdit).equals("山间小豆"));

        profile.findViewById(R.id.modifyBtn).performClick();
        File photo = File.createTempFile("photo", ".png");
        try (InputStream in = new URL(serverUrl("/seed/img1.png")).openStream()) {
            Files.write(photo.toPath(), in.readAllBytes());
        }
        // The modify button starts an image pick for a result; the test answers it with RESULT_OK
        // and a file Uri holding a seed image from the server.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is taken as finished once anything has been logged under the qiniu tag.
        waitFor("avatar uploaded", () -> !ShadowLog.getLogsForTag("qiniu").isEmpty());
        type(profile, R.id.nameEdit, "小豆");
        profile.findViewById(R.id.createBtn).performClick();
        waitFor("profile closes", profile::isFinishing);

        JSONObject stat = api("/api/v4/user/stats?uid=1", null, null).getJSONObject("data");
        assertEquals("小豆", stat.getString("name"));
        String avatar = stat.getString("avatar");
        // Only the prefix is checked, because the rest of the avatar key is generated by the
        // upload.
        assertTrue(avatar, avatar.startsWith("https://cdn.app.example/u/"));
        // The avatar's path is fetched from the local server to show that the upload stored data.
        try (InputStream in = new URL(serverUrl(new URL(avatar).getPath())).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        assertTrue(DataStorageCenter.getInstance().getUserNeedRefresh());
    }

    @Test
    public void aProfileSaveTheServerRefusesKeepsTheScreenOpen() throws Exception {
        signIn("xiaodou@example.com");
        UserProfileActivity profile = start(UserProfileActivity.class);
        waitFor("profile loads", () -> text(profile, R.id.nameEdit).equals("山间小豆"));
        // HTTP 500 with code "500" in the body, so the save is refused.
        serverAnswers(500, "{\"code\":\"500\"}");
        type(profile, R.id.nameEdit, "小豆");
        profile.findViewById(R.id.createBtn).performClick();
        waitForNoAnswer();
        assertFalse(profile.isFinishing());
        // A refused save does not set the refresh flag.
        assertFalse(DataStorageCenter.getInstance().getUserNeedRefresh());
    }

    @Test
    public void settingsUpdatePasswordPrivacyAndLogout() throws Exception {
        signIn("sea@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = enter(controller.get());
        tab(main, 4);
        SettingsActivity settings = settings(main);

        settings.findViewById(R.id.updateBtn).performClick();
        UpdatePwdActivity update = start(UpdatePwdActivity.class, started(settings));
        type(update, R.id.nameEdit, "海风");
        type(update, R.id.pwdEdit, "654321");
        update.findViewById(R.id.saveBtn).performClick();
        waitFor("update closes", update::isFinishing);
        assertEquals("海风", api("/api/v4/user/stats?uid=2", null, null).getJSONObject("data").getString("name"));
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.changeLoginBtn).performClick();
        // Signing in with the phone number in the email field and the new password proves that the
        // update changed the password.
        type(login, R.id.emailEdit, "13800000002");
        type(login, R.id.passwordEdit, "654321");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor("login closes", login::isFinishing);
        assertEquals("海风", DataStorageCenter.getInstance().getUserName());

        settings.findViewById(R.id.rightArrowIconPrivacy).performClick();
        assertEquals(AggrementActivity.class.getName(), started(settings).getComponent().getClassName());

        // Paused before logout, so that resuming shows the prompt the refreshed me tab now holds.
        controller.pause();
        settings.findViewById(R.id.logoutBtn).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(DataStorageCenter.getInstance().isLogin());
        controller.resume();
        assertNotNull(shownView(main, R.id.unloginBtn));
    }

    @Test
    public void anUpdateKeepsItsInputWhenResumedAndStaysWhenTheServerRefuses() {
        ActivityController<UpdatePwdActivity> controller = Robolectric.buildActivity(UpdatePwdActivity.class).setup();
        UpdatePwdActivity update = controller.get();
        type(update, R.id.nameEdit, "海风");
        type(update, R.id.pwdEdit, "654321");
        // A full stop and restart cycle, after which the typed name and password still have to be
        // there to send.
        controller.pause().stop().restart().resume();
        // signed out: the server answers code 401
        update.findViewById(R.id.saveBtn).performClick();
        waitFor("update error toast", () -> "啊哦，更新失败了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());
    }

    @Test
    public void emptyInputSendsNothingAndWrongCredentialsShowTheErrorToast() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // an empty phone sends no code and starts no countdown
        assertEquals("", smsLog(() -> login.findViewById(R.id.codeCountDownBtn).performClick(), 1000));
        assertEquals("获取验证码", text(login, R.id.codeCountDownBtn));

        type(login, R.id.phoneEdit, "13800000003");
        smsCode("13800000003", () -> login.findViewById(R.id.codeCountDownBtn).performClick());
        // Seven digits, so this can never match the code that was sent.
        type(login, R.id.codeEdit, "1234567");
        login.findViewById(R.id.accessBtn).performClick();
        waitFor("code error toast", () -> "登录失败，验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        login.findViewById(R.id.changeLoginBtn).performClick();
        type(login, R.id.emailEdit, "cat@example.com");
        type(login, R.id.passwordEdit, "wrong");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor("password error toast", () -> "登录失败，用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(DataStorageCenter.getInstance().isLogin());

        signIn("cat@example.com");
        UpdatePwdActivity update = start(UpdatePwdActivity.class);
        type(update, R.id.nameEdit, "猫");
        update.findViewById(R.id.saveBtn).performClick();
        // A name with no password gets no toast to wait for, so the test sleeps and then runs the
        // looper; the screen stays open and the server name is unchanged.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isFinishing());
        assertEquals("读书猫", api("/api/v4/user/stats?uid=3", null, null).getJSONObject("data").getString("name"));
    }

    @Test
    public void theCodeIsSentOnceAndAnErrorPageShowsTheLoginErrors() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phoneEdit, "13800000003");
        smsCode("13800000003", () -> login.findViewById(R.id.codeCountDownBtn).performClick());
        // A second tap while the countdown is running sends no new code.
        assertEquals("", smsLog(() -> login.findViewById(R.id.codeCountDownBtn).performClick(), 1000));

        // With an HTML error page, each sign-in shows the same toast as it does for wrong
        // credentials.
        serverAnswers(502, "<html><body>Bad Gateway</body></html>");
        type(login, R.id.codeEdit, "123456");
        login.findViewById(R.id.accessBtn).performClick();
        waitFor("code error toast", () -> "登录失败，验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        login.findViewById(R.id.changeLoginBtn).performClick();
        type(login, R.id.emailEdit, "cat@example.com");
        type(login, R.id.passwordEdit, "123456");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor("password error toast", () -> "登录失败，用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(DataStorageCenter.getInstance().isLogin());
    }

    // ---------------------------------------------------------------- helpers

    private static Drawable icon(MainActivity main, int type) {
        // The position of the child in the nav bar is the tab's type number, 0 to 4.
        View item = ((LinearLayout) main.findViewById(R.id.navBarView)).getChildAt(type);
        return ((ImageView) item.findViewById(R.id.custom_tab_icon)).getDrawable();
    }

    private static Fragment shown(MainActivity main) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments in the home container that are not hidden count, and the assertion
            // fails if there is more than one.
            if (f.getId() == R.id.home_container && !f.isHidden()) {
                assertNull("one tab shows", shown);
                shown = f;
            }
        }
        return shown;
    }

    /** Opens the settings from the me tab's config button. */
    private SettingsActivity settings(MainActivity main) {
        // Settings is reached through the config button of the me tab, so the me tab has to be the
        // one showing.
        shownView(main, R.id.configBtn).performClick();
        return start(SettingsActivity.class, started(main));
    }

    /**
     * Enters the tabs from a fresh main screen and selects the me tab before opening settings.
     */
    private SettingsActivity settings() {
        MainActivity main = enter(start(MainActivity.class));
        tab(main, 4);
        return settings(main);
    }

    private String serverUrl(String path) {
        // The server base comes from the adoutian.server system property, and the path is added to
        // it as given.
        return System.getProperty("adoutian.server") + path;
    }
}
