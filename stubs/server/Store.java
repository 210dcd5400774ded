// The backend stand-in: its data, kept in memory, and the rules that act on it.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Every method answers one endpoint with the JSON the app reads back. "me" is the id of the
 * signed-in user of the request, or null. The caller serialises access to one Store.
 */
public class Store {
    static final String CDN = "https://cdn.app.example/";
    static final String DEFAULT_AVATAR = CDN + "seed/avatar0.png";
    static final String DEFAULT_BACKGROUND = CDN + "seed/bg.png";
    private static final String[] LOCATION_KEYS = {"lat", "lng", "address", "province", "city",
            "district", "streetName", "streetNum", "remark", "date"};

    static class User {
        long id;
        String name, avatar, background, phone, email, passwd;
        Set<Long> following = new HashSet<>(), blocked = new HashSet<>();
    }

    static class Cate {
        String id, name, desc, type;
        long ownerId;
        boolean isDefault, notAllowEdit;
        Set<Long> favorers = new HashSet<>();
    }

    static class Meet {
        String id, type, cateId, title, content, desc, vlogUrl;
        long authorId, created;
        int subtype;
        JSONArray imgs;
        JSONObject location;
        Long bookId, movieId;
        Set<Long> likers = new HashSet<>(), reporters = new HashSet<>();
    }

    static class Comment {
        String id, meetId, content;
        long authorId, time;
        int floor;
    }

    static class Msg {
        String id, type, jumpId, content;
        long to, from, time;
        boolean readed;
    }

    static class Pm {
        String id, content;
        long from, to, time;
    }

    static class Doulist {
        String id, name, desc;
        long ownerId;
        List<String> meetIds = new ArrayList<>();
        Set<Long> likers = new HashSet<>();
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Cate> cates = new LinkedHashMap<>();
    final Map<String, Meet> meets = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Pm> pms = new ArrayList<>();
    final Map<String, Doulist> doulists = new LinkedHashMap<>();
    final List<JSONObject> books = new ArrayList<>(), movies = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, List<String>> squares = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    /**
     * Loads the seed: users, cates, meets, doulists, books and movies.
     */
    Store(JSONObject seed) {
        for (Object o : seed.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = newUser(j.getLongValue("id"), j.getString("name"));
            u.phone = j.getString("phone");
            u.email = j.getString("email");
            u.passwd = j.getString("passwd");
            u.avatar = j.getString("avatar");
            u.background = j.getString("background");
        }
        for (Object o : seed.getJSONArray("cates")) {
            JSONObject j = (JSONObject) o;
            Cate c = newCate(j.getString("id"), j.getLongValue("owner"), j.getString("name"),
                    j.getString("desc"), j.getString("type"), j.getBooleanValue("notAllowEdit"));
            c.isDefault = j.getBooleanValue("default");
        }
        for (Object o : seed.getJSONArray("meets")) {
            JSONObject j = (JSONObject) o;
            Meet m = newMeet(j.getString("id"), j.getLongValue("author"), j, j.getString("cate"));
            m.created = parseIso(j.getString("created"));
            if (m.location != null && m.location.getString("date") == null) {
                m.location.put("date", day(m.created));
            }
        }
        for (Object o : seed.getJSONArray("doulists")) {
            JSONObject j = (JSONObject) o;
            Doulist d = new Doulist();
            d.id = j.getString("id");
            d.name = j.getString("name");
            d.desc = j.getString("desc");
            d.ownerId = j.getLongValue("owner");
            d.meetIds.addAll(j.getJSONArray("meets").toJavaList(String.class));
            doulists.put(d.id, d);
        }
        for (Object o : seed.getJSONArray("books")) books.add((JSONObject) o);
        for (Object o : seed.getJSONArray("movies")) movies.add((JSONObject) o);
    }

    // ---------------------------------------------------------------- accounts and sessions

    JSONObject sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok(null);
    }

    /**
     * Phone and SMS code: signs in the phone's user, or creates one (firstLogin 0 = new user).
     * A code is good for one sign-in.
     */
    JSONObject accessIn(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return fail("1", "验证码错误");
        smsCodes.remove(phone);
        User u = null;
        for (User x : users.values()) if (phone.equals(x.phone)) u = x;
        int firstLogin = 1;
        if (u == null) {
            u = newUser(nextId++, "豆友" + phone.substring(Math.max(0, phone.length() - 4)));
            u.phone = phone;
            firstLogin = 0;
        }
        JSONObject data = account(u);
        data.put("firstLogin", firstLogin);
        return ok(data);
    }

    /**
     * "email" may hold an e-mail address or a phone number; passwd is the md5 the app sends.
     */
    JSONObject login(String email, String passwd) {
        for (User u : users.values()) {
            if ((email.equals(u.email) || email.equals(u.phone)) && u.passwd != null
                    && u.passwd.equalsIgnoreCase(passwd)) {
                return ok(account(u));
            }
        }
        return fail("1", "用户名或密码错误");
    }

    /**
     * Returns null when the address is taken (HTTP 409). The app reads the account at the top.
     */
    JSONObject register(String email, String passwd, String name) {
        for (User u : users.values()) if (email.equals(u.email)) return null;
        User u = newUser(nextId++, name);
        u.email = email;
        u.passwd = passwd;
        JSONObject r = account(u);
        r.put("code", "0");
        return r;
    }

    JSONObject updatePwd(Long me, String name, String passwd) {
        if (me == null) return fail("401", null);
        User u = users.get(me);
        if (passwd != null && !passwd.isEmpty()) u.passwd = passwd;
        if (name != null && !name.isEmpty()) u.name = name;
        return ok(null);
    }

    JSONObject updateProfile(Long me, String name, String avatar) {
        if (me == null) return fail("401", null);
        User u = users.get(me);
        if (name != null && !name.isEmpty()) u.name = name;
        if (avatar != null && !avatar.isEmpty()) u.avatar = avatar;
        return ok(null);
    }

    String newSession(long uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        return token;
    }

    // ---------------------------------------------------------------- users

    /**
     * 401 when uid names no user: the app then treats itself as signed out.
     */
    JSONObject stats(Long me, long uid) {
        User u = users.get(uid);
        if (u == null) return fail("401", null);
        List<Meet> mine = visible(me, m -> m.authorId == uid);
        Set<Long> bookIds = new HashSet<>(), movieIds = new HashSet<>();
        Set<String> cities = new HashSet<>();
        int vlogs = 0;
        for (Meet m : mine) {
            if (m.bookId != null) bookIds.add(m.bookId);
            if (m.movieId != null) movieIds.add(m.movieId);
            if (m.location != null && m.location.getString("city") != null) cities.add(m.location.getString("city"));
            if (m.subtype == 1) vlogs++;
        }
        int cateCount = 0, doulistCount = 0;
        for (Cate c : cates.values()) if (c.ownerId == uid) cateCount++;
        for (Doulist d : doulists.values()) if (d.ownerId == uid) doulistCount++;
        JSONObject s = new JSONObject();
        s.put("name", u.name);
        s.put("avatar", u.avatar);
        s.put("background", u.background);
        s.put("meetCount", mine.size());
        s.put("cateCount", cateCount);
        s.put("footCount", footprints(mine).size());
        s.put("doulistCount", doulistCount);
        s.put("cityCount", cities.size());
        s.put("vlogCount", vlogs);
        s.put("bookCount", bookIds.size());
        s.put("movieCount", movieIds.size());
        s.put("isFavor", me != null && users.get(me).following.contains(uid) ? 1 : 0);
        return ok(s);
    }

    /**
     * A user's meets, newest first; without uid, the signed-in user's.
     */
    JSONObject userDash(Long me, Long uid, int pg, int pz) {
        Long who = uid != null ? uid : me;
        if (who == null) return fail("401", new JSONArray());
        JSONArray data = new JSONArray();
        for (Meet m : page(visible(me, m -> m.authorId == who), pg, pz)) data.add(wrap(m, me));
        return ok(data);
    }

    JSONObject isBlock(Long me, long uid) {
        JSONObject data = new JSONObject();
        data.put("isBlock", me != null && users.get(me).blocked.contains(uid) ? 1 : 0);
        return me == null ? fail("401", data) : ok(data);
    }

    /**
     * A blocked user's meets leave the blocker's lists and their messages to the blocker are refused.
     */
    JSONObject block(Long me, long uid, boolean block) {
        if (me == null) return fail("401", null);
        if (block) users.get(me).blocked.add(uid); else users.get(me).blocked.remove(uid);
        return ok(null);
    }

    /**
     * type "USER" follows a user, "CATE" collects a cate; target_id is the user or cate id.
     */
    JSONObject favor(Long me, String type, String targetId, boolean favor) {
        if (me == null) return fail("401", null);
        if ("USER".equals(type)) {
            long uid = Long.parseLong(targetId);
            if (!users.containsKey(uid)) return fail("404", null);
            if (favor && users.get(me).following.add(uid)) {
                notify(uid, me, "FAVOR_USER", String.valueOf(me), "关注了你");
            } else if (!favor) {
                users.get(me).following.remove(uid);
            }
        } else {
            Cate c = cates.get(targetId);
            if (c == null) return fail("404", null);
            if (favor && c.favorers.add(me)) {
                notify(c.ownerId, me, "FAVOR_CATE", c.id, "收藏了你的豆地「" + c.name + "」");
            } else if (!favor) {
                c.favorers.remove(me);
            }
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- meets

    /**
     * TEXT (title, content), IMAGE (desc, imgs) and vlog (IMAGE with subtype 1, vlogUrl) meets,
     * each with an optional bookId, movieId and location. An empty cate_id means the default cate.
     */
    JSONObject createMeet(Long me, JSONObject p) {
        if (me == null) return fail("401", null);
        String cateId = p.getString("cate_id");
        Cate c = cateId == null || cateId.isEmpty() ? defaultCate(me) : cates.get(cateId);
        if (c == null) return fail("404", null);
        if (c.ownerId != me && (!"PUBLIC".equals(c.type) || c.notAllowEdit)) return fail("403", null);
        String type = p.getString("type");
        if (!"TEXT".equals(type) && !"IMAGE".equals(type)) return fail("400", null);
        JSONArray imgs = p.getJSONArray("imgs");
        if ("IMAGE".equals(type) && (imgs == null || imgs.isEmpty())) return fail("400", null);
        Meet m = newMeet(String.valueOf(nextId++), me, p, c.id);
        m.created = System.currentTimeMillis();
        if (m.location != null && m.location.getString("date") == null) m.location.put("date", day(m.created));
        return ok(wrap(m, me));
    }

    /**
     * The home feed: every meet the viewer may see, newest first.
     */
    JSONObject dash(Long me, int pg, int pz) {
        JSONArray data = new JSONArray();
        for (Meet m : page(visible(me, m -> true), pg, pz)) data.add(wrap(m, me));
        return ok(data);
    }

    /**
     * One meet, both inside data and at the top level (the older reader takes the whole body).
     */
    JSONObject meet(Long me, String meetId) {
        Meet m = meets.get(meetId);
        if (m == null || visible(me, x -> x == m).isEmpty()) return fail("404", null);
        JSONObject r = ok(wrap(m, me));
        r.putAll(wrap(m, me));
        return r;
    }

    /**
     * Like or unlike: the count moves only when the viewer's state changes.
     */
    JSONObject like(Long me, String meetId, boolean like) {
        if (me == null) return fail("401", null);
        Meet m = meets.get(meetId);
        if (m == null) return fail("404", null);
        if (like && m.likers.add(me)) {
            notify(m.authorId, me, "LIKE", m.id, "喜欢了你的豆苗");
        } else if (!like) {
            m.likers.remove(me);
        }
        JSONObject data = new JSONObject();
        data.put("liked", m.likers.contains(me));
        data.put("liked_count", m.likers.size());
        return ok(data);
    }

    JSONObject report(Long me, String meetId) {
        if (me == null) return fail("401", null);
        Meet m = meets.get(meetId);
        if (m == null) return fail("404", null);
        m.reporters.add(me);
        System.out.println("meet " + meetId + " reported by user " + me);
        return ok(null);
    }

    /**
     * Only the author deletes a meet; its comments and doulist entries go with it.
     */
    JSONObject deleteMeet(Long me, String meetId) {
        if (me == null) return fail("401", null);
        Meet m = meets.get(meetId);
        if (m == null) return fail("404", null);
        if (m.authorId != me) return fail("403", null);
        meets.remove(meetId);
        comments.removeIf(c -> c.meetId.equals(meetId));
        for (Doulist d : doulists.values()) d.meetIds.remove(meetId);
        return ok(null);
    }

    /**
     * The signed-in user's vlogs.
     */
    JSONObject vlogs(Long me, int pg, int pz) {
        JSONObject data = new JSONObject();
        data.put("meets", new JSONArray());
        if (me == null) return fail("401", data);
        for (Meet m : page(visible(me, m -> m.authorId == me && m.subtype == 1), pg, pz)) {
            data.getJSONArray("meets").add(meetJson(m, me));
        }
        return ok(data);
    }

    /**
     * The square: init=1, a first page or an unknown uuid deals a new shuffled order of the public
     * meets under a new uuid; later pages read on in the order their uuid names.
     */
    JSONObject squareMeets(Long me, int pg, int pz, int init, String uuid) {
        if (init == 1 || pg <= 1 || !squares.containsKey(uuid)) {
            List<String> ids = new ArrayList<>();
            for (Meet m : visible(me, m -> "PUBLIC".equals(cates.get(m.cateId).type))) ids.add(m.id);
            Collections.shuffle(ids, random);
            uuid = UUID.randomUUID().toString();
            squares.put(uuid, ids);
        }
        JSONArray list = new JSONArray();
        for (String id : page(squares.get(uuid), pg, pz)) {
            Meet m = meets.get(id);
            if (m != null) list.add(meetJson(m, me));
        }
        JSONObject data = new JSONObject();
        data.put("uuid", uuid);
        data.put("meetList", list);
        return ok(data);
    }

    // ---------------------------------------------------------------- comments

    /**
     * A meet's comments in floor order.
     */
    JSONArray comments(String meetId, int pg, int pz) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (c.meetId.equals(meetId)) list.add(c);
        JSONArray r = new JSONArray();
        for (Comment c : page(list, pg, pz)) r.add(commentJson(c));
        return r;
    }

    /**
     * A comment takes the next floor of its meet and tells the meet's author; a reply (parent)
     * also tells the author of the comment it answers.
     */
    JSONObject comment(Long me, String meetId, String content, String parent) {
        if (me == null) return fail("401", null);
        Meet m = meets.get(meetId);
        if (m == null) return fail("404", null);
        if (content == null || content.isEmpty()) return fail("400", null);
        Comment c = new Comment();
        c.id = String.valueOf(nextId++);
        c.meetId = meetId;
        c.content = content;
        c.authorId = me;
        c.time = System.currentTimeMillis();
        for (Comment x : comments) if (x.meetId.equals(meetId)) c.floor = Math.max(c.floor, x.floor);
        c.floor++;
        comments.add(c);
        notify(m.authorId, me, "COMMENT", meetId, "评论了你的豆苗：" + content);
        for (Comment x : comments) {
            if (x.id.equals(parent) && x.authorId != m.authorId) {
                notify(x.authorId, me, "REPLY_COMMENT", meetId, "回复了你的评论：" + content);
            }
        }
        return ok(commentJson(c));
    }

    // ---------------------------------------------------------------- cates

    JSONObject createCate(Long me, String name, String desc, String type, boolean notAllowEdit) {
        if (me == null) return fail("401", null);
        if (name == null || name.isEmpty() || !("PUBLIC".equals(type) || "PRIVATE".equals(type))) {
            return fail("400", null);
        }
        Cate c = newCate(String.valueOf(nextId++), me, name, desc, type, notAllowEdit);
        JSONObject r = ok(cateJson(c, me));
        r.put("id", c.id);
        return r;
    }

    /**
     * A cate; a private one only for its owner. Null when there is none to show.
     */
    JSONObject cate(Long me, String cateId) {
        Cate c = cates.get(cateId);
        return c == null || !"PUBLIC".equals(c.type) && !Long.valueOf(c.ownerId).equals(me) ? null : cateJson(c, me);
    }

    /**
     * The meets of one cate, newest first.
     */
    JSONObject cateDash(Long me, String cateId, int pg, int pz) {
        if (cate(me, cateId) == null) return fail("404", new JSONArray());
        JSONArray data = new JSONArray();
        for (Meet m : page(visible(me, m -> m.cateId.equals(cateId)), pg, pz)) data.add(wrap(m, me));
        return ok(data);
    }

    /**
     * The cates the signed-in user owns, the default one first.
     */
    JSONArray myCates(Long me) {
        JSONArray r = new JSONArray();
        if (me == null) return r;
        List<Cate> list = new ArrayList<>();
        for (Cate c : cates.values()) if (c.ownerId == me) list.add(c);
        list.sort(Comparator.comparing(c -> !c.isDefault));
        for (Cate c : list) r.add(cateJson(c, me));
        return r;
    }

    JSONObject defaultCateInfo(Long me) {
        return me == null ? fail("401", null) : ok(cateJson(defaultCate(me), me));
    }

    /**
     * Public cates, the most collected first, then the fullest.
     */
    JSONArray publicCates(Long me, int pg, int pz) {
        List<Cate> list = new ArrayList<>();
        for (Cate c : cates.values()) if ("PUBLIC".equals(c.type)) list.add(c);
        list.sort(Comparator.comparing((Cate c) -> -c.favorers.size()).thenComparing(c -> -meetCount(c)));
        JSONArray r = new JSONArray();
        for (Cate c : page(list, pg, pz)) r.add(cateJson(c, me));
        return r;
    }

    /**
     * The top "count" public cates that hold meets.
     */
    JSONObject recommendedCates(Long me, int count) {
        JSONArray r = new JSONArray();
        for (Object o : publicCates(me, 1, Integer.MAX_VALUE)) {
            if (r.size() < count && ((JSONObject) o).getIntValue("meet_count") > 0) r.add(o);
        }
        return ok(r);
    }

    // ---------------------------------------------------------------- doulists

    /**
     * The top "count" doulists by likes.
     */
    JSONObject recommendedDoulists(Long me, int count) {
        List<Doulist> list = new ArrayList<>(doulists.values());
        list.sort(Comparator.comparing(d -> -d.likers.size()));
        JSONArray r = new JSONArray();
        for (Doulist d : page(list, 1, count)) r.add(doulistJson(d, me));
        return ok(r);
    }

    JSONObject doulistDash(Long me, String doulistId, int pg, int pz) {
        Doulist d = doulists.get(doulistId);
        JSONObject data = new JSONObject();
        data.put("meets", new JSONArray());
        if (d == null) return fail("404", data);
        for (Meet m : page(doulistMeets(me, d), pg, pz)) data.getJSONArray("meets").add(meetJson(m, me));
        data.put("doulist", doulistJson(d, me));
        data.put("likeCount", d.likers.size());
        data.put("isLiked", me != null && d.likers.contains(me) ? 1 : 0);
        return ok(data);
    }

    JSONObject likeDoulist(Long me, String doulistId, boolean like) {
        if (me == null) return fail("401", null);
        Doulist d = doulists.get(doulistId);
        if (d == null) return fail("404", null);
        if (like) d.likers.add(me); else d.likers.remove(me);
        return ok(null);
    }

    // ---------------------------------------------------------------- notifications and messages

    /**
     * The signed-in user's notifications, newest first.
     */
    JSONObject messages(Long me, int pg, int pz) {
        if (me == null) return fail("401", new JSONArray());
        List<Msg> list = new ArrayList<>();
        for (Msg m : msgs) if (m.to == me) list.add(0, m);
        JSONArray data = new JSONArray();
        for (Msg m : page(list, pg, pz)) {
            JSONObject j = new JSONObject();
            j.put("id", m.id);
            j.put("content", m.content);
            j.put("create_time", iso(m.time));
            j.put("jump_id", m.jumpId);
            j.put("msg_type", m.type);
            j.put("readed", m.readed);
            j.put("from_user", userJson(users.get(m.from)));
            data.add(j);
        }
        return ok(data);
    }

    JSONObject readMessage(Long me, String msgId) {
        if (me == null) return fail("401", null);
        for (Msg m : msgs) if (m.id.equals(msgId) && m.to == me) m.readed = true;
        return ok(null);
    }

    /**
     * One row per conversation, the latest first, with its last message.
     */
    JSONObject conversations(Long me) {
        if (me == null) return fail("401", new JSONArray());
        Map<Long, Pm> last = new LinkedHashMap<>();
        for (int i = pms.size() - 1; i >= 0; i--) {
            Pm p = pms.get(i);
            if (p.from == me || p.to == me) last.putIfAbsent(p.from == me ? p.to : p.from, p);
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<Long, Pm> e : last.entrySet()) {
            JSONObject pm = new JSONObject();
            pm.put("content", e.getValue().content);
            JSONObject j = new JSONObject();
            j.put("id", e.getValue().id);
            j.put("pm", pm);
            j.put("with_user", userJson(users.get(e.getKey())));
            j.put("update_time", plainTime(e.getValue().time));
            data.add(j);
        }
        return ok(data);
    }

    /**
     * The messages between the signed-in user and another, oldest first.
     */
    JSONArray pmRecords(Long me, long withUid) {
        JSONArray r = new JSONArray();
        if (me == null) return r;
        for (Pm p : pms) {
            if (p.from == me && p.to == withUid || p.from == withUid && p.to == me) {
                JSONObject j = new JSONObject();
                j.put("id", p.id);
                j.put("content", p.content);
                j.put("create_time", plainTime(p.time));
                j.put("from_user", userJson(users.get(p.from)));
                j.put("to_user", userJson(users.get(p.to)));
                r.add(j);
            }
        }
        return r;
    }

    JSONObject sendPm(Long me, long toUid, String content) {
        if (me == null) return fail("401", null);
        if (!users.containsKey(toUid) || content == null || content.isEmpty()) return fail("400", null);
        if (users.get(toUid).blocked.contains(me)) return fail("403", null);
        Pm p = new Pm();
        p.id = String.valueOf(nextId++);
        p.from = me;
        p.to = toUid;
        p.content = content;
        p.time = System.currentTimeMillis();
        pms.add(p);
        return ok(null);
    }

    // ---------------------------------------------------------------- footprints

    /**
     * The places of a user's meets in the given year (0 = all), in time order, and the distance
     * walked from one to the next in metres.
     */
    JSONObject footprints(Long me, long uid, int year) {
        List<Meet> list = visible(me, m -> m.authorId == uid && m.location != null
                && (year == 0 || meetDate(m).startsWith(year + "-")));
        list.sort(Comparator.comparing(this::meetDate).thenComparing(m -> m.created));
        JSONObject data = new JSONObject();
        data.put("distance", distance(list));
        data.put("count", footprints(list).size());
        data.put("locations", footprints(list));
        return ok(data);
    }

    // ---------------------------------------------------------------- books and movies

    /**
     * Books or movies whose name, author or category holds the words; without words, a page of all.
     */
    JSONObject items(List<JSONObject> all, String words, int pg, int pz) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject j : all) {
            if (words == null || (j.getString("name") + j.getString("author") + j.getString("category")).contains(words)) {
                list.add(j);
            }
        }
        JSONObject data = new JSONObject();
        data.put("items", page(list, pg, pz));
        return ok(data);
    }

    // ---------------------------------------------------------------- JSON forms

    static JSONObject ok(Object data) {
        JSONObject r = new JSONObject();
        r.put("code", "0");
        r.put("data", data);
        return r;
    }

    static JSONObject fail(String code, Object data) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("data", data);
        return r;
    }

    private JSONObject account(User u) {
        JSONObject j = new JSONObject();
        j.put("user_id", u.id);
        j.put("name", u.name);
        j.put("avatar", u.avatar);
        return j;
    }

    private JSONObject userJson(User u) {
        JSONObject j = new JSONObject();
        j.put("user_id", u.id);
        j.put("user_name", u.name);
        j.put("user_avatar", u.avatar);
        return j;
    }

    private JSONObject cateJson(Cate c, Long me) {
        String lastImg = "";
        for (Meet m : meets.values()) if (m.cateId.equals(c.id) && m.imgs != null) lastImg = m.imgs.getJSONObject(0).getString("img_id");
        JSONObject j = new JSONObject();
        j.put("id", c.id);
        j.put("name", c.name);
        j.put("desc", c.desc);
        j.put("type", c.type);
        j.put("last_img", lastImg);
        j.put("owner_id", c.ownerId);
        j.put("owner", userJson(users.get(c.ownerId)));
        j.put("default", c.isDefault);
        j.put("favor_count", c.favorers.size());
        j.put("meet_count", meetCount(c));
        j.put("favor", me != null && c.favorers.contains(me));
        return j;
    }

    /**
     * The bare meet, as the small cells and the full views read it.
     */
    private JSONObject meetJson(Meet m, Long me) {
        JSONObject j = new JSONObject();
        j.put("id", m.id);
        j.put("type", m.type);
        if ("TEXT".equals(m.type)) {
            j.put("title", m.title == null ? "" : m.title);
            j.put("content", m.content);
        } else {
            j.put("desc", m.desc);
            j.put("imgs", m.imgs);
            j.put("subtype", m.subtype);
            if (m.subtype == 1) j.put("vlogUrl", m.vlogUrl);
        }
        int commentCount = 0;
        for (Comment c : comments) if (c.meetId.equals(m.id)) commentCount++;
        j.put("comment_count", commentCount);
        j.put("liked_count", m.likers.size());
        j.put("liked", me != null && m.likers.contains(me));
        j.put("human_time", humanTime(m.created));
        j.put("create_time", iso(m.created));
        j.put("author_info", userJson(users.get(m.authorId)));
        j.put("location", m.location);
        j.put("book", find(books, "bookId", m.bookId));
        j.put("movie", find(movies, "movieId", m.movieId));
        return j;
    }

    private JSONObject wrap(Meet m, Long me) {
        JSONObject j = new JSONObject();
        j.put("meet", meetJson(m, me));
        j.put("cate", cateJson(cates.get(m.cateId), me));
        return j;
    }

    private JSONObject commentJson(Comment c) {
        JSONObject j = new JSONObject();
        j.put("id", c.id);
        j.put("meet_id", c.meetId);
        j.put("content", c.content);
        j.put("comment_time", iso(c.time));
        j.put("floor_num", c.floor);
        j.put("author", userJson(users.get(c.authorId)));
        return j;
    }

    private JSONObject doulistJson(Doulist d, Long me) {
        String lastImg = "";
        for (Meet m : doulistMeets(me, d)) if (m.imgs != null) lastImg = m.imgs.getJSONObject(0).getString("img_id");
        JSONObject j = new JSONObject();
        j.put("id", d.id);
        j.put("name", d.name);
        j.put("desc", d.desc);
        j.put("lastImg", lastImg);
        j.put("meetCount", doulistMeets(me, d).size());
        j.put("owner", userJson(users.get(d.ownerId)));
        return j;
    }

    /**
     * One point per place (meets at the same spot share it), each showing its first meet.
     */
    private JSONArray footprints(List<Meet> list) {
        Map<String, JSONObject> points = new LinkedHashMap<>();
        for (Meet m : list) {
            if (m.location == null) continue;
            String id = String.format("%.4f,%.4f", m.location.getDoubleValue("lat"), m.location.getDoubleValue("lng"));
            if (points.containsKey(id)) continue;
            JSONObject p = new JSONObject();
            p.put("id", id);
            p.put("lat", m.location.getDoubleValue("lat"));
            p.put("lng", m.location.getDoubleValue("lng"));
            p.put("meetId", m.id);
            p.put("img", m.imgs == null ? "" : m.imgs.getJSONObject(0).getString("img_id"));
            p.put("text", m.location.getString("address") != null ? m.location.getString("address") : m.location.getString("city"));
            points.put(id, p);
        }
        JSONArray r = new JSONArray();
        r.addAll(points.values());
        return r;
    }

    // ---------------------------------------------------------------- helpers

    private User newUser(long id, String name) {
        User u = new User();
        u.id = id;
        u.name = name;
        u.avatar = DEFAULT_AVATAR;
        u.background = DEFAULT_BACKGROUND;
        users.put(id, u);
        nextId = Math.max(nextId, id + 1);
        return u;
    }

    private Cate newCate(String id, long ownerId, String name, String desc, String type, boolean notAllowEdit) {
        Cate c = new Cate();
        c.id = id;
        c.ownerId = ownerId;
        c.name = name;
        c.desc = desc == null ? "" : desc;
        c.type = type;
        c.notAllowEdit = notAllowEdit;
        cates.put(id, c);
        return c;
    }

    /**
     * The user's default cate, made (private) on first use.
     */
    private Cate defaultCate(long uid) {
        for (Cate c : cates.values()) if (c.ownerId == uid && c.isDefault) return c;
        Cate c = newCate(String.valueOf(nextId++), uid, "给自己", "仅自己可见", "PRIVATE", true);
        c.isDefault = true;
        return c;
    }

    private Meet newMeet(String id, long authorId, JSONObject p, String cateId) {
        Meet m = new Meet();
        m.id = id;
        m.authorId = authorId;
        m.cateId = cateId;
        m.type = p.getString("type");
        m.title = p.getString("title");
        m.content = p.getString("content");
        m.desc = p.getString("desc");
        m.imgs = p.getJSONArray("imgs");
        m.subtype = p.getIntValue("subtype");
        m.vlogUrl = p.getString("vlogUrl");
        m.bookId = p.getLong("bookId");
        m.movieId = p.getLong("movieId");
        JSONObject loc = p.getJSONObject("location");
        if (loc != null) {
            m.location = new JSONObject();
            for (String k : LOCATION_KEYS) if (loc.get(k) != null) m.location.put(k, loc.get(k));
        }
        meets.put(id, m);
        return m;
    }

    private void notify(long to, long from, String type, String jumpId, String content) {
        if (to == from) return;
        Msg m = new Msg();
        m.id = String.valueOf(nextId++);
        m.to = to;
        m.from = from;
        m.type = type;
        m.jumpId = jumpId;
        m.content = users.get(from).name + " " + content;
        m.time = System.currentTimeMillis();
        msgs.add(m);
    }

    /**
     * Meets the viewer may see, newest first: public cates' meets and the viewer's own, without
     * the authors the viewer blocked.
     */
    private List<Meet> visible(Long me, java.util.function.Predicate<Meet> filter) {
        List<Meet> r = new ArrayList<>();
        for (Meet m : meets.values()) {
            boolean mine = me != null && m.authorId == me;
            boolean open = "PUBLIC".equals(cates.get(m.cateId).type);
            boolean blocked = me != null && users.get(me).blocked.contains(m.authorId);
            if ((mine || open) && !blocked && filter.test(m)) r.add(m);
        }
        r.sort(Comparator.comparing((Meet m) -> -m.created));
        return r;
    }

    private List<Meet> doulistMeets(Long me, Doulist d) {
        List<Meet> r = new ArrayList<>();
        for (String id : d.meetIds) if (meets.containsKey(id) && !visible(me, m -> m.id.equals(id)).isEmpty()) r.add(meets.get(id));
        return r;
    }

    private int meetCount(Cate c) {
        int n = 0;
        for (Meet m : meets.values()) if (m.cateId.equals(c.id)) n++;
        return n;
    }

    /**
     * Page pg (from 1) of pz items.
     */
    static <T> List<T> page(List<T> all, int pg, int pz) {
        int from = (int) Math.min(all.size(), (long) (Math.max(pg, 1) - 1) * pz);
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), (long) from + pz)));
    }

    private static JSONObject find(List<JSONObject> list, String key, Long id) {
        for (JSONObject j : list) if (id != null && id == j.getLongValue(key)) return j;
        return null;
    }

    /**
     * The sum of the great-circle distances between consecutive meets, in metres.
     */
    static int distance(List<Meet> list) {
        double sum = 0;
        for (int i = 1; i < list.size(); i++) {
            JSONObject a = list.get(i - 1).location, b = list.get(i).location;
            double la1 = Math.toRadians(a.getDoubleValue("lat")), la2 = Math.toRadians(b.getDoubleValue("lat"));
            double dLng = Math.toRadians(b.getDoubleValue("lng") - a.getDoubleValue("lng"));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
            sum += 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
        }
        return (int) Math.round(sum);
    }

    private String meetDate(Meet m) {
        String date = m.location == null ? null : m.location.getString("date");
        return date != null ? date : day(m.created);
    }

    private static SimpleDateFormat format(String pattern, boolean utc) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        if (utc) f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String iso(long time) {
        return format("yyyy-MM-dd'T'HH:mm:ss'Z'", true).format(new Date(time));
    }

    static long parseIso(String s) {
        try {
            return format("yyyy-MM-dd'T'HH:mm:ss'Z'", true).parse(s).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(s, e);
        }
    }

    static String day(long time) {
        return format("yyyy-MM-dd", false).format(new Date(time));
    }

    static String plainTime(long time) {
        return format("yyyy-MM-dd HH:mm", false).format(new Date(time));
    }

    static String humanTime(long time) {
        long s = (System.currentTimeMillis() - time) / 1000;
        if (s < 60) return "刚刚";
        if (s < 3600) return s / 60 + "分钟前";
        if (s < 86400) return s / 3600 + "小时前";
        if (s < 30 * 86400) return s / 86400 + "天前";
        return day(time);
    }
}
