/*
 * Stand-in server (not the product's servers): the configuration and update endpoints of the base
 * part. The skin configuration (home buttons, launch switch) answers the entries of the ids asked
 * for from stubs/data/base/skin_config.json, and their pictures from stubs/data/base/img; the upgrade
 * endpoints offer the version in stubs/data/base/upgrade.json only to a client whose versionCode is lower.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class BaseEndpoints {

    /** HomeButtonService and GetConfigServer. */
    private static final String[] SERVICE_HOSTS = {"app.service.example", "beta.service.example"};
    /** LaunchServer and CheckUpdateServer. */
    private static final String[] VENDOR_HOSTS = {"app.vendor.example", "beta.vendor.example"};
    /** CheckUpdateManager (Retrofit ApiService). */
    private static final String APP_HOST = "app.example";

    private BaseEndpoints() {
    }

    static void register() {
        for (String host : SERVICE_HOSTS) {
            StubServer.route(host, "/config/getSkinConfig", BaseEndpoints::skinConfig);
            StubServer.route(host, "/img/", BaseEndpoints::image);
        }
        for (String host : VENDOR_HOSTS) {
            StubServer.route(host, "/config/getSkinConfig", BaseEndpoints::launchConfig);
            StubServer.route(host, "/staticLoad/getUpgradedInfo", BaseEndpoints::upgradeByStatus);
        }
        StubServer.route(APP_HOST, "/staticLoad/getUpgradedInfo", BaseEndpoints::upgradeByCode);
    }

    private static JsonObject readJson(String name) throws IOException {
        return new JsonParser().parse(new String(StubServer.readData(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static int intParam(StubServer.Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** {"status": "SUCCESS", "data": {id: entry, ...}} for each id of "id=a,b,c" that is configured. */
    private static StubServer.Response skinConfig(StubServer.Request request) throws IOException {
        String ids = request.param("id");
        JsonObject all = readJson("base/skin_config.json");
        JsonObject data = new JsonObject();
        if (ids != null) {
            for (String id : ids.split(",")) {
                JsonElement entry = all.get(id.trim());
                if (entry != null) {
                    data.add(id.trim(), entry);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", data.size() > 0 ? "SUCCESS" : "FAIL");
        answer.add("data", data);
        return StubServer.Response.json(answer.toString());
    }

    /** A picture that the skin configuration names (a home button's or the home background's). */
    private static StubServer.Response image(StubServer.Request request) throws IOException {
        File file = StubServer.dataFile("base/img/" + new File(request.path).getName());
        if (!file.isFile()) {
            return StubServer.Response.status(404);
        }
        return StubServer.Response.bytes(Files.readAllBytes(file.toPath()), "image/png");
    }

    /** The launch switch: {"type": 0 or 1} of the configured id. */
    private static StubServer.Response launchConfig(StubServer.Request request) throws IOException {
        JsonElement entry = readJson("base/skin_config.json").get(request.param("id"));
        if (entry == null) {
            return StubServer.Response.json("{\"status\":\"FAIL\"}");
        }
        JsonObject answer = new JsonObject();
        answer.add("type", entry.getAsJsonObject().get("type"));
        return StubServer.Response.json(answer.toString());
    }

    /** The newest version when it is newer than the client's versionCode, else null. */
    private static JsonObject newerVersion(StubServer.Request request) throws IOException {
        JsonObject newest = readJson("base/upgrade.json");
        int clientVersion = intParam(request, "versionCode", Integer.MAX_VALUE);
        return newest.get("versionCode").getAsInt() > clientVersion ? newest : null;
    }

    /** CheckUpdateServer's form: {"status": true, "data": {"information": ...}}, status false when there is none. */
    private static StubServer.Response upgradeByStatus(StubServer.Request request) throws IOException {
        JsonObject newer = newerVersion(request);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", newer != null);
        if (newer != null) {
            JsonObject data = new JsonObject();
            data.add("information", newer);
            answer.add("data", data);
        }
        return StubServer.Response.json(answer.toString());
    }

    /** The Retrofit form: {"code": 200, "message": "ok", "data": {"information": ...} or null}. */
    private static StubServer.Response upgradeByCode(StubServer.Request request) throws IOException {
        JsonObject newer = newerVersion(request);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", "ok");
        if (newer != null) {
            JsonObject data = new JsonObject();
            data.add("information", newer);
            answer.add("data", data);
        } else {
            answer.add("data", JsonNull.INSTANCE);
        }
        return StubServer.Response.json(answer.toString());
    }
}
