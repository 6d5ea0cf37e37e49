/*
 * Stand-in server (not the product's ad servers): the ad layer's config and switch endpoints and the
 * elvivia video ad server, answered from stubs/data/ads. ads.example and config.example give the slot
 * config (ADApiService, RetrofitAdConfigs) and the channel switches; video.adserver.example gives a
 * placement's parent answer, its VAST document and takes its ad unit pings; cdn.video.example serves
 * the ads' pictures.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AdsEndpoints {

    private static final String[] CONFIG_HOSTS = {"ads.example", "config.example"};
    private static final String VIDEO_HOST = "video.adserver.example";
    private static final String MEDIA_HOST = "cdn.video.example";

    /** Ad unit pings per placement, as the video ad server counts them. */
    static final Map<String, Integer> AD_UNIT_PINGS = new ConcurrentHashMap<>();

    private AdsEndpoints() {
    }

    static void register() {
        for (String host : CONFIG_HOSTS) {
            StubServer.route(host, "/adSlot/listAdSlotApiCode", request -> answer(data().get("apiCode")));
            StubServer.route(host, "/adSlot/v1.7/listAdSlot", request -> answer(data().get("slots")));
            StubServer.route(host, "/adSlot/listSlotChannel", request -> answer(data().get("switches")));
        }
        StubServer.route(VIDEO_HOST, "/image", AdsEndpoints::parentPlacement);
        StubServer.route(VIDEO_HOST, "/vast/", AdsEndpoints::vast);
        StubServer.route(VIDEO_HOST, "/adunit/", AdsEndpoints::adUnit);
        StubServer.route(MEDIA_HOST, "/", AdsEndpoints::media);
    }

    private static JsonObject data() throws IOException {
        return new JsonParser().parse(new String(StubServer.readData("ads/ads.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static StubServer.Response answer(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", "ok");
        answer.add("data", data);
        return StubServer.Response.json(answer.toString());
    }

    /** requestParams carries the SDK's placement request; an unknown placement has no ads. */
    private static StubServer.Response parentPlacement(StubServer.Request request) throws IOException {
        String placementId = null;
        try {
            placementId = new JsonParser().parse(request.param("requestParams")).getAsJsonObject()
                    .get("placementId").getAsString();
        } catch (RuntimeException e) {
            return StubServer.Response.status(400);
        }
        JsonObject placements = data().getAsJsonObject("placements");
        JsonObject answer = new JsonObject();
        answer.addProperty("success", placements.has(placementId));
        if (placements.has(placementId)) {
            answer.add("data", placements.get(placementId));
        }
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response vast(StubServer.Request request) throws IOException {
        String name = new File(request.path).getName();
        File file = StubServer.dataFile("ads/vast/" + name);
        if (!file.isFile()) {
            return StubServer.Response.status(404);
        }
        return StubServer.Response.bytes(StubServer.readData("ads/vast/" + name), "application/xml; charset=utf-8");
    }

    private static StubServer.Response adUnit(StubServer.Request request) {
        String placement = new File(request.path).getName();
        AD_UNIT_PINGS.merge(placement, 1, Integer::sum);
        return StubServer.Response.json("{}");
    }

    private static StubServer.Response media(StubServer.Request request) throws IOException {
        String name = new File(request.path).getName();
        if (!StubServer.dataFile("ads/media/" + name).isFile()) {
            return StubServer.Response.status(404);
        }
        return StubServer.Response.bytes(StubServer.readData("ads/media/" + name),
                name.endsWith(".png") ? "image/png" : "application/octet-stream");
    }
}
