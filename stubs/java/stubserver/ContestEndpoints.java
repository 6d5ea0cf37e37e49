/*
 * Stand-in server (not the product's servers): the beauty contest (api.contest.example: the
 * campaign, its works, ranking, random works to vote on, likes, uploads, deletions, reports, and
 * the works' pictures) and the points (api.example/integralApi: goods, balance, earning orders,
 * exchanges for ad-free time). Works, votes, points and exchanges live in memory, starting from
 * stubs/data/contest/contest.json; users and their tokens are the sign-in server's. A signed request
 * whose sign does not match the user's token is answered 301.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public final class ContestEndpoints {

    static final String CONTEST_HOST = "api.contest.example";
    static final String POINT_HOST = "api.example";
    /** the code of a refused earning order beyond the day's limit */
    static final int DAILY_LIMIT = 4005;
    static final int NOT_ENOUGH_POINTS = 4006;

    static final class Work {
        int pid;
        int acId;
        String uid;
        String img;
        int likeNum;
        int unlikeNum;
        int status;
        int reports;
    }

    static final class Goods {
        int id;
        int priceNum;
        int dayNum;
    }

    static final class Account {
        int integralNum;
        int adRemainHour;
        final Set<String> orders = new LinkedHashSet<>();
        final Map<String, Integer> ordersPerDay = new LinkedHashMap<>();
    }

    private static JsonObject sCampaign;
    private static final List<Work> WORKS = new ArrayList<>();
    private static final List<Goods> GOODS = new ArrayList<>();
    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    private static final Map<String, byte[]> UPLOADS = new LinkedHashMap<>();
    private static final Random RANDOM = new Random();
    private static int sPointsPerOrder;
    private static int sOrdersPerDay;
    private static int sNextPid;

    private ContestEndpoints() {
    }

    static void register() {
        load();
        StubServer.route(CONTEST_HOST, "/activityApi/activityInfo", ContestEndpoints::campaign);
        StubServer.route(CONTEST_HOST, "/activityApi/activityPhotos", ContestEndpoints::ranking);
        StubServer.route(CONTEST_HOST, "/activityApi/randPhotos", ContestEndpoints::randomWorks);
        StubServer.route(CONTEST_HOST, "/photoApi/clickLike", ContestEndpoints::like);
        StubServer.route(CONTEST_HOST, "/photoApi/myPhotos", r -> userWorks(r, true));
        StubServer.route(CONTEST_HOST, "/photoApi/otherPhotos", r -> userWorks(r, false));
        StubServer.route(CONTEST_HOST, "/photoApi/uploadPhoto", ContestEndpoints::upload);
        StubServer.route(CONTEST_HOST, "/photoApi/delPhoto", ContestEndpoints::delete);
        StubServer.route(CONTEST_HOST, "/photoApi/userPhotoCount", ContestEndpoints::count);
        StubServer.route(CONTEST_HOST, "/photoReportApi/postData", ContestEndpoints::report);
        StubServer.route(CONTEST_HOST, "/img/", ContestEndpoints::image);
        StubServer.route(POINT_HOST, "/integralApi/listGoods", ContestEndpoints::goods);
        StubServer.route(POINT_HOST, "/integralApi/integralAdstatus", ContestEndpoints::balance);
        StubServer.route(POINT_HOST, "/integralApi/consumeIntegral", ContestEndpoints::exchange);
        StubServer.route(POINT_HOST, "/integralApi/makeIntegral", ContestEndpoints::earn);
    }

    // ---- state ----

    private static synchronized void load() {
        WORKS.clear();
        GOODS.clear();
        ACCOUNTS.clear();
        UPLOADS.clear();
        try {
            JsonObject data = new JsonParser().parse(new String(StubServer.readData("contest/contest.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            sCampaign = data.getAsJsonObject("campaign");
            int acId = sCampaign.get("id").getAsInt();
            for (JsonElement e : data.getAsJsonArray("works")) {
                JsonObject o = e.getAsJsonObject();
                Work w = new Work();
                w.pid = o.get("pid").getAsInt();
                w.acId = acId;
                w.uid = o.get("uid").getAsString();
                w.img = o.get("img").getAsString();
                w.likeNum = o.get("likeNum").getAsInt();
                WORKS.add(w);
                sNextPid = Math.max(sNextPid, w.pid + 1);
            }
            for (JsonElement e : data.getAsJsonArray("goods")) {
                JsonObject o = e.getAsJsonObject();
                Goods g = new Goods();
                g.id = o.get("id").getAsInt();
                g.priceNum = o.get("priceNum").getAsInt();
                g.dayNum = o.get("dayNum").getAsInt();
                GOODS.add(g);
            }
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("points").entrySet()) {
                account(e.getKey()).integralNum = e.getValue().getAsInt();
            }
            sPointsPerOrder = data.get("pointsPerOrder").getAsInt();
            sOrdersPerDay = data.get("ordersPerDay").getAsInt();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/contest/contest.json", e);
        }
    }

    private static Account account(String uid) {
        Account a = ACCOUNTS.get(uid);
        if (a == null) {
            a = new Account();
            ACCOUNTS.put(uid, a);
        }
        return a;
    }

    /** The user's token when the sign is the one the app makes from it for this path, else null. */
    private static String signedToken(StubServer.Request r, String path) {
        String[] account = SigninEndpoints.account(r.param("uid"));
        if (account == null || account[0] == null || r.param("sign") == null) {
            return null;
        }
        return r.param("sign").equals(hex("MD5", path + "?token=" + account[0])) ? account[0] : null;
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static StubServer.Response envelope(int code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("c", code);
        o.addProperty("m", code == 200 ? "ok" : "error " + code);
        if (data != null) {
            o.add("d", data);
        }
        return StubServer.Response.json(o.toString());
    }

    private static int intParam(StubServer.Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String imageUrl(Work w) {
        return "http://" + CONTEST_HOST + "/img/" + w.img;
    }

    private static JsonObject detailJson(Work w) {
        String[] author = SigninEndpoints.account(w.uid);
        JsonObject o = new JsonObject();
        o.addProperty("pid", w.pid);
        o.addProperty("acId", w.acId);
        o.addProperty("likeNum", w.likeNum);
        o.addProperty("imgUrl", imageUrl(w));
        o.addProperty("uid", w.uid);
        o.addProperty("userName", author == null ? "" : author[1]);
        o.addProperty("gender", author == null ? 0 : Integer.parseInt(author[2]));
        o.addProperty("headImg", author == null ? "" : author[3]);
        return o;
    }

    private static JsonObject imgJson(Work w) {
        JsonObject o = new JsonObject();
        o.addProperty("id", w.pid);
        o.addProperty("acId", w.acId);
        o.addProperty("descriptionTitle", sCampaign.get("descriptionTitle").getAsString());
        o.addProperty("likeNum", w.likeNum);
        o.addProperty("imgUrl", imageUrl(w));
        o.addProperty("status", w.status);
        return o;
    }

    private static Work work(int pid) {
        for (Work w : WORKS) {
            if (w.pid == pid) {
                return w;
            }
        }
        return null;
    }

    /** The campaign's works that are shown (not marked inappropriate), most liked first. */
    private static List<Work> shownWorks(int acId) {
        List<Work> list = new ArrayList<>();
        for (Work w : WORKS) {
            if (w.acId == acId && w.status != 1) {
                list.add(w);
            }
        }
        Collections.sort(list, new Comparator<Work>() {
            @Override
            public int compare(Work a, Work b) {
                return b.likeNum != a.likeNum ? b.likeNum - a.likeNum : a.pid - b.pid;
            }
        });
        return list;
    }

    /** page counts from 1. */
    private static <T> List<T> page(List<T> list, int page, int pageSize) {
        int from = Math.max(0, (page - 1) * pageSize);
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + pageSize));
    }

    // ---- contest ----

    private static synchronized StubServer.Response campaign(StubServer.Request r) {
        int acId = intParam(r, "acId", sCampaign.get("id").getAsInt());
        return acId == sCampaign.get("id").getAsInt() ? envelope(200, sCampaign) : envelope(302, null);
    }

    private static synchronized StubServer.Response ranking(StubServer.Request r) {
        JsonArray list = new JsonArray();
        for (Work w : page(shownWorks(intParam(r, "acId", -1)), intParam(r, "page", 1), intParam(r, "pageSize", 20))) {
            list.add(detailJson(w));
        }
        return envelope(200, list);
    }

    private static synchronized StubServer.Response randomWorks(StubServer.Request r) {
        List<Work> works = shownWorks(intParam(r, "acId", -1));
        Collections.shuffle(works, RANDOM);
        JsonArray list = new JsonArray();
        for (Work w : works.subList(0, Math.min(works.size(), Math.max(0, intParam(r, "n", 10))))) {
            list.add(detailJson(w));
        }
        return envelope(200, list);
    }

    /** type 1 likes the work, type 2 does not. */
    private static synchronized StubServer.Response like(StubServer.Request r) {
        Work w = work(intParam(r, "pid", -1));
        int type = intParam(r, "type", 0);
        if (w == null || (type != 1 && type != 2)) {
            return envelope(302, null);
        }
        if (type == 1) {
            w.likeNum++;
        } else {
            w.unlikeNum++;
        }
        return envelope(200, null);
    }

    private static synchronized StubServer.Response userWorks(StubServer.Request r, boolean own) {
        String uid = r.param("uid");
        String[] author = SigninEndpoints.account(uid);
        if (own && signedToken(r, "/photoApi/myPhotos") == null) {
            return envelope(301, null);
        }
        if (author == null) {
            return envelope(302, null);
        }
        List<Work> mine = new ArrayList<>();
        for (int i = WORKS.size() - 1; i >= 0; i--) {
            Work w = WORKS.get(i);
            // another's inappropriate works are not shown; one's own are, marked
            if (w.uid.equals(uid) && (own || w.status != 1)) {
                mine.add(w);
            }
        }
        JsonArray imgs = new JsonArray();
        for (Work w : page(mine, intParam(r, "page", 1), intParam(r, "pageSize", 10))) {
            imgs.add(imgJson(w));
        }
        JsonObject d = new JsonObject();
        d.add("imgs", imgs);
        d.addProperty("imgCount", mine.size());
        d.addProperty("uid", uid);
        d.addProperty("userName", author[1]);
        d.addProperty("gender", Integer.parseInt(author[2]));
        d.addProperty("headImg", author[3]);
        return envelope(200, d);
    }

    private static synchronized StubServer.Response upload(StubServer.Request r) {
        if (signedToken(r, "/photoApi/uploadPhoto") == null) {
            return envelope(301, null);
        }
        byte[] image = r.files.get("image");
        int acId = intParam(r, "acId", -1);
        if (image == null || image.length == 0 || acId != sCampaign.get("id").getAsInt()
                || sCampaign.get("isEnable").getAsInt() != 0) {
            return envelope(302, null);
        }
        Work w = new Work();
        w.pid = sNextPid++;
        w.acId = acId;
        w.uid = r.param("uid");
        w.img = "upload_" + w.pid + ".jpg";
        UPLOADS.put(w.img, image);
        WORKS.add(w);
        return envelope(200, new JsonParser().parse(String.valueOf(w.pid)));
    }

    private static synchronized StubServer.Response delete(StubServer.Request r) {
        if (signedToken(r, "/photoApi/delPhoto") == null) {
            return envelope(301, null);
        }
        Work w = work(intParam(r, "pid", -1));
        if (w == null || !w.uid.equals(r.param("uid"))) {
            return envelope(302, null);
        }
        WORKS.remove(w);
        UPLOADS.remove(w.img);
        return envelope(200, null);
    }

    private static synchronized StubServer.Response count(StubServer.Request r) {
        int n = 0;
        for (Work w : WORKS) {
            if (w.uid.equals(r.param("uid")) && w.acId == intParam(r, "acId", -1)) {
                n++;
            }
        }
        return envelope(200, new JsonParser().parse(String.valueOf(n)));
    }

    /** Three reports mark a work inappropriate: it leaves the ranking and the votes. */
    private static synchronized StubServer.Response report(StubServer.Request r) {
        Work w = work(intParam(r, "pid", -1));
        if (w == null) {
            return envelope(302, null);
        }
        if (++w.reports >= 3) {
            w.status = 1;
        }
        return envelope(200, null);
    }

    private static synchronized StubServer.Response image(StubServer.Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        byte[] data = UPLOADS.get(name);
        if (data != null) {
            return StubServer.Response.bytes(data, "image/jpeg");
        }
        if (!name.matches("[A-Za-z0-9_]+\\.png") || !StubServer.dataFile("contest/img/" + name).isFile()) {
            return StubServer.Response.status(404);
        }
        return StubServer.Response.bytes(StubServer.readData("contest/img/" + name), "image/png");
    }

    // ---- points ----

    private static synchronized StubServer.Response goods(StubServer.Request r) {
        JsonArray list = new JsonArray();
        for (Goods g : GOODS) {
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("priceNum", g.priceNum);
            o.addProperty("dayNum", g.dayNum);
            list.add(o);
        }
        return envelope(200, list);
    }

    private static JsonObject balanceJson(Account a) {
        JsonObject d = new JsonObject();
        d.addProperty("integralNum", a.integralNum);
        d.addProperty("adRemainHour", a.adRemainHour);
        return d;
    }

    private static synchronized StubServer.Response balance(StubServer.Request r) {
        if (signedToken(r, "/integralApi/integralAdstatus") == null) {
            return envelope(301, null);
        }
        return envelope(200, balanceJson(account(r.param("uid"))));
    }

    /** Spends the goods' price (shopId is the goods' id) for its days without ads. */
    private static synchronized StubServer.Response exchange(StubServer.Request r) {
        if (signedToken(r, "/integralApi/consumeIntegral") == null) {
            return envelope(301, null);
        }
        Goods goods = null;
        for (Goods g : GOODS) {
            if (g.id == intParam(r, "shopId", -1)) {
                goods = g;
            }
        }
        if (goods == null) {
            return envelope(302, null);
        }
        Account a = account(r.param("uid"));
        if (a.integralNum < goods.priceNum) {
            return envelope(NOT_ENOUGH_POINTS, null);
        }
        a.integralNum -= goods.priceNum;
        a.adRemainHour += goods.dayNum * 24;
        return envelope(200, null);
    }

    /**
     * Credits one earning order (a watched video); the header sign is the SHA-1 of the order's
     * parameters with the user's token. An order counts once; a user earns at most the day's
     * number of orders.
     */
    private static synchronized StubServer.Response earn(StubServer.Request r) {
        String uid = r.param("uid");
        String orderId = r.param("orderId");
        String[] user = SigninEndpoints.account(uid);
        if (user == null || user[0] == null || orderId == null) {
            return envelope(301, null);
        }
        Map<String, String> signed = new TreeMap<>();
        signed.put("orderId", orderId);
        signed.put("token", user[0]);
        signed.put("type", r.param("type"));
        signed.put("uid", uid);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!hex("SHA-1", text.toString()).equals(r.headers.get("sign"))) {
            return envelope(301, null);
        }
        Account a = account(uid);
        if (a.orders.contains(orderId)) {
            return envelope(200, null);
        }
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int today = a.ordersPerDay.containsKey(day) ? a.ordersPerDay.get(day) : 0;
        if (today >= sOrdersPerDay) {
            return envelope(DAILY_LIMIT, null);
        }
        a.ordersPerDay.put(day, today + 1);
        a.orders.add(orderId);
        a.integralNum += sPointsPerOrder;
        return envelope(200, null);
    }
}
