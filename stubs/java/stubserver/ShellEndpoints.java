/*
 * Stand-in server (not the product's servers): the endpoints of the settings, share and events part.
 * The feedback endpoint (Retrofit's multipart POST "feedback") keeps each report it gets in memory;
 * the event list and its click counter answer from stubs/data/shell/events.json with the clicks
 * counted since the server started; the event pages, their pictures, the valentine page and the
 * settings' about pages are the files in stubs/data/shell/web.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShellEndpoints {

    /** RetrofitServiceInstance's feedback service. */
    private static final String[] VENDOR_HOSTS = {"app.vendor.example", "beta.vendor.example"};
    /** GetEventListServer and GetEventClickNumServer. */
    private static final String EVENTS_HOST = "app.events.example";
    /** The event pages and their pictures. */
    private static final String EVENT_PAGES_HOST = "eventhost.example";
    /** ValentineEntry's page. */
    private static final String VALENTINE_HOST = "valentine.example";
    /** The about pages of the settings (AboutActivity, FeedbackActivity). */
    private static final String[] ABOUT_HOSTS = {"res.appvendor.example", "res.vendor-site.example"};

    /** One feedback report as the server got it: its text fields and its pictures by file name. */
    public static final class Feedback {
        public final Map<String, String> fields;
        public final Map<String, byte[]> images;

        Feedback(Map<String, String> fields, Map<String, byte[]> images) {
            this.fields = fields;
            this.images = images;
        }
    }

    private static final List<Feedback> FEEDBACK = Collections.synchronizedList(new ArrayList<Feedback>());
    private static final Map<Integer, Integer> CLICKS = new HashMap<>();

    private ShellEndpoints() {
    }

    static void register() {
        for (String host : VENDOR_HOSTS) {
            StubServer.route(host, "/feedback", ShellEndpoints::feedback);
        }
        StubServer.route(EVENTS_HOST, "/activityApi/listActivityV2", ShellEndpoints::eventList);
        StubServer.route(EVENTS_HOST, "/activityApi/addClick", ShellEndpoints::addClick);
        StubServer.route(EVENT_PAGES_HOST, "/", ShellEndpoints::webFile);
        StubServer.route(VALENTINE_HOST, "/index.html", request -> webFile("valentine.html"));
        for (String host : ABOUT_HOSTS) {
            StubServer.route(host, "/aboutus/src/", request -> webFile("aboutus/" + new File(request.path).getName()));
        }
    }

    /** The feedback reports received so far, oldest first. */
    public static List<Feedback> receivedFeedback() {
        synchronized (FEEDBACK) {
            return new ArrayList<>(FEEDBACK);
        }
    }

    private static StubServer.Response feedback(StubServer.Request request) {
        if (!"POST".equals(request.method) || request.param("description") == null && request.files.isEmpty()) {
            return StubServer.Response.status(400);
        }
        FEEDBACK.add(new Feedback(new HashMap<>(request.params), new HashMap<>(request.files)));
        return StubServer.Response.json("{}");
    }

    private static JsonArray events() throws IOException {
        return new JsonParser().parse(new String(StubServer.readData("shell/events.json"), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** {"status": "SUCCESS", "data": [event, ...]} with each event's clicks counted so far. */
    private static StubServer.Response eventList(StubServer.Request request) throws IOException {
        JsonArray data = events();
        synchronized (CLICKS) {
            for (JsonElement element : data) {
                JsonObject event = element.getAsJsonObject();
                Integer added = CLICKS.get(event.get("actId").getAsInt());
                if (added != null) {
                    event.addProperty("clicks", event.get("clicks").getAsInt() + added);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "SUCCESS");
        answer.add("data", data);
        return StubServer.Response.json(answer.toString());
    }

    /** Counts a click on the event: {"status": "SUCCESS", "data": its clicks}, or a failure for an unknown id. */
    private static StubServer.Response addClick(StubServer.Request request) throws IOException {
        JsonObject answer = new JsonObject();
        int id;
        try {
            id = Integer.parseInt(request.param("activityId"));
        } catch (NumberFormatException e) {
            id = -1;
        }
        for (JsonElement element : events()) {
            JsonObject event = element.getAsJsonObject();
            if (event.get("actId").getAsInt() == id) {
                int added;
                synchronized (CLICKS) {
                    added = CLICKS.merge(id, 1, Integer::sum);
                }
                answer.addProperty("status", "SUCCESS");
                answer.addProperty("data", event.get("clicks").getAsInt() + added);
                return StubServer.Response.json(answer.toString());
            }
        }
        answer.addProperty("status", "FAILED");
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response webFile(StubServer.Request request) throws IOException {
        return webFile(new File(request.path).getName());
    }

    private static StubServer.Response webFile(String name) throws IOException {
        File file = StubServer.dataFile("shell/web/" + name);
        if (name.isEmpty() || name.endsWith("/") || !file.isFile()) {
            return StubServer.Response.status(404);
        }
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".js") ? "text/javascript" : "application/octet-stream";
        return StubServer.Response.bytes(StubServer.readData("shell/web/" + name), type);
    }
}
