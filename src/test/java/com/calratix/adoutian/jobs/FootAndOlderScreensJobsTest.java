/*
 * Drives the newer and older footprint maps, the older login, register and password screens, the
 * category list, category and choice screens, the map location picker and category creation
 * through their views. Each test then checks what the screen shows, which activity it starts, the
 * result it returns, or what the server holds afterwards, read back through api calls. Helpers
 * from JobTestBase sign in, start activities, poll conditions and switch the server's answers. The
 * local helpers tap views, tap the window at a view's centre, find a laid-out list row by text,
 * pick a year in the footprint popup and read a category back from the server. A test that changes
 * the answers with serverAnswers either ends that way or calls backToStandIn before it expects
 * success again.
 */
package com.calratix.adoutian.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.calratix.adoutian.JobTestBase;
import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.controller.FullMeetActivity;
import com.calratix.adoutian.controller.MainActivity;
import com.calratix.adoutian.controller.base.MapChoiceActivity;
import com.calratix.adoutian.controller.category.CateChoiceActivity;
import com.calratix.adoutian.controller.category.CateListActivity;
import com.calratix.adoutian.controller.category.CategoryActivity;
import com.calratix.adoutian.controller.login.LoginActivity;
import com.calratix.adoutian.controller.login.RegisterActivity;
import com.calratix.adoutian.controller.login.UpdatePwdActivity;
import com.calratix.adoutian.controller.send.CreateCateActivity;
import com.calratix.adoutian.controller.user.UserFootActivity;
import com.calratix.adoutian.controller.user.UserPageActivity;
import com.calratix.adoutian.utils.BaseUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Footprints and the older screens, started as the program starts them (or by intent where the
 * program has no place for them), against the backend stand-in.
 */
public class FootAndOlderScreensJobsTest extends JobTestBase {

    /** Where xiaodou's first meet (seed meet 1) was made; the second is in Hangzhou. */
    private static final LatLng SHANGHAI = new LatLng(31.2046, 121.4377);

    /**
     * Runs after every test, so the device location that the map choice test sets does not reach
     * later tests, such as the one that expects an empty location line.
     */
    @After
    public void forgetLocation() {
        System.clearProperty("adoutian.location");
    }

    /**
     * performClick calls the view's listener directly, with no touch events, so it reaches the
     * view even where something else is drawn over it; tapAt is for taps that must land on
     * whatever is on top.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Taps the window in the middle of the view, so the tap goes to whatever is on top there.
     */
    private static void tapAt(Activity activity, View view) {
        // The tap point is the view's centre in window coordinates: a view at (0, 120) that is 400
        // by 600 pixels gives x = 0 + 200 = 200 and y = 120 + 300 = 420.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sending the events to the decor view lets the window's own touch dispatch pick the view
        // under the point, which is how the map marker and cluster taps below are reached.
        View window = activity.getWindow().getDecorView();
        // A down and an up at the same point 50 ms apart make one short tap, not a drag or a long
        // press; both events carry metaState 0.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor("the tap", () -> true);
    }

    /** The view with the id and text in one of the list's rows, or null. */
    private static View row(ListView list, int id, String text) {
        // Only the list's laid-out children are searched, not the adapter's items, so a row that
        // is not laid out gives null; the tests poll this inside waitFor until a loaded row
        // appears.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // The text must match exactly; rows without a view of that id are skipped, and the
            // first match wins.
            if (view != null && view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /**
     * The popup is taken as the application's latest PopupWindow, so the year button's popup must
     * be the last one shown; the tests pass 0 to pick all years.
     */
    private static void pickYear(UserFootActivity foot, int year) {
        tap(foot, R.id.yearChoiceBtn);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) pop.getContentView().findViewById(R.id.numberPicker)).setValue(year);
        // NumberPicker.setValue does not notify the picker's change listener, so the choice is
        // applied only through this confirm button.
        pop.getContentView().findViewById(R.id.choiceBtn).performClick();
    }

    /**
     * Reaches the newer footprint screen the way the app does: signed in, the guide dismissed,
     * then a click on the home head's content view, whose started intent must name this
     * UserFootActivity.
     */
    private UserFootActivity openFootprints() throws Exception {
        signIn("xiaodou@example.com");
        MainActivity main = start(MainActivity.class);
        main.guideDone();
        // The content view is polled for because it may not exist yet when the home screen starts.
        waitFor("the home head", () -> main.findViewById(R.id.content) != null);
        main.findViewById(R.id.content).performClick();
        Intent intent = started(main);
        assertEquals(UserFootActivity.class.getName(), intent.getComponent().getClassName());
        UserFootActivity foot = start(UserFootActivity.class, intent);
        // The same intent starts the screen, and the wait ends once the count shows the two
        // footprints of the signed-in account.
        waitFor("the footprints", () -> text(foot, R.id.footCount).equals("2"));
        return foot;
    }

    /** The description and type of the signed-in user's category with the name, from the server. */
    private String myCate(String name) throws Exception {
        // Reads the user's categories from the choice endpoint with the session cookie and joins
        // desc and type with one space, so a category with an empty description gives " PRIVATE";
        // null when no name matches.
        for (Object o : api("/api/v2/cate/choice", cookie(), null).getJSONArray("data")) {
            JSONObject cate = (JSONObject) o;
            if (cate.getString("name").equals(name)) {
                return cate.getString("desc") + " " + cate.getString("type");
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- footprints

    @Test
    public void footprintsFromHomeHeadShowClustersThatZoomInAndOpenTheMeet() throws Exception {
        UserFootActivity foot = openFootprints();
        // Distance is fetched for uid 1 with year=0, the same all-years range the screen opens
        // with; the screen must round metres up to whole kilometres, so 1500 shows as 2 and 2000
        // as 2.
        int metres = api("/api/v2/user/location?uid=1&year=0", null, null).getJSONObject("data").getIntValue("distance");
        assertEquals(String.valueOf((int) Math.ceil(metres / 1000.0)), text(foot, R.id.distance));

        MapView map = foot.findViewById(R.id.mapView);
        // Zoom 4 centred on Shanghai puts the one cluster under the map's centre, which is where
        // tapAt taps.
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(SHANGHAI, 4));
        // Shanghai and Hangzhou stay one cluster up to zoom 6; each tap on it zooms in one level.
        for (int zoom = 5; zoom <= 7; zoom++) {
            tapAt(foot, map);
            assertEquals(zoom, (int) map.getMap().getCameraPosition().zoom);
            // No activity may start while a tap only zooms, so the cluster is never opened as a
            // meet.
            assertNull(started(foot));
        }
        // At zoom 7 the tap lands on Shanghai's own marker and opens meet 1, whose id travels as
        // the string extra meetId.
        tapAt(foot, map);
        Intent meet = started(foot);
        assertEquals(FullMeetActivity.class.getName(), meet.getComponent().getClassName());
        assertEquals("1", meet.getStringExtra("meetId"));
    }

    @Test
    public void footprintWhoseImageCannotLoadStillShowsAndOpensItsMeet() throws Exception {
        UserFootActivity foot = openFootprints();
        // Posts an IMAGE meet in category 4 at a point in Beijing with an image address that
        // cannot load; the new id is read from data.meet.id in the reply.
        String id = api("/v2/meet", cookie(), "{\"type\":\"IMAGE\",\"cate_id\":\"4\",\"desc\":\"北京\","
                + "\"imgs\":[{\"img_id\":\"https://cdn.app.example/seed/gone.png\",\"width\":10,\"height\":10}],"
                + "\"location\":{\"lat\":39.925,\"lng\":116.397,\"address\":\"北京\"}}")
                .getJSONObject("data").getJSONObject("meet").getString("id");
        // Picking all years again reloads the footprints so that the new meet is counted: 2
        // becomes 3.
        pickYear(foot, 0);
        waitFor("three footprints", () -> text(foot, R.id.footCount).equals("3"));
        MapView map = foot.findViewById(R.id.mapView);
        // The move and tap are repeated inside the wait because the marker may not be drawn yet;
        // the wait ends only when a tap starts the meet with the new id.
        waitFor("the Beijing marker to open its meet", () -> {
            map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.925, 116.397), 10));
            tapAt(foot, map);
            Intent meet = started(foot);
            return meet != null && id.equals(meet.getStringExtra("meetId"));
        });
    }

    @Test
    public void footprintsReloadForOneYearOrAllAndTheLineModeShowsSinglePoints() throws Exception {
        UserFootActivity foot = openFootprints();
        // A year with no meets must zero the count and distance and put that year on the button;
        // picking 0 brings back both footprints and the all-years label.
        pickYear(foot, 2023);
        waitFor("2023's footprints", () -> text(foot, R.id.footCount).equals("0"));
        assertEquals("2023年", text(foot, R.id.yearChoiceBtn));
        assertEquals("0", text(foot, R.id.distance));
        pickYear(foot, 0);
        waitFor("all footprints", () -> text(foot, R.id.footCount).equals("2"));
        assertEquals("全部", text(foot, R.id.yearChoiceBtn));

        MapView map = foot.findViewById(R.id.mapView);
        // Same zoom 4 over Shanghai as the cluster test, but with the line shown the tap opens
        // meet 1 at once instead of zooming in.
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(SHANGHAI, 4));
        tap(foot, R.id.lineTypeView);
        assertEquals("显示足迹", text(foot, R.id.lineTypeView));
        tapAt(foot, map);
        assertEquals("1", started(foot).getStringExtra("meetId"));
        // After two more taps the button shows the show-track label again and the map clusters, so
        // the same tap now zooms from 4 to 5 and starts nothing; the tap that opened the meet left
        // the camera at 4.
        tap(foot, R.id.lineTypeView);
        tap(foot, R.id.lineTypeView);
        assertEquals("显示轨迹", text(foot, R.id.lineTypeView));
        tapAt(foot, map);
        assertEquals(5, (int) map.getMap().getCameraPosition().zoom);
        assertNull(started(foot));
    }

    @Test
    public void footprintsSignedOutOpenLoginFromHomeHeadAndUserPage() {
        // The login screen expected here is the one in the accessin package, not the imported
        // login screen tested further down; signed out, both the home head and the user page must
        // open it.
        String login = com.calratix.adoutian.controller.accessin.LoginActivity.class.getName();
        MainActivity main = start(MainActivity.class);
        main.guideDone();
        waitFor("the home head", () -> main.findViewById(R.id.content) != null);
        main.findViewById(R.id.content).performClick();
        assertEquals(login, started(main).getComponent().getClassName());

        // The page of user 2; the wait needs more than one grid child because the child clicked is
        // the one at index 1.
        UserPageActivity page = start(UserPageActivity.class, new Intent().putExtra("uid", 2L));
        waitFor("the foot card", () -> page.findViewById(R.id.grid) != null
                && ((GridView) page.findViewById(R.id.grid)).getChildCount() > 1);
        ((GridView) page.findViewById(R.id.grid)).getChildAt(1).performClick();
        assertEquals(login, started(page).getComponent().getClassName());
    }

    @Test
    public void olderFootprintMapShowsTheDistanceTogglesTheLineAndTakesTaps() throws Exception {
        signIn("xiaodou@example.com");
        // The older screen is opened by intent with userId and userName extras; since userId 1
        // belongs to the signed-in account, the title is the own-footprints one.
        Intent intent = new Intent().putExtra("userId", 1L).putExtra("userName", "山间小豆");
        com.calratix.adoutian.controller.foot.UserFootActivity foot =
                start(com.calratix.adoutian.controller.foot.UserFootActivity.class, intent);
        assertEquals("我的足迹", text(foot, R.id.userFootTitle));
        // This summary uses the v1 distance endpoint and integer division, so metres are cut down
        // rather than rounded up: 1500 shows as 1 and 999 as 0, unlike the newer screen.
        int metres = api("/api/v1/user/distance?uid=1", null, null).getJSONObject("data").getIntValue("distance");
        waitFor("the summary", () -> text(foot, R.id.footInfo).equals("在豆田，我已经走过2个地方，约" + metres / 1000 + "公里"));

        // The locations come apart from the summary: until they are drawn, a tap finds no cluster.
        MapView map = foot.findViewById(R.id.footMap);
        waitFor("the cluster to zoom in", () -> {
            // Each try centres again at zoom 6: a tap before the locations are drawn leaves the
            // zoom at 6, and the first tap that hits the cluster leaves 7, which ends the wait.
            map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(SHANGHAI, 6));
            waitFor("the move", () -> true);
            tapAt(foot, map);
            return (int) map.getMap().getCameraPosition().zoom == 7;
        });
        // At zoom 7 Shanghai stands alone, so the next tap opens meet 1.
        tapAt(foot, map);
        assertEquals("1", started(foot).getStringExtra("meetId"));

        // Each tap on showLineBtn flips its label between hide-track and show-track.
        tap(foot, R.id.showLineBtn);
        assertEquals("隐藏轨迹", text(foot, R.id.showLineBtn));
        tap(foot, R.id.showLineBtn);
        assertEquals("显示轨迹", text(foot, R.id.showLineBtn));
    }

    @Test
    public void olderFootprintLineViewOpensTheMeetOfEachPointEvenAfterGrouping() throws Exception {
        signIn("xiaodou@example.com");
        Intent intent = new Intent().putExtra("userId", 1L).putExtra("userName", "山间小豆");
        com.calratix.adoutian.controller.foot.UserFootActivity foot =
                start(com.calratix.adoutian.controller.foot.UserFootActivity.class, intent);
        MapView map = foot.findViewById(R.id.footMap);
        // At zoom 3 Shanghai and Hangzhou are one group, whose tap zooms in.
        waitFor("the group to zoom in", () -> {
            map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(SHANGHAI, 3));
            waitFor("the move", () -> true);
            tapAt(foot, map);
            return (int) map.getMap().getCameraPosition().zoom == 4;
        });
        // With the line shown, the camera pans to each point without changing zoom; every tap must
        // keep zoom 4 and start FullMeetActivity, even though the same points were one group at
        // zoom 3.
        tap(foot, R.id.showLineBtn);
        for (LatLng point : new LatLng[]{SHANGHAI, new LatLng(30.2590, 120.1480)}) {
            map.getMap().moveCamera(CameraUpdateFactory.changeLatLng(point));
            tapAt(foot, map);
            assertEquals(4, (int) map.getMap().getCameraPosition().zoom);
            assertEquals(FullMeetActivity.class.getName(), started(foot).getComponent().getClassName());
        }
    }

    @Test
    public void footprintScreensOutliveAnAnswerThatIsNotJson() throws Exception {
        signIn("xiaodou@example.com");
        // Every call below gets a 500 whose body is HTML, not JSON; the list callbackCrashes
        // returns must be empty.
        serverAnswers(500, "<html>Internal Server Error</html>");
        Intent intent = new Intent().putExtra("userId", 1L).putExtra("userName", "山间小豆");
        assertEquals(List.of(), callbackCrashes(() -> {
            com.calratix.adoutian.controller.foot.UserFootActivity foot =
                    start(com.calratix.adoutian.controller.foot.UserFootActivity.class, intent);
            // The summary read right after start is compared again once the newer screen has also
            // started and waitForNoAnswer has returned, so neither failed reply may change it.
            String summary = text(foot, R.id.footInfo);
            start(UserFootActivity.class);
            waitForNoAnswer();
            assertEquals(summary, text(foot, R.id.footInfo));
        }));
    }

    // ---------------------------------------------------------------- the older login screens

    @Test
    public void olderLoginSignsInByPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Email and password in the default form; success closes the screen and stores user id 2
        // for that address.
        type(login, R.id.emailEdit, "sea@example.com");
        type(login, R.id.passwordEdit, "123456");
        tap(login, R.id.loginBtn);
        waitFor("the sign-in", login::isFinishing);
        assertEquals(2, DataStorageCenter.getInstance().getUserId());
        // A code of "0" from the choice endpoint with the stored cookie shows the session from the
        // sign-in is in use.
        assertEquals("0", api("/api/v2/cate/choice", cookie(), null).getString("code"));
    }

    @Test
    public void olderLoginSignsInBySmsCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // changeLoginBtn switches to the phone form; smsCode runs the tap and returns the code
        // sent to that number, which is then typed back in.
        tap(login, R.id.changeLoginBtn);
        assertEquals(View.VISIBLE, login.findViewById(R.id.phoneLoginLayout).getVisibility());
        type(login, R.id.phoneEdit, "13800000003");
        String code = smsCode("13800000003", () -> tap(login, R.id.codeCountDownBtn));
        type(login, R.id.codeEdit, code);
        tap(login, R.id.accessBtn);
        waitFor("the sign-in", login::isFinishing);
        assertEquals(3, DataStorageCenter.getInstance().getUserId());
        assertEquals("0", api("/api/v2/cate/choice", cookie(), null).getString("code"));
    }

    @Test
    public void olderLoginSendsNothingWithoutInputAndToastsWrongPasswordOrCode() {
        LoginActivity login = start(LoginActivity.class);
        // Two taps with a field missing, first both empty and then only the email, must send
        // nothing: no answer arrives and no toast shows.
        tap(login, R.id.loginBtn);
        type(login, R.id.emailEdit, "sea@example.com");
        tap(login, R.id.loginBtn);
        waitForNoAnswer();
        assertNull(ShadowToast.getTextOfLatestToast());

        type(login, R.id.passwordEdit, "654321");
        tap(login, R.id.loginBtn);
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录失败，用户名或密码错误", ShadowToast.getTextOfLatestToast());

        // A wrong code in the phone form gets its own refusal; neither refusal signs in or closes
        // the screen.
        tap(login, R.id.changeLoginBtn);
        type(login, R.id.phoneEdit, "13800000002");
        type(login, R.id.codeEdit, "000000");
        tap(login, R.id.accessBtn);
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast().equals("登录失败，验证码错误"));
        assertFalse(login.isFinishing());
        assertFalse(DataStorageCenter.getInstance().isLogin());
    }

    @Test
    public void olderLoginSendsOneCodeAndToastsAServerErrorWithoutACode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.changeLoginBtn);
        type(login, R.id.phoneEdit, "13800000002");
        smsCode("13800000002", () -> tap(login, R.id.codeCountDownBtn));
        // a second tap during the countdown sends no second code
        assertEquals("", smsLog(() -> tap(login, R.id.codeCountDownBtn), 1000));

        // From here the server answers 500 with a JSON message and no code; the screen must show
        // the same refusals as for a wrong code and a wrong password.
        serverAnswers(500, "{\"msg\":\"server error\"}");
        type(login, R.id.codeEdit, "123456");
        tap(login, R.id.accessBtn);
        waitFor("the refusal", () -> "登录失败，验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The second changeLoginBtn tap goes back to the email form.
        tap(login, R.id.changeLoginBtn);
        type(login, R.id.emailEdit, "sea@example.com");
        type(login, R.id.passwordEdit, "123456");
        tap(login, R.id.loginBtn);
        waitFor("the refusal", () -> "登录失败，用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(DataStorageCenter.getInstance().isLogin());
    }

    @Test
    public void registerByEmailFromLoginSignsInAndClosesBoth() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.registerBtn);
        // Register is started from the intent login asked for, so its result can be handed back to
        // login with that same intent.
        Intent intent = started(login);
        RegisterActivity register = start(RegisterActivity.class, intent);
        // changeRegBtn switches register to its email form.
        tap(register, R.id.changeRegBtn);
        type(register, R.id.emailEdit, "new@example.com");
        type(register, R.id.nameEdit, "新豆");
        type(register, R.id.passwordEdit, "secret");
        tap(register, R.id.registerBtn);
        waitFor("the account", register::isFinishing);
        // Result code 100 marks a finished sign-up; once receiveResult hands it to login, login
        // must finish too.
        assertEquals(100, shadowOf(register).getResultCode());
        assertTrue(DataStorageCenter.getInstance().isLogin());
        shadowOf(login).receiveResult(intent, 100, shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());

        // The server is asked directly, with the password sent as the MD5 of the typed one, to
        // prove the account exists under the typed name.
        JSONObject account = api("/api/v2/user/login", null,
                "{\"email\":\"new@example.com\",\"passwd\":\"" + BaseUtils.md5("secret") + "\"}");
        assertEquals("新豆", account.getJSONObject("data").getString("name"));
    }

    @Test
    public void registerWithATakenAddressShowsItsMessage() {
        RegisterActivity register = start(RegisterActivity.class);
        tap(register, R.id.changeRegBtn);
        // The address is one the server already has an account for, so its message is shown and
        // the screen stays open.
        type(register, R.id.emailEdit, "cat@example.com");
        type(register, R.id.nameEdit, "猫");
        type(register, R.id.passwordEdit, "secret");
        tap(register, R.id.registerBtn);
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("邮箱已被注册，换个邮箱试试吧！", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void newPhoneFromRegisterSetsItsNameAndPasswordInUpdatePwd() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        // A number the server does not know: the code creates the account, and register opens
        // UpdatePwdActivity, waited for with peekNextStartedActivity before started() takes it.
        type(register, R.id.phoneEdit, "13900000009");
        String code = smsCode("13900000009", () -> tap(register, R.id.codeCountDownBtn));
        type(register, R.id.codeEdit, code);
        tap(register, R.id.accessBtn);
        waitFor("the update screen", () -> shadowOf(register).peekNextStartedActivity() != null);
        Intent intent = started(register);
        UpdatePwdActivity update = start(UpdatePwdActivity.class, intent);
        // Save with name and password empty sends nothing and keeps the screen open.
        tap(update, R.id.saveBtn);
        waitForNoAnswer();
        assertFalse(update.isFinishing());

        type(update, R.id.nameEdit, "海风");
        type(update, R.id.pwdEdit, "newpass");
        tap(update, R.id.saveBtn);
        waitFor("the update", update::isFinishing);
        // UpdatePwd's result, whatever its code, is handed to register, which must then finish
        // with 100.
        shadowOf(register).receiveResult(intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertTrue(register.isFinishing());
        assertEquals(100, shadowOf(register).getResultCode());

        // The phone number goes in the email field of the login request.
        JSONObject account = api("/api/v2/user/login", null,
                "{\"email\":\"13900000009\",\"passwd\":\"" + BaseUtils.md5("newpass") + "\"}");
        assertEquals("海风", account.getJSONObject("data").getString("name"));
    }

    @Test
    public void knownPhoneFromRegisterSendsOneCodeSignsInAndClosesIt() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        // A number the server already knows: the code signs in as user 2 directly, with no update
        // screen.
        type(register, R.id.phoneEdit, "13800000002");
        String code = smsCode("13800000002", () -> tap(register, R.id.codeCountDownBtn));
        // a second tap during the countdown sends no second code
        assertEquals("", smsLog(() -> tap(register, R.id.codeCountDownBtn), 1000));
        type(register, R.id.codeEdit, code);
        tap(register, R.id.accessBtn);
        waitFor("the sign-in", register::isFinishing);
        assertEquals(100, shadowOf(register).getResultCode());
        assertEquals(2, DataStorageCenter.getInstance().getUserId());
    }

    @Test
    public void registerAndUpdatePwdKeepTheirInputWhenLeftAndResumed() {
        // An ActivityController lets the same instance be paused, stopped, restarted and resumed;
        // the typed email and the visible email form must survive that.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();
        tap(register, R.id.changeRegBtn);
        type(register, R.id.emailEdit, "new@example.com");
        tap(register, R.id.privacyBtn);
        controller.pause().stop().restart().resume();
        assertEquals("new@example.com", text(register, R.id.emailEdit));
        assertEquals(View.VISIBLE, register.findViewById(R.id.emailRegLayout).getVisibility());

        // The password screen is put through the same cycle and must keep the typed password.
        ActivityController<UpdatePwdActivity> updating = Robolectric.buildActivity(UpdatePwdActivity.class).setup();
        type(updating.get(), R.id.pwdEdit, "newpass");
        updating.pause().stop().restart().resume();
        assertEquals("newpass", text(updating.get(), R.id.pwdEdit));
    }

    @Test
    public void registerAndUpdatePwdToastAServerErrorAndStay() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        // Both screens start before the answers change, so only their submit calls get the 500.
        UpdatePwdActivity update = start(UpdatePwdActivity.class);
        serverAnswers(500, "{\"msg\":\"server error\"}");
        type(register, R.id.phoneEdit, "13800000002");
        type(register, R.id.codeEdit, "123456");
        tap(register, R.id.accessBtn);
        // The phone path reports the error as a wrong code, the email path as a network problem
        // and the update screen as a failed update; none of them signs in or closes.
        waitFor("the refusal", () -> "注册失败，验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        tap(register, R.id.changeRegBtn);
        type(register, R.id.emailEdit, "new@example.com");
        type(register, R.id.nameEdit, "新豆");
        type(register, R.id.passwordEdit, "secret");
        tap(register, R.id.registerBtn);
        waitFor("the refusal", () -> "啊哦，注册失败了，请检查网络是否正常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertFalse(DataStorageCenter.getInstance().isLogin());

        type(update, R.id.pwdEdit, "newpass");
        tap(update, R.id.saveBtn);
        waitFor("the refusal", () -> "啊哦，更新失败了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());
    }

    // ---------------------------------------------------------------- the older category screens

    @Test
    public void squareCategoriesFavorAndOpenACategoryWithItsMeets() throws Exception {
        signIn("xiaodou@example.com");
        CateListActivity list = start(CateListActivity.class);
        ListView rows = list.findViewById(R.id.cateList);
        waitFor("the categories", () -> row(rows, R.id.cateName, "海边日记") != null);
        // The favor button is found from the name view's parent, which is the row; the wait
        // repeats the lookup because the rows may be rebuilt after the change.
        View favor = ((View) row(rows, R.id.cateName, "海边日记").getParent()).findViewById(R.id.favorBtn);
        assertEquals("收藏", ((TextView) favor).getText().toString());
        favor.performClick();
        waitFor("the favor", () -> ((TextView) ((View) row(rows, R.id.cateName, "海边日记").getParent())
                .findViewById(R.id.favorBtn)).getText().toString().equals("已收藏"));
        // The v3 category endpoint confirms that category 5, the one favored, is stored as favored
        // for this user.
        assertTrue(api("/api/v3/cate?cateId=5", cookie(), null).getJSONObject("data").getBooleanValue("favor"));

        // Clicking another row's name starts the category screen with that row's id as the string
        // extra cateId; that category has three meets.
        row(rows, R.id.cateName, "城市漫步").performClick();
        Intent intent = started(list);
        assertEquals("4", intent.getStringExtra("cateId"));
        CategoryActivity cate = start(CategoryActivity.class, intent);
        ListView meets = cate.findViewById(R.id.cateDash);
        waitFor("the meets", () -> meets.getAdapter().getCount() == 3);
        waitFor("the title", () -> text(cate, R.id.categoryTitle).equals("城市漫步"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h3000dp")
    public void squareCategoryRowThatShowedNoImageShowsTheImageOfTheNextOne() throws Exception {
        signIn("xiaodou@example.com");
        // Creates a public category with no meets through the older endpoint, whose reply carries
        // the id at top level.
        String id = api("/meet/category", cookie(), "{\"name\":\"空地\",\"desc\":\"还没有豆苗\",\"type\":\"PUBLIC\"}").getString("id");
        CateListActivity list = start(CateListActivity.class);
        ListView rows = list.findViewById(R.id.cateList);
        waitFor("the categories", () -> row(rows, R.id.cateName, "空地") != null);
        // Favored, the empty category moves up, and one with an image takes the row it had.
        api("/user/favor", cookie(), "{\"type\":\"CATE\",\"target_id\":\"" + id + "\"}");
        // The refresh reloads the list after the favor so that the new order is shown.
        list.<cn.bingoogolapple.refreshlayout.BGARefreshLayout>findViewById(R.id.cateSwipe).beginRefreshing();
        waitFor("the empty category first", () -> row(rows, R.id.cateName, "空地") == rows.getChildAt(0).findViewById(R.id.cateName));
        // Every laid-out row after the first must show its image icon; the tall screen set by the
        // Config qualifier lets more rows be laid out, and row() and this loop see only laid-out
        // rows.
        for (int i = 1; i < rows.getChildCount(); i++) {
            assertEquals(View.VISIBLE, rows.getChildAt(i).findViewById(R.id.cateImgIcon).getVisibility());
        }
    }

    @Test
    public void categoryScreensPageOnLoadingMore() throws Exception {
        signIn("xiaodou@example.com");
        // Eight new categories, and eight new meets in category 4, join the three of each already
        // there, giving 11 items per screen: a first page of 10 and a second page of 1.
        for (int i = 0; i < 8; i++) {
            api("/meet/category", cookie(), "{\"name\":\"豆地" + i + "\",\"desc\":\"\",\"type\":\"PUBLIC\"}");
            api("/v2/meet", cookie(), "{\"type\":\"TEXT\",\"title\":\"t\",\"content\":\"c" + i + "\",\"cate_id\":\"4\"}");
        }
        // A second load-more before the second page arrives shows that page once.
        CateListActivity list = start(CateListActivity.class);
        ListView cates = list.findViewById(R.id.cateList);
        waitFor("the first page", () -> cates.getAdapter().getCount() == 10);
        // The second load-more is sent before the first one's page arrives; the count must reach
        // 11 and still be 11 once no answer is pending, so that page is not added twice.
        list.onBGARefreshLayoutBeginLoadingMore(null);
        list.onBGARefreshLayoutBeginLoadingMore(null);
        waitFor("the second page", () -> cates.getAdapter().getCount() == 11);
        waitForNoAnswer();
        assertEquals(11, cates.getAdapter().getCount());

        CategoryActivity cate = start(CategoryActivity.class, new Intent().putExtra("cateId", "4"));
        ListView meets = cate.findViewById(R.id.cateDash);
        waitFor("the first page", () -> meets.getAdapter().getCount() == 10);
        cate.onBGARefreshLayoutBeginLoadingMore(null);
        cate.onBGARefreshLayoutBeginLoadingMore(null);
        waitFor("the second page", () -> meets.getAdapter().getCount() == 11);
        waitForNoAnswer();
        assertEquals(11, meets.getAdapter().getCount());
        // A refresh goes back to the first page only, so the count drops from 11 to 10.
        cate.onBGARefreshLayoutBeginRefreshing(null);
        waitFor("the refresh", () -> meets.getAdapter().getCount() == 10);
    }

    @Test
    public void categoryScreensRefreshAgainAfterAFailedRefresh() throws Exception {
        signIn("xiaodou@example.com");
        CateListActivity list = start(CateListActivity.class);
        ListView cates = list.findViewById(R.id.cateList);
        CategoryActivity cate = start(CategoryActivity.class, new Intent().putExtra("cateId", "4"));
        ListView meets = cate.findViewById(R.id.cateDash);
        // Both screens start at their three items.
        waitFor("the first pages", () -> cates.getAdapter().getCount() == 3 && meets.getAdapter().getCount() == 3);
        // No network, then an error code: each failed refresh ends, so the next pull shows what is new.
        for (int i = 0; i < 2; i++) {
            // Round 0 gets a 200 with no body, round 1 a 200 whose body carries code 500; both
            // refreshes are started and allowed to end before the answers go back to normal.
            serverAnswers(200, i == 0 ? null : "{\"code\":\"500\"}");
            list.<BGARefreshLayout>findViewById(R.id.cateSwipe).beginRefreshing();
            cate.<BGARefreshLayout>findViewById(R.id.cateSwipe).beginRefreshing();
            waitForNoAnswer();
            backToStandIn();
            // One new category and one new meet per round raise both counts by one: 4 after round
            // 0, 5 after round 1.
            api("/meet/category", cookie(), "{\"name\":\"豆地" + i + "\",\"desc\":\"\",\"type\":\"PUBLIC\"}");
            api("/v2/meet", cookie(), "{\"type\":\"TEXT\",\"title\":\"t\",\"content\":\"c\",\"cate_id\":\"4\"}");
            list.<BGARefreshLayout>findViewById(R.id.cateSwipe).beginRefreshing();
            cate.<BGARefreshLayout>findViewById(R.id.cateSwipe).beginRefreshing();
            int count = 4 + i;
            waitFor("the refreshes after failure " + i,
                    () -> cates.getAdapter().getCount() == count && meets.getAdapter().getCount() == count);
        }
    }

    @Test
    public void cateChoicePicksOneOfMyCategories() throws Exception {
        signIn("xiaodou@example.com");
        // Signed in, the choice lists the user's own two categories; clicking one closes the
        // screen with result code 0 and that category's id and type as extras.
        CateChoiceActivity choice = start(CateChoiceActivity.class, new Intent().putExtra("cateId", "1"));
        ListView rows = choice.findViewById(R.id.cateChoiceList);
        waitFor("my categories", () -> row(rows, R.id.cateName, "城市漫步") != null);
        assertEquals(2, rows.getAdapter().getCount());
        row(rows, R.id.cateName, "城市漫步").performClick();
        assertTrue(choice.isFinishing());
        assertEquals(0, shadowOf(choice).getResultCode());
        assertEquals("4", shadowOf(choice).getResultIntent().getStringExtra("cateId"));
        assertEquals("PUBLIC", shadowOf(choice).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void cateChoiceWithoutCategoriesOffersTheDefaultAndBackReturns100() {
        // Signed out, only the default private row is offered, and backBtn closes with result code
        // 100.
        CateChoiceActivity choice = start(CateChoiceActivity.class);
        ListView rows = choice.findViewById(R.id.cateChoiceList);
        waitFor("the default", () -> row(rows, R.id.cateName, "给自己（仅自己可见）") != null);
        tap(choice, R.id.backBtn);
        assertEquals(100, shadowOf(choice).getResultCode());
    }

    @Test
    public void cateChoiceAnsweredWithAnErrorShowsNothingAndDoesNotCrash() throws Exception {
        // An error code in the answer must leave the list empty and raise nothing in the
        // callbacks.
        serverAnswers(500, "{\"code\":\"500\"}");
        assertEquals(List.of(), callbackCrashes(() -> {
            CateChoiceActivity choice = start(CateChoiceActivity.class);
            waitForNoAnswer();
            assertEquals(0, ((ListView) choice.findViewById(R.id.cateChoiceList)).getAdapter().getCount());
        }));
    }

    // ---------------------------------------------------------------- map choice, create cate

    @Test
    public void mapChoiceTakesTheDeviceLocationAMapTapOrASearchTipAndSavesIt() {
        // The property gives the screen a device location as "lat,lng"; forgetLocation clears it
        // after the test.
        System.setProperty("adoutian.location", "30.259,120.148");
        MapChoiceActivity choice = start(MapChoiceActivity.class);
        // The location line shows each coordinate with six decimals: 30.259 becomes 30.259000.
        waitFor("the device location", () -> text(choice, R.id.locationText).equals("当前位置：北纬30.259000°，东经120.148000°"));

        MapView map = choice.findViewById(R.id.choiceMap);
        // Centring the camera on a point and tapping the map's centre chooses that point.
        map.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.3, 120.2)));
        tapAt(choice, map);
        waitFor("the tapped place", () -> text(choice, R.id.locationText).equals("当前位置：北纬30.300000°，东经120.200000°"));
        tap(choice, R.id.createBtn);
        // createBtn closes the screen with result code 0 and the place as a JSON string extra
        // location, holding lat and lng.
        JSONObject tapped = JSON.parseObject(shadowOf(choice).getResultIntent().getStringExtra("location"));
        assertEquals(0, shadowOf(choice).getResultCode());
        assertEquals(30.3, tapped.getDoubleValue("lat"), 1e-9);
        assertEquals(120.2, tapped.getDoubleValue("lng"), 1e-9);

        MapChoiceActivity search = start(MapChoiceActivity.class);
        // Typing coordinates and pressing Enter in the search field fills the suggestion list,
        // where the matching tip's name is the typed text.
        type(search, R.id.searchInput, "31.2046,121.4377");
        search.findViewById(R.id.searchInput).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView tips = search.findViewById(R.id.suggestListView);
        waitFor("the tip", () -> row(tips, R.id.addrName, "31.2046,121.4377") != null);
        assertEquals(View.VISIBLE, tips.getVisibility());
        ((View) row(tips, R.id.addrName, "31.2046,121.4377").getParent()).performClick();
        assertEquals(View.INVISIBLE, tips.getVisibility());
        waitFor("the tip's place", () -> text(search, R.id.locationText).equals("当前位置：北纬31.204600°，东经121.437700°"));
        tap(search, R.id.createBtn);
        JSONObject found = JSON.parseObject(shadowOf(search).getResultIntent().getStringExtra("location"));
        assertEquals(31.2046, found.getDoubleValue("lat"), 1e-9);
        assertEquals(121.4377, found.getDoubleValue("lng"), 1e-9);
    }

    @Test
    public void mapChoiceWithoutADeviceLocationShowsNoPlaceUntilATap() {
        // With no location property set, the line stays empty once no answer is pending, and only
        // a map tap fills it.
        MapChoiceActivity choice = start(MapChoiceActivity.class);
        waitForNoAnswer();
        assertEquals("", text(choice, R.id.locationText));
        MapView map = choice.findViewById(R.id.choiceMap);
        map.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.3, 120.2)));
        tapAt(choice, map);
        waitFor("the tapped place", () -> text(choice, R.id.locationText).equals("当前位置：北纬30.300000°，东经120.200000°"));
    }

    @Test
    public void createCateMakesAPublicOrPrivateCategoryButNotANamelessOne() throws Exception {
        signIn("xiaodou@example.com");
        CreateCateActivity create = start(CreateCateActivity.class);
        // createBtn with an empty name sends nothing and keeps the screen open.
        tap(create, R.id.createBtn);
        waitForNoAnswer();
        assertFalse(create.isFinishing());
        type(create, R.id.cateName, "山海");
        type(create, R.id.cateDesc, "远方");
        // publicCate sets the type to public, and its description line changes to say so.
        tap(create, R.id.publicCate);
        assertEquals("公开豆地所有人都可见", text(create, R.id.cateTypeDesc));
        tap(create, R.id.createBtn);
        waitFor("the category", create::isFinishing);

        // The second category gets only a name and no type tap; it must be stored as PRIVATE with
        // an empty description.
        CreateCateActivity second = start(CreateCateActivity.class);
        type(second, R.id.cateName, "私房");
        tap(second, R.id.createBtn);
        waitFor("the category", second::isFinishing);

        assertEquals("远方 PUBLIC", myCate("山海"));
        assertEquals(" PRIVATE", myCate("私房"));
    }

    @Test
    public void createCateKeepsWhatWasEnteredWhenLeftAndStaysOpenWhenRefused() throws Exception {
        signIn("xiaodou@example.com");
        // The same instance is paused, stopped, restarted, started and resumed; the name and the
        // public choice must still be there.
        ActivityController<CreateCateActivity> controller = Robolectric.buildActivity(CreateCateActivity.class).setup();
        CreateCateActivity create = controller.get();
        type(create, R.id.cateName, "山海");
        tap(create, R.id.publicCate);
        controller.pause().stop().restart().start().resume();
        assertEquals("山海", text(create, R.id.cateName));
        assertEquals("公开豆地所有人都可见", text(create, R.id.cateTypeDesc));

        // A 200 whose body carries code 500 refuses the create and the screen stays open; after
        // backToStandIn the same input is accepted, and the category is public with no
        // description.
        serverAnswers(200, "{\"code\":\"500\"}");
        tap(create, R.id.createBtn);
        waitForNoAnswer();
        assertFalse(create.isFinishing());
        backToStandIn();
        tap(create, R.id.createBtn);
        waitFor("the category", create::isFinishing);
        assertEquals(" PUBLIC", myCate("山海"));
    }
}
