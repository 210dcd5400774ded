// The backend stand-in: a small in-memory replacement of the app's backend and of Qiniu's form upload.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves every path the app calls, whatever host the app named: GET params come in the query,
 * POST params as a JSON body, the session as the cookie set at sign-in. Qiniu's form upload is a
 * multipart POST to "/"; stored files are served back at "/" + key.
 *
 * Run: java -cp <classes and fastjson jars> server.BackendServer 8080
 */
public class BackendServer {
    private static final String COOKIE = "SID";
    private static final Pattern SESSION = Pattern.compile("(?:^|[;,\\s])" + COOKIE + "=([0-9a-f]+)");
    private static final String AGREEMENT = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议</title></head>"
            + "<body><h1>用户协议</h1><p>欢迎使用本应用。你发布的豆苗、评论和豆信由你负责；公开豆地中的内容所有人可见，"
            + "私密豆地中的内容仅你自己可见。请勿发布违法或侵害他人权益的内容。</p>"
            + "<p>我们仅为提供服务而保存你的手机号、邮箱、昵称、头像和你发布的内容与位置。</p></body></html>";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store;
    private final Qiniu qiniu = new Qiniu();
    private final Map<String, byte[]> files = new HashMap<>();

    private static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String cookie;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(args[0]));
        System.out.println("backend stand-in listening on http://127.0.0.1:" + server.port());
    }

    /**
     * Starts a server on the port (0 picks a free one) with the seed data.
     */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        JSONObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/server/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        store = new Store(seed);
        // The seed's pictures are plain coloured PNGs made here.
        for (Object o : seed.getJSONArray("files")) {
            JSONObject f = (JSONObject) o;
            int w = f.getIntValue("width"), h = f.getIntValue("height");
            int[] pixels = new int[w * h];
            Arrays.fill(pixels, Integer.decode(f.getString("color")));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, w, h, pixels, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            files.put(f.getString("key"), out.toByteArray());
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            JSONObject p = query(ex.getRequestURI().getRawQuery());
            if (method.equals("POST") && path.equals("/") && contentType != null && contentType.startsWith("multipart/form-data")) {
                reply = upload(multipart(body, contentType));
            } else {
                if (method.equals("POST") && body.length > 0) p.putAll(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
                Matcher m = SESSION.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
                String sid = m.find() ? m.group(1) : null;
                synchronized (store) {
                    reply = route(method + " " + path, p, store.sessions.get(sid), sid != null && !store.sessions.containsKey(sid));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(Store.fail("500", null));
            reply.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.cookie != null) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + reply.cookie + "; Path=/; HttpOnly");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * One answer per path. "stale" means the request carried a session cookie this server does
     * not know (e.g. after a restart).
     */
    private Reply route(String call, JSONObject p, Long me, boolean stale) {
        int pg = p.containsKey("pg") ? p.getIntValue("pg") : 1, pz = p.containsKey("pz") ? p.getIntValue("pz") : 20;
        switch (call) {
            case "GET /api/v1/phone/code": return json(store.sendCode(p.getString("phone")));
            case "POST /api/v2/user/accessin": return signIn(store.accessIn(p.getString("phone"), p.getString("code")));
            case "POST /api/v2/user/login": return signIn(store.login(p.getString("email"), p.getString("passwd")));
            case "POST /user/register": {
                JSONObject r = store.register(p.getString("email"), p.getString("passwd"), p.getString("name"));
                if (r != null) return signIn(r);
                Reply taken = json(Store.fail("409", null));
                taken.status = 409;
                return taken;
            }
            case "POST /api/v1/user/updatepwd": return json(store.updatePwd(me, p.getString("name"), p.getString("passwd")));
            case "POST /user/profile": return json(store.updateProfile(me, p.getString("name"), p.getString("avatar")));
            case "GET /api/v4/user/stats": return json(stale ? Store.fail("401", null) : store.stats(me, p.getLongValue("uid")));
            case "GET /api/v2/user/dash": return json(store.userDash(me, p.getLong("uid"), pg, pz));
            case "GET /api/v1/user/block": return json(store.isBlock(me, p.getLongValue("uid")));
            case "POST /api/v1/user/block": return json(store.block(me, p.getLongValue("block_user_id"), p.getIntValue("is_block") == 1));
            case "POST /user/favor": return json(store.favor(me, p.getString("type"), p.getString("target_id"), true));
            case "POST /user/unfavor": return json(store.favor(me, p.getString("type"), p.getString("target_id"), false));
            case "GET /api/v2/dash": return json(store.dash(me, pg, pz));
            case "GET /api/v2/meet": return json(store.meet(me, p.getString("meet_id")));
            case "POST /v2/meet": return json(store.createMeet(me, p));
            case "POST /meet/like": return json(store.like(me, p.getString("meet_id"), true));
            case "POST /meet/unlike": return json(store.like(me, p.getString("meet_id"), false));
            case "POST /api/v1/meet/report": return json(store.report(me, p.getString("meet_id")));
            case "POST /api/v3/meet/delete": return json(store.deleteMeet(me, p.getString("meet_id")));
            case "GET /api/v1/meet/vlog": return json(store.vlogs(me, pg, pz));
            case "GET /api/v3/square/meets": return json(store.squareMeets(me, pg, pz, p.getIntValue("init"), p.getString("uuid")));
            case "GET /meet/comment": return json(store.comments(p.getString("meet_id"), pg, pz));
            case "POST /meet/comment": return json(store.comment(me, p.getString("meet_id"), p.getString("content"), p.getString("parent")));
            case "GET /api/v2/cate": {
                // The older reader takes the cate's fields at the top level.
                JSONObject cate = store.cate(me, p.getString("cate_id"));
                JSONObject r = cate == null ? Store.fail("404", null) : Store.ok(cate);
                if (cate != null) r.putAll(cate);
                return json(r);
            }
            case "GET /api/v3/cate": {
                JSONObject cate = store.cate(me, p.getString("cateId"));
                return json(cate == null ? Store.fail("404", null) : Store.ok(cate));
            }
            case "GET /api/v2/cate/dash": return json(store.cateDash(me, p.getString("cate_id"), pg, pz));
            case "GET /api/v2/cate/choice": return json(me == null ? Store.fail("401", new JSONArray()) : Store.ok(store.myCates(me)));
            case "GET /meet/category": return json(store.myCates(me));
            case "POST /meet/category": return json(store.createCate(me, p.getString("name"), p.getString("desc"),
                    p.getString("type"), p.getIntValue("not_allow_edit") == 1));
            case "GET /api/v1/cate/default": return json(store.defaultCateInfo(me));
            case "GET /api/v1/square/cates": return json(store.publicCates(me, pg, pz));
            case "GET /api/v1/rcm/cates": return json(store.recommendedCates(me, p.getIntValue("count")));
            case "GET /api/v1/doulist/recommend": return json(store.recommendedDoulists(me, p.getIntValue("count")));
            case "GET /api/v2/doulist/dash": return json(store.doulistDash(me, p.getString("doulistId"), pg, pz));
            case "POST /api/v1/doulist/like": return json(store.likeDoulist(me, p.getString("listId"), p.getIntValue("type") == 1));
            case "GET /api/v3/user/message": return json(store.messages(me, pg, pz));
            case "POST /user/message/readed": return json(store.readMessage(me, p.getString("msg_id")));
            case "GET /api/v2/pm": return json(store.conversations(me));
            case "GET /api/v1/pm/record/list": return json(store.pmRecords(me, p.getLongValue("with_uid")));
            case "POST /api/v1/pm": return json(store.sendPm(me, p.getLongValue("to_uid"), p.getString("content")));
            case "GET /api/v2/user/location": {
                JSONObject r = store.footprints(me, p.getLongValue("uid"), p.getIntValue("year"));
                r.getJSONObject("data").remove("count");
                return json(r);
            }
            case "GET /api/v1/user/distance": {
                JSONObject r = store.footprints(me, p.getLongValue("uid"), 0);
                r.getJSONObject("data").remove("locations");
                return json(r);
            }
            case "GET /api/v1/user/location": {
                JSONObject r = store.footprints(me, p.getLongValue("uid"), 0);
                r.put("data", r.getJSONObject("data").getJSONArray("locations"));
                return json(r);
            }
            case "GET /api/v1/foot/tip": {
                JSONObject tip = new JSONObject();
                tip.put("tip", me == null ? "登录后记录你走过的地方"
                        : "你已在" + store.footprints(me, me, 0).getJSONObject("data").getIntValue("count") + "个地方留下足迹");
                return json(Store.ok(tip));
            }
            case "GET /api/v1/book/search": return json(store.items(store.books, p.getString("words"), 1, Integer.MAX_VALUE));
            case "GET /api/v1/book/choice": return json(store.items(store.books, null, pg, pz));
            case "GET /api/v1/movie/search": return json(store.items(store.movies, p.getString("words"), 1, Integer.MAX_VALUE));
            case "GET /api/v1/movie/choice": return json(store.items(store.movies, null, pg, pz));
            case "GET /api/upload/img/token": {
                String key = "u/" + UUID.randomUUID().toString().replace("-", "");
                JSONObject r = Store.ok(null);
                r.put("content", qiniu.token(key));
                r.put("key", key);
                return json(r);
            }
            case "GET /static/aggrement.html": return bytes(AGREEMENT.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }
        byte[] file = call.startsWith("GET /") ? files.get(call.substring(5)) : null;
        if (file != null) {
            String type = null;
            try {
                type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file));
            } catch (IOException ignored) {
                // an unreadable head leaves the generic type
            }
            return bytes(file, type != null ? type : "application/octet-stream");
        }
        Reply missing = json(Store.fail("404", null));
        missing.status = 404;
        return missing;
    }

    /**
     * A successful sign-in (code "0") opens a session for the user it names and sets its cookie.
     */
    private Reply signIn(JSONObject r) {
        Reply reply = json(r);
        if ("0".equals(r.getString("code"))) {
            JSONObject account = r.containsKey("data") ? r.getJSONObject("data") : r;
            reply.cookie = store.newSession(account.getLongValue("user_id"));
        }
        return reply;
    }

    /**
     * Qiniu's form upload: fields token, key and file. Answers {"key"} (the app reads no more of
     * Qiniu's answer), or 401 for a token that does not allow this key.
     */
    private Reply upload(Map<String, byte[]> parts) {
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        JSONObject r = new JSONObject();
        Reply reply;
        // A form with no key field is refused here as a bad token, whereas Qiniu, given a token
        // scoped to the whole bucket, stores the file under its content hash.
        if (key == null || !qiniu.check(token, key)) {
            r.put("error", "bad token");
            reply = json(r);
            reply.status = 401;
        } else if (!parts.containsKey("file")) {
            r.put("error", "file is missing");
            reply = json(r);
            reply.status = 400;
        } else {
            synchronized (store) {
                // An upload here always replaces whatever the key held, even under a bucket-wide
                // token, whereas Qiniu under such a token refuses to replace an existing file with
                // different content.
                files.put(key, parts.get("file"));
            }
            // Qiniu's own answer also carries the file's hash, which this one leaves out.
            r.put("key", key);
            reply = json(r);
        }
        return reply;
    }

    private static Reply json(Object o) {
        // Objects shared by several places (a book, a cate's owner) are written out in full each time.
        return bytes(JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
    }

    private static Reply bytes(byte[] body, String type) {
        Reply r = new Reply();
        r.body = body;
        r.type = type;
        return r;
    }

    private static JSONObject query(String raw) {
        JSONObject p = new JSONObject();
        if (raw == null) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /**
     * The parts of a multipart/form-data body by field name.
     */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        byte[] delimiter = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 1 < body.length && body[pos + delimiter.length] != '-') {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = indexOf(body, delimiter, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, pos + delimiter.length, headEnd - pos - delimiter.length, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }
}
