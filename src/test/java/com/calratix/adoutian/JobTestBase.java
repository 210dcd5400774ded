package com.calratix.adoutian;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.controller.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BackendServer;

/**
 * Base of the job tests: each test gets a fresh backend stand-in in-process, and the app's
 * requests go to it through the adoutian.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /** md5 of the seed users' password 123456, as the app sends it. */
    protected static final String PASSWD = "e10adc3949ba59abbe56e057f20f883e";

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("adoutian.server", "http://127.0.0.1:" + server.port());
        DataStorageCenter.getInstance().setHomeNeedRefresh(false);
        DataStorageCenter.getInstance().setMsgNeedRefresh(false);
        DataStorageCenter.getInstance().setUserNeedRefresh(false);
    }

    @After
    public void stopServer() {
        server.stop();
        if (other != null) {
            other.stop(0);
        }
        System.clearProperty("adoutian.server");
    }

    private HttpServer other;

    /**
     * Points the app's later requests at a server on this machine that answers every request with
     * the status and body, or, with a null body, at a port that refuses them (a network failure).
     * backToStandIn() undoes it.
     */
    protected void serverAnswers(int status, String body) throws Exception {
        if (other != null) {
            other.stop(0);
            other = null;
        }
        if (body == null) {
            ServerSocket free = new ServerSocket(0);
            free.close();
            System.setProperty("adoutian.server", "http://127.0.0.1:" + free.getLocalPort());
            return;
        }
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        other.start();
        System.setProperty("adoutian.server", "http://127.0.0.1:" + other.getAddress().getPort());
    }

    protected void backToStandIn() {
        System.setProperty("adoutian.server", "http://127.0.0.1:" + server.port());
    }

    /** A test step that may throw. */
    protected interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the steps and returns what was thrown and not caught meanwhile on OkHttp's callback
     * threads: on a device each of these crashes the app.
     */
    protected static List<Throwable> callbackCrashes(Step steps) throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (thread.getName().startsWith("OkHttp")) {
                crashes.add(e);
            }
        });
        try {
            steps.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return crashes;
    }

    /**
     * Holds the count requests that ask sends until leave has run, then answers each with the
     * JSON body, so the answers arrive after the user has left the screen.
     */
    protected static void answerAfterLeaving(int count, String body, Step ask, Step leave) throws Exception {
        try (ServerSocket held = new ServerSocket(0)) {
            System.setProperty("adoutian.server", "http://127.0.0.1:" + held.getLocalPort());
            ask.run();
            held.setSoTimeout(10000);
            List<Socket> requests = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                requests.add(held.accept());
            }
            leave.run();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            for (Socket request : requests) {
                request.getInputStream().read(new byte[65536]);
                request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                request.getOutputStream().write(bytes);
                request.close();
            }
            waitForNoAnswer();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for half a second: time enough for an answer to a request the app should not send. */
    protected static void waitForNoAnswer() {
        long end = System.currentTimeMillis() + 500;
        waitFor("half a second", () -> System.currentTimeMillis() >= end);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The activity the given one started last, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Passes the guide of a started MainActivity by its last page's button. */
    protected static MainActivity enter(MainActivity main) {
        ViewPager2 pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(pager.getAdapter().getItemCount() - 1, false);
        waitFor("guide end", () -> main.findViewById(R.id.intoBtn) != null);
        main.findViewById(R.id.intoBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the bottom bar item of the type (0 home, 1 square, 2 edit, 3 messages, 4 me). */
    protected static void tab(MainActivity main, int type) {
        ((ViewGroup) main.findViewById(R.id.navBarView)).getChildAt(type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts the visible views under root show, in screen order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first view with the id that is on screen, or null. */
    protected static View shownView(Activity activity, int id) {
        List<View> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v.getId() == id && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The SMS code the server logs for the phone after the tap. */
    protected static String smsCode(String phone, Runnable tap) {
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(smsLog(tap, 10000));
        assertTrue("code logged", m.find());
        return m.group(1);
    }

    /** What the server logs about SMS codes within the time after the tap. */
    protected static String smsLog(Runnable tap, long millis) {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            tap.run();
            shadowOf(Looper.getMainLooper()).idle();
            long end = System.currentTimeMillis() + millis;
            while (!log.toString().contains("SMS code") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            System.setOut(out);
        }
        return log.toString().contains("SMS code") ? log.toString() : "";
    }

    /** The session cookie of the user the app has stored. */
    protected static String cookie() {
        return DataStorageCenter.getInstance().getCookies();
    }

    /** Signs a seed user in by password on the server and stores the session as the login screen does. */
    protected JSONObject signIn(String email) throws Exception {
        HttpResponse<String> response = send("/api/v2/user/login", null, "{\"email\":\"" + email + "\",\"passwd\":\"" + PASSWD + "\"}");
        JSONObject user = JSON.parseObject(response.body()).getJSONObject("data");
        String cookie = response.headers().firstValue("Set-Cookie").orElse("").split(";")[0];
        DataStorageCenter.getInstance().saveUserInfo(user.getString("name"), user.getString("avatar"), user.getLongValue("user_id"), cookie);
        return user;
    }

    /** Calls the server directly (GET without a body, POST with a JSON body), as the given session. */
    protected JSONObject api(String path, String cookie, String json) throws Exception {
        return JSON.parseObject(send(path, cookie, json).body());
    }

    private HttpResponse<String> send(String path, String cookie, String json) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + path));
        if (cookie != null) {
            builder.header("Cookie", cookie);
        }
        if (json != null) {
            builder.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
        }
        return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
                .send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }
}
