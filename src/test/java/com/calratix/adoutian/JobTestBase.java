package com.calratix.adoutian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.config.DataStorageCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.BooleanSupplier;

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
        System.clearProperty("adoutian.server");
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
