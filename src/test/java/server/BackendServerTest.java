// Tests of the backend stand-in, through HTTP against an in-process server.
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackendServerTest {
    private static final String PASSWD = "e10adc3949ba59abbe56e057f20f883e";
    private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpResponse<byte[]> send(String path, String cookie, String contentType, byte[] body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + path));
        if (cookie != null) b.header("Cookie", cookie);
        if (body != null) b.header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofByteArray(body));
        return client.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private JSONObject get(String path, String cookie) throws Exception {
        return JSON.parseObject(new String(send(path, cookie, null, null).body(), StandardCharsets.UTF_8));
    }

    private JSONObject post(String path, String cookie, String json) throws Exception {
        return JSON.parseObject(new String(send(path, cookie, "application/json", json.getBytes(StandardCharsets.UTF_8)).body(), StandardCharsets.UTF_8));
    }

    /** Signs a seed user in by password and returns the cookie as the app stores it. */
    private String login(String email) throws Exception {
        HttpResponse<byte[]> r = send("/api/v2/user/login", null, "application/json",
                ("{\"email\":\"" + email + "\",\"passwd\":\"" + PASSWD + "\"}").getBytes(StandardCharsets.UTF_8));
        return r.headers().firstValue("Set-Cookie").orElse(null);
    }

    @Test
    public void signInIssuesTheCookieLaterCallsNeed() throws Exception {
        assertEquals("401", get("/api/v1/cate/default", null).getString("code"));
        assertEquals("1", post("/api/v2/user/login", null, "{\"email\":\"sea@example.com\",\"passwd\":\"bad\"}").getString("code"));
        String cookie = login("sea@example.com");
        assertNotNull(cookie);
        JSONObject cate = get("/api/v1/cate/default", cookie);
        assertEquals("0", cate.getString("code"));
        assertEquals(2L, cate.getJSONObject("data").getLongValue("owner_id"));
    }

    @Test
    public void feedPagesAreSlicesOfTheNewestFirstList() throws Exception {
        List<String> ids = new ArrayList<>();
        for (int pg = 1; pg <= 4; pg++) {
            JSONArray data = get("/api/v2/dash?pg=" + pg + "&pz=3", null).getJSONArray("data");
            assertTrue(data.size() <= 3);
            for (Object o : data) ids.add(((JSONObject) o).getJSONObject("meet").getString("id"));
        }
        // seed meet 7 sits in a private cate, so a signed-out reader never sees it
        assertEquals(Arrays.asList("8", "6", "5", "4", "3", "2", "1"), ids);
    }

    @Test
    public void likeChangesTheCountOnce() throws Exception {
        String cookie = login("cat@example.com");
        post("/meet/like", cookie, "{\"meet_id\":\"1\"}");
        JSONObject again = post("/meet/like", cookie, "{\"meet_id\":\"1\"}").getJSONObject("data");
        assertEquals(1, again.getIntValue("liked_count"));
        JSONObject meet = get("/api/v2/meet?meet_id=1", cookie).getJSONObject("meet");
        assertEquals(1, meet.getIntValue("liked_count"));
        assertTrue(meet.getBooleanValue("liked"));
        assertEquals(0, post("/meet/unlike", cookie, "{\"meet_id\":\"1\"}").getJSONObject("data").getIntValue("liked_count"));
    }

    @Test
    public void commentTellsTheMeetsAuthor() throws Exception {
        String commenter = login("cat@example.com");
        post("/meet/comment", commenter, "{\"meet_id\":\"1\",\"content\":\"真好\"}");
        JSONObject second = post("/meet/comment", commenter, "{\"meet_id\":\"1\",\"content\":\"再看\"}").getJSONObject("data");
        assertEquals(2, second.getIntValue("floor_num"));
        JSONArray msgs = get("/api/v3/user/message?pg=1&pz=20", login("xiaodou@example.com")).getJSONArray("data");
        assertEquals(2, msgs.size());
        JSONObject msg = msgs.getJSONObject(1);
        assertEquals("COMMENT", msg.getString("msg_type"));
        assertEquals("1", msg.getString("jump_id"));
        assertEquals(3L, msg.getJSONObject("from_user").getLongValue("user_id"));
        assertEquals(0, get("/api/v3/user/message?pg=1&pz=20", commenter).getJSONArray("data").size());
    }

    @Test
    public void uploadNeedsTheTokenSignedForItsKey() throws Exception {
        JSONObject token = get("/api/upload/img/token", null);
        String key = token.getString("key");
        byte[] file = {1, 2, 3, 4};
        assertEquals(401, upload(token.getString("content") + "x", key, file).statusCode());
        HttpResponse<byte[]> ok = upload(token.getString("content"), key, file);
        assertEquals(200, ok.statusCode());
        assertEquals(key, JSON.parseObject(new String(ok.body(), StandardCharsets.UTF_8)).getString("key"));
        assertTrue(Arrays.equals(file, send("/" + key, null, null, null).body()));
    }

    /** Qiniu's form upload: a multipart POST to "/". */
    private HttpResponse<byte[]> upload(String token, String key, byte[] file) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"token", token}, {"key", key}};
        for (String[] f : fields) {
            body.write(("--b\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"?\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        body.write(file);
        body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        return send("/", null, "multipart/form-data; boundary=b", body.toByteArray());
    }
}
