/*
 * Stand-in server (not the product's ad servers): the torrobex SDK's config servers, answered from
 * stubs/data/adsdk/config.json over https (the SDK's hosts are https URLs). geoinfo.global.example
 * gives the device's geo info, global-prod-cdn.example the ad serving config (/1/), the placement
 * hierarchy and tag setting that config names (/1/placements, /1/tags), the ad source (/1/adsource/,
 * its ad network), the network's mediation script (/1/script/), the ad list the script fetches
 * (/1/adlist/) and the ads' media files (/1/media/, from stubs/data/adsdk).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class AdsdkEndpoints {

    private static final String GEO_HOST = "geoinfo.global.example";
    private static final String CONFIG_HOST = "global-prod-cdn.example";

    private AdsdkEndpoints() {
    }

    static void register() {
        StubServer.route(GEO_HOST, "/api/1/geoinfo", request -> answer("geoinfo"));
        StubServer.route(CONFIG_HOST, "/1/", request -> request.path.equals("/1/") ? answer("serving")
                : StubServer.Response.status(404));
        StubServer.route(CONFIG_HOST, "/1/placements", request -> answer("placements"));
        StubServer.route(CONFIG_HOST, "/1/tags", request -> answer("tags"));
        StubServer.route(CONFIG_HOST, "/1/adsource/", request -> answer("adsource"));
        StubServer.route(CONFIG_HOST, "/1/script/", request -> answer("script"));
        StubServer.route(CONFIG_HOST, "/1/adlist/", request -> answer("adlist"));
        StubServer.route(CONFIG_HOST, "/1/media/", request -> StubServer.Response.bytes(
                StubServer.readData("adsdk" + request.path.substring(request.path.lastIndexOf('/'))), "image/png"));
    }

    private static StubServer.Response answer(String part) throws IOException {
        JsonObject data = new JsonParser().parse(new String(StubServer.readData("adsdk/config.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        return StubServer.Response.json(data.get(part).toString());
    }
}
