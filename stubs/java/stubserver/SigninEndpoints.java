/*
 * Stand-in server (not the product's servers): the login server (login-api.example), the challenge
 * server (cpi.example: profiles, photos, votes, matches, chats, reports) and the message server
 * (api.example). Users, profiles, photos, likes, matches and messages live in memory; the users
 * already there come from stubs/data/signin/users.json. A user signs in with the id of a
 * Facebook or Google account and gets a token; a request made for a uid with no valid token is
 * answered 301. Two users match when each has liked the other.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SigninEndpoints {

    static final String LOGIN_HOST = "login-api.example";
    static final String CHALLENGE_HOST = "cpi.example";
    static final String MESSAGE_HOST = "api.example";
    /** the message BaseResponse.isSuccess() expects with code 200 */
    private static final String OK_MESSAGE = "\u6210\u529f";
    private static final int FREE_LIKES = 50;
    private static final int FREE_SUPER_LIKES = 1;
    private static final int FREE_CANCELS = 1;

    static final class User {
        String uid;
        int type;
        String uuid;
        String token;
        String userName = "";
        int gender;
        long birthTime = Long.MIN_VALUE;
        String description = "";
        String location;
        final List<String> headImages = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
        final Set<String> superLikes = new LinkedHashSet<>();
        final Set<String> passed = new LinkedHashSet<>();
        final Set<String> pinned = new LinkedHashSet<>();
        final Set<String> unmatched = new LinkedHashSet<>();
        int likesUsed;
        int superLikesUsed;
        int cancelsUsed;
        long createTime = System.currentTimeMillis() / 1000;
    }

    static final class Message {
        String from;
        String to;
        String body;
        int msgType;
        long createTime;
    }

    private static final Map<String, User> USERS = new LinkedHashMap<>();
    private static final List<Message> MESSAGES = new ArrayList<>();
    private static final Map<String, byte[]> IMAGES = new LinkedHashMap<>();
    private static final List<String> REPORTS = new ArrayList<>();
    private static int sNextUid = 2001;

    private SigninEndpoints() {
    }

    static void register() {
        load();
        StubServer.route(LOGIN_HOST, "/userApi/postData", SigninEndpoints::login);
        StubServer.route(LOGIN_HOST, "/userApi/logout", SigninEndpoints::logout);
        StubServer.route(LOGIN_HOST, "/snsUserApi/index", r -> userInfo(r, r.param("uid")));
        StubServer.route(LOGIN_HOST, "/snsUserApi/user/", r -> userInfo(r, last(r.path)));

        StubServer.route(CHALLENGE_HOST, "/img/", SigninEndpoints::image);
        StubServer.route(CHALLENGE_HOST, "/snsActApi/likeStat", SigninEndpoints::likeStat);
        StubServer.route(CHALLENGE_HOST, "/snsActApi/recommend", SigninEndpoints::recommend);
        StubServer.route(CHALLENGE_HOST, "/snsActApi/like", r -> like(r, false));
        StubServer.route(CHALLENGE_HOST, "/snsActApi/superLike", r -> like(r, true));
        StubServer.route(CHALLENGE_HOST, "/snsActApi/cancel", SigninEndpoints::cancel);
        StubServer.route(CHALLENGE_HOST, "/chatApi/friendList", SigninEndpoints::friendList);
        StubServer.route(CHALLENGE_HOST, "/chatApi/listChatMsg", SigninEndpoints::listChatMsg);
        StubServer.route(CHALLENGE_HOST, "/chatApi/cancelMatch", SigninEndpoints::cancelMatch);
        StubServer.route(CHALLENGE_HOST, "/chatApi/topper", SigninEndpoints::topper);
        StubServer.route(CHALLENGE_HOST, "/chatApi/inform", r -> withUser(r, u -> envelope(200, "")));
        StubServer.route(CHALLENGE_HOST, "/userApi/report", SigninEndpoints::report);
        StubServer.route(CHALLENGE_HOST, "/snsUserApi/edit", SigninEndpoints::edit);
        StubServer.route(CHALLENGE_HOST, "/snsUserApi/editHeadImage", SigninEndpoints::editHeadImage);
        StubServer.route(CHALLENGE_HOST, "/snsUserApi/listHeadImg/", r -> imageList(r, true));
        StubServer.route(CHALLENGE_HOST, "/snsUserApi/listChallengeThumb/", r -> imageList(r, false));
        StubServer.route(CHALLENGE_HOST, "/snsUserApi/beLikedNum", SigninEndpoints::beLikedNum);

        StubServer.route(MESSAGE_HOST, "/chatApi/sendMsg", SigninEndpoints::sendMsg);
        StubServer.route(MESSAGE_HOST, "/chatApi/uploadChatImg", SigninEndpoints::uploadChatImg);
        StubServer.route(MESSAGE_HOST, "/chatApi/refreshChatToken", r -> withUser(r, u -> envelope(200, u.token)));
    }

    // ---- state ----

    private static synchronized void load() {
        USERS.clear();
        MESSAGES.clear();
        IMAGES.clear();
        REPORTS.clear();
        try {
            JsonObject data = new JsonParser().parse(new String(StubServer.readData("signin/users.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : data.getAsJsonArray("users")) {
                JsonObject o = e.getAsJsonObject();
                User u = new User();
                u.uid = o.get("uid").getAsString();
                u.type = o.get("type").getAsInt();
                u.uuid = o.get("uuid").getAsString();
                u.token = o.get("token").getAsString();
                u.userName = o.get("userName").getAsString();
                u.gender = o.get("gender").getAsInt();
                u.birthTime = o.get("birthTime").getAsLong();
                u.description = o.get("description").getAsString();
                for (JsonElement image : o.getAsJsonArray("headImages")) {
                    String name = image.getAsString();
                    IMAGES.put(name, StubServer.readData("signin/" + name));
                    u.headImages.add(imageUrl(name));
                }
                for (JsonElement liked : o.getAsJsonArray("likes")) {
                    u.likes.add(liked.getAsString());
                }
                USERS.put(u.uid, u);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/signin/users.json", e);
        }
    }

    private static String imageUrl(String name) {
        return "http://" + CHALLENGE_HOST + "/img/" + name;
    }

    /**
     * For the contest and points endpoints: the user's token (null when signed out), name, gender
     * and first head image URL, or null for an unknown uid.
     */
    static synchronized String[] account(String uid) {
        User u = uid == null ? null : USERS.get(uid);
        if (u == null) {
            return null;
        }
        return new String[]{u.token, u.userName, String.valueOf(u.gender),
                u.headImages.isEmpty() ? "" : u.headImages.get(0)};
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** "*" in a user's likes: they like everyone. */
    private static boolean likes(User who, User whom) {
        return who.likes.contains(whom.uid) || who.likes.contains("*") || who.superLikes.contains(whom.uid);
    }

    private static boolean matched(User a, User b) {
        return likes(a, b) && likes(b, a) && !a.unmatched.contains(b.uid) && !b.unmatched.contains(a.uid);
    }

    private interface UserHandler {
        StubServer.Response handle(User user) throws IOException;
    }

    /** The handler runs for the signed-in user the request names; 301 when there is none. */
    private static StubServer.Response withUser(StubServer.Request r, UserHandler handler) throws IOException {
        synchronized (SigninEndpoints.class) {
            User user = USERS.get(r.param("uid"));
            if (user == null || user.token == null || r.param("sign") == null) {
                return envelope(301, null);
            }
            return handler.handle(user);
        }
    }

    // ---- answers ----

    private static StubServer.Response envelope(int code, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("c", code);
        o.addProperty("m", code == 200 ? OK_MESSAGE : "error " + code);
        if (data != null) {
            o.add("d", new Gson().toJsonTree(data));
        }
        return StubServer.Response.json(o.toString());
    }

    private static JsonObject userInfoJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("userName", u.userName);
        o.addProperty("gender", u.gender);
        o.addProperty("birthTime", u.birthTime);
        o.addProperty("description", u.description);
        o.addProperty("headImgNum", u.headImages.size());
        o.add("headImage", new Gson().toJsonTree(u.headImages));
        o.add("gallery", new JsonArray());
        o.addProperty("beLikedNum", beLikedCount(u));
        if (u.location != null) {
            o.addProperty("location", u.location);
        }
        return o;
    }

    private static JsonObject matchUserJson(User u, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("userName", u.userName);
        o.addProperty("headImg", u.headImages.isEmpty() ? "" : u.headImages.get(0));
        o.addProperty("headImgNum", u.headImages.size());
        o.addProperty("description", u.description);
        o.addProperty("birthTime", u.birthTime);
        o.addProperty("createTime", u.createTime);
        o.addProperty("gender", u.gender);
        o.addProperty("likeState", u.superLikes.contains(viewer.uid) ? 2 : likes(u, viewer) ? 1 : 0);
        o.addProperty("isTop", viewer.pinned.contains(u.uid) ? 1 : 0);
        Message last = null;
        for (Message m : MESSAGES) {
            if ((m.from.equals(u.uid) && m.to.equals(viewer.uid)) || (m.from.equals(viewer.uid) && m.to.equals(u.uid))) {
                last = m;
            }
        }
        o.addProperty("isNew", last == null ? 0 : 1);
        if (last != null) {
            JsonObject recent = new JsonObject();
            recent.addProperty("msg", last.body);
            recent.addProperty("createTime", last.createTime);
            recent.addProperty("msgType", last.msgType);
            recent.addProperty("fuid", last.from);
            recent.addProperty("tuid", last.to);
            o.add("recentMsg", recent);
        }
        return o;
    }

    private static int beLikedCount(User u) {
        int count = 0;
        for (User other : USERS.values()) {
            if (other != u && (other.likes.contains(u.uid) || other.superLikes.contains(u.uid))) {
                count++;
            }
        }
        return count;
    }

    // ---- login server ----

    private static synchronized StubServer.Response login(StubServer.Request r) {
        String uuid = r.param("uuid");
        if (uuid == null || uuid.isEmpty()) {
            return envelope(400, null);
        }
        int type = parseInt(r.param("type"), 0);
        User user = null;
        for (User u : USERS.values()) {
            if (u.uuid.equals(uuid) && u.type == type) {
                user = u;
            }
        }
        if (user == null) {
            user = new User();
            user.uid = String.valueOf(sNextUid++);
            user.type = type;
            user.uuid = uuid;
            user.userName = r.param("userName") == null ? "" : r.param("userName");
            user.gender = parseInt(r.param("gender"), 0);
            user.location = r.param("location");
            String headImg = r.param("headImg");
            if (headImg != null && !headImg.isEmpty()) {
                user.headImages.add(headImg);
            }
            USERS.put(user.uid, user);
        }
        user.token = UUID.randomUUID().toString();
        JsonObject d = new JsonObject();
        d.addProperty("uid", user.uid);
        d.addProperty("token", user.token);
        d.addProperty("gender", user.gender);
        d.addProperty("headImg", user.headImages.isEmpty() ? "" : user.headImages.get(0));
        d.addProperty("userName", user.userName);
        d.addProperty("type", user.type);
        d.addProperty("birthTime", user.birthTime);
        return envelope(200, d);
    }

    private static StubServer.Response logout(StubServer.Request r) throws IOException {
        return withUser(r, u -> {
            u.token = null;
            return envelope(200, null);
        });
    }

    private static StubServer.Response userInfo(StubServer.Request r, final String targetUid) throws IOException {
        return withUser(r, u -> {
            User target = USERS.get(targetUid);
            return target == null ? envelope(404, null) : envelope(200, userInfoJson(target));
        });
    }

    // ---- challenge server ----

    private static StubServer.Response image(StubServer.Request r) {
        synchronized (SigninEndpoints.class) {
            byte[] data = IMAGES.get(last(r.path));
            return data == null ? StubServer.Response.status(404) : StubServer.Response.bytes(data, "image/png");
        }
    }

    private static StubServer.Response likeStat(StubServer.Request r) throws IOException {
        return withUser(r, u -> {
            JsonObject d = new JsonObject();
            d.addProperty("ttl", secondsToMidnight());
            d.addProperty("headIllegal", u.headImages.isEmpty());
            d.addProperty("likeNum", FREE_LIKES - u.likesUsed);
            d.addProperty("superLikeNum", FREE_SUPER_LIKES - u.superLikesUsed);
            d.addProperty("cancelNum", FREE_CANCELS - u.cancelsUsed);
            d.addProperty("buyLikeNum", 0);
            d.addProperty("buySuperLikeNum", 0);
            d.addProperty("buyCancelNum", 0);
            return envelope(200, d);
        });
    }

    private static long secondsToMidnight() {
        long now = System.currentTimeMillis() / 1000;
        return 86400 - now % 86400;
    }

    /** Users of the gender one is not, that one has neither liked nor passed, a page at a time (pages count from 1). */
    private static StubServer.Response recommend(final StubServer.Request r) throws IOException {
        return withUser(r, u -> {
            int page = Math.max(1, parseInt(r.param("page"), 1));
            int pageSize = Math.max(1, parseInt(r.param("pageSize"), 10));
            List<JsonObject> all = new ArrayList<>();
            for (User other : USERS.values()) {
                if (other == u || u.likes.contains(other.uid) || u.superLikes.contains(other.uid)
                        || u.passed.contains(other.uid) || (u.gender != 0 && other.gender == u.gender)) {
                    continue;
                }
                all.add(matchUserJson(other, u));
            }
            int from = Math.min(all.size(), (page - 1) * pageSize);
            return envelope(200, all.subList(from, Math.min(all.size(), from + pageSize)));
        });
    }

    /** type 1 is a like (a swipe to the right), anything else a pass. */
    private static StubServer.Response like(final StubServer.Request r, final boolean superLike) throws IOException {
        return withUser(r, u -> {
            User other = USERS.get(r.param("fUid"));
            if (other == null) {
                return envelope(404, null);
            }
            if (u.headImages.isEmpty()) {
                return envelope(1004, null);
            }
            JsonObject d = new JsonObject();
            d.addProperty("ttl", secondsToMidnight());
            boolean like = superLike || parseInt(r.param("type"), 1) == 1;
            if (superLike) {
                if (u.superLikesUsed >= FREE_SUPER_LIKES) {
                    d.addProperty("remain", 0);
                    return envelopeWith(1001, d);
                }
                u.superLikesUsed++;
                u.superLikes.add(other.uid);
            } else if (like) {
                if (u.likesUsed >= FREE_LIKES) {
                    d.addProperty("remain", 0);
                    return envelopeWith(1001, d);
                }
                u.likesUsed++;
                u.likes.add(other.uid);
            } else {
                u.passed.add(other.uid);
            }
            d.addProperty("remain", superLike ? FREE_SUPER_LIKES - u.superLikesUsed : FREE_LIKES - u.likesUsed);
            d.addProperty("buyRemain", 0);
            d.addProperty("isMatched", like && matched(u, other));
            return envelope(200, d);
        });
    }

    private static StubServer.Response envelopeWith(int code, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("c", code);
        o.addProperty("m", "error " + code);
        o.add("d", data);
        return StubServer.Response.json(o.toString());
    }

    /** Takes back the vote on fUid (type 1: a like, 2: a pass), once a day for free. */
    private static StubServer.Response cancel(final StubServer.Request r) throws IOException {
        return withUser(r, u -> {
            JsonObject d = new JsonObject();
            d.addProperty("ttl", secondsToMidnight());
            if (u.cancelsUsed >= FREE_CANCELS) {
                d.addProperty("remain", 0);
                return envelopeWith(1001, d);
            }
            String fUid = r.param("fUid");
            boolean removed = u.likes.remove(fUid) | u.superLikes.remove(fUid) | u.passed.remove(fUid);
            if (!removed) {
                return envelope(404, null);
            }
            u.cancelsUsed++;
            d.addProperty("remain", FREE_CANCELS - u.cancelsUsed);
            d.addProperty("buyRemain", 0);
            return envelope(200, d);
        });
    }

    private static StubServer.Response friendList(StubServer.Request r) throws IOException {
        return withUser(r, u -> {
            List<JsonObject> friends = new ArrayList<>();
            for (User other : USERS.values()) {
                if (other != u && matched(u, other)) {
                    friends.add(matchUserJson(other, u));
                }
            }
            return envelope(200, friends);
        });
    }

    /** The messages with toUid, newest first, a page at a time (pages count from 1). */
    private static StubServer.Response listChatMsg(final StubServer.Request r) throws IOException {
        return withUser(r, u -> {
            String other = r.param("toUid");
            List<JsonObject> list = new ArrayList<>();
            for (int i = MESSAGES.size() - 1; i >= 0; i--) {
                Message m = MESSAGES.get(i);
                if ((m.from.equals(u.uid) && m.to.equals(other)) || (m.from.equals(other) && m.to.equals(u.uid))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("msgType", m.msgType);
                    o.addProperty("msg", m.body);
                    o.addProperty("fuid", m.from);
                    o.addProperty("tuid", m.to);
                    o.addProperty("createTime", m.createTime);
                    list.add(o);
                }
            }
            int page = Math.max(1, parseInt(r.param("page"), 1));
            int pageSize = Math.max(1, parseInt(r.param("pageSize"), 20));
            int from = Math.min(list.size(), (page - 1) * pageSize);
            return envelope(200, list.subList(from, Math.min(list.size(), from + pageSize)));
        });
    }

    private static StubServer.Response cancelMatch(final StubServer.Request r) throws IOException {
        return withUser(r, u -> {
            User other = USERS.get(r.param("fUid"));
            if (other == null || !matched(u, other)) {
                return envelope(404, null);
            }
            u.unmatched.add(other.uid);
            return envelope(200, "");
        });
    }

    /** type 1 pins the chat with fUid, 0 unpins it. */
    private static StubServer.Response topper(final StubServer.Request r) throws IOException {
        return withUser(r, u -> {
            if (parseInt(r.param("type"), 0) == 1) {
                u.pinned.add(r.param("fUid"));
            } else {
                u.pinned.remove(r.param("fUid"));
            }
            return envelope(200, "");
        });
    }

    /** A report is kept (reporter, reported user, type, reason); signing in is not needed. */
    private static synchronized StubServer.Response report(StubServer.Request r) {
        String reported = r.param("reportUid");
        if (reported == null || !USERS.containsKey(reported)) {
            return envelope(404, null);
        }
        REPORTS.add(r.param("uid") + " -> " + reported + " type " + r.param("type") + ": " + r.param("detail"));
        return envelope(200, "");
    }

    /** The reports received, oldest first (for tests). */
    public static synchronized List<String> reports() {
        return new ArrayList<>(REPORTS);
    }

    private static StubServer.Response edit(final StubServer.Request r) throws IOException {
        return withUser(r, u -> {
            if (r.param("userName") != null) {
                u.userName = r.param("userName");
            }
            if (r.param("gender") != null) {
                u.gender = parseInt(r.param("gender"), u.gender);
            }
            if (r.param("birthTime") != null) {
                u.birthTime = Long.parseLong(r.param("birthTime"));
            }
            if (r.param("description") != null) {
                u.description = r.param("description");
            }
            JsonObject d = new JsonObject();
            d.addProperty("systime", System.currentTimeMillis() / 1000);
            return envelope(200, d);
        });
    }

    /** Six slots: a new file in file_N, or the URL already there in url_N; empty slots are dropped. */
    private static StubServer.Response editHeadImage(final StubServer.Request r) throws IOException {
        return withUser(r, u -> {
            List<String> images = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                byte[] file = r.files.get("file_" + i);
                String url = r.param("url_" + i);
                if (file != null && file.length > 0) {
                    String name = "u" + u.uid + "_" + UUID.randomUUID() + ".png";
                    IMAGES.put(name, file);
                    images.add(imageUrl(name));
                } else if (url != null && !url.isEmpty()) {
                    images.add(url);
                }
            }
            u.headImages.clear();
            u.headImages.addAll(images);
            return envelope(200, images);
        });
    }

    private static StubServer.Response imageList(final StubServer.Request r, final boolean headImages) throws IOException {
        return withUser(r, u -> {
            User target = USERS.get(last(r.path));
            if (target == null) {
                return envelope(404, null);
            }
            return envelope(200, headImages ? target.headImages : new ArrayList<String>());
        });
    }

    private static StubServer.Response beLikedNum(StubServer.Request r) throws IOException {
        return withUser(r, u -> envelope(200, String.valueOf(beLikedCount(u))));
    }

    // ---- message server ----

    private static StubServer.Response sendMsg(final StubServer.Request r) throws IOException {
        return withUser(r, u -> {
            User other = USERS.get(r.param("toUid"));
            if (other == null || !matched(u, other)) {
                return envelope(401, null);
            }
            Message m = new Message();
            m.from = u.uid;
            m.to = other.uid;
            m.body = r.param("msg") == null ? "" : r.param("msg");
            m.msgType = parseInt(r.param("msgType"), 1);
            m.createTime = System.currentTimeMillis() / 1000;
            MESSAGES.add(m);
            return envelope(200, "");
        });
    }

    private static StubServer.Response uploadChatImg(final StubServer.Request r) throws IOException {
        return withUser(r, u -> {
            if (r.files.isEmpty()) {
                return envelope(400, null);
            }
            String name = "chat" + u.uid + "_" + UUID.randomUUID() + ".png";
            IMAGES.put(name, r.files.values().iterator().next());
            return envelope(200, imageUrl(name));
        });
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
