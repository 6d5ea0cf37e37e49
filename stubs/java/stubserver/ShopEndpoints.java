/*
 * Stand-in server (not the product's shop server): the resource shop's endpoints, answered from the
 * resources, banners, images and package folders in stubs/data/shop. IShopService and
 * ShopResourceServer / MakeUpShopResourceServer call the shop hosts; images and packages are fetched
 * from the static file host, and each package is zipped from its folder when it is asked for.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ShopEndpoints {

    private static final String[] SHOP_HOSTS = {"app.shop-service.example", "beta.shop-service.example"};
    private static final String FILE_HOST = "static-files.example";

    private ShopEndpoints() {
    }

    static void register() {
        for (String host : SHOP_HOSTS) {
            StubServer.route(host, "/shop/list", ShopEndpoints::list);
            StubServer.route(host, "/shop/shopOne", ShopEndpoints::detail);
            StubServer.route(host, "/shop/maps", ShopEndpoints::thumbMap);
            StubServer.route(host, "/shop/newFlag", request -> newFlag(0));
            StubServer.route(host, "/shop/editorNewFlag", request -> newFlag(7));
            StubServer.route(host, "/activityApi/listActivityBanner", ShopEndpoints::banners);
        }
        StubServer.route(FILE_HOST, "/shop/img/", ShopEndpoints::image);
        StubServer.route(FILE_HOST, "/package/", ShopEndpoints::shopPackage);
    }

    private static JsonArray resources() throws IOException {
        return new JsonParser().parse(new String(StubServer.readData("shop/resources.json"), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static int intParam(StubServer.Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject answer(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject find(int id) throws IOException {
        for (JsonElement element : resources()) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** One page of a category; tipType=1 asks for the recommended ones only. The list leaves out the stickers. */
    private static StubServer.Response list(StubServer.Request request) throws IOException {
        int category = intParam(request, "ct", -1);
        int page = Math.max(intParam(request, "page", 1), 1);
        int pageCount = Math.max(intParam(request, "pageCount", 20), 1);
        boolean recommendedOnly = intParam(request, "tipType", 0) == 1;
        JsonArray matching = new JsonArray();
        for (JsonElement element : resources()) {
            JsonObject resource = element.getAsJsonObject();
            if (resource.get("category").getAsInt() == category
                    && (!recommendedOnly || resource.get("isRecommended").getAsInt() == 1)) {
                JsonObject item = resource.deepCopy();
                item.remove("stickerThumbList");
                matching.add(item);
            }
        }
        JsonArray shoplist = new JsonArray();
        for (int i = (page - 1) * pageCount; i < Math.min(matching.size(), page * pageCount); i++) {
            shoplist.add(matching.get(i));
        }
        JsonObject answer = answer(200, "success");
        answer.addProperty("page", page);
        answer.addProperty("total", matching.size());
        answer.add("shoplist", shoplist);
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response detail(StubServer.Request request) throws IOException {
        JsonObject resource = find(intParam(request, "id", -1));
        if (resource == null) {
            return StubServer.Response.json(answer(404, "no such resource").toString());
        }
        JsonObject answer = answer(200, "success");
        answer.add("data", resource);
        return StubServer.Response.json(answer.toString());
    }

    /** The stickers of a sticker package, in the older answer form (rc 0 is success). */
    private static StubServer.Response thumbMap(StubServer.Request request) throws IOException {
        JsonObject resource = find(intParam(request, "id", -1));
        JsonObject answer = new JsonObject();
        if (resource == null || !resource.has("stickerThumbList")) {
            answer.addProperty("rc", 1);
            answer.addProperty("message", "no such sticker package");
        } else {
            answer.addProperty("rc", 0);
            answer.addProperty("message", "success");
            answer.add("thumb", resource.get("stickerThumbList"));
        }
        return StubServer.Response.json(answer.toString());
    }

    /** The newest resource (highest id), of one category or, for 0, of all. */
    private static StubServer.Response newFlag(int category) throws IOException {
        int newest = -1;
        for (JsonElement element : resources()) {
            JsonObject resource = element.getAsJsonObject();
            if (category == 0 || resource.get("category").getAsInt() == category) {
                newest = Math.max(newest, resource.get("id").getAsInt());
            }
        }
        JsonObject answer = answer(200, "success");
        JsonObject data = new JsonObject();
        data.addProperty("id", newest);
        answer.add("data", data);
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response banners(StubServer.Request request) throws IOException {
        JsonObject answer = answer(200, "success");
        answer.add("data", new JsonParser().parse(new String(StubServer.readData("shop/banners.json"), StandardCharsets.UTF_8)));
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response image(StubServer.Request request) throws IOException {
        File file = StubServer.dataFile("shop/img/" + new File(request.path).getName());
        if (!file.isFile()) {
            return StubServer.Response.status(404);
        }
        return StubServer.Response.bytes(Files.readAllBytes(file.toPath()), "image/png");
    }

    /** /package/NAME.zip: the folder shop/package/NAME zipped, under its own top folder NAME/. */
    private static StubServer.Response shopPackage(StubServer.Request request) throws IOException {
        String name = new File(request.path).getName();
        if (!name.endsWith(".zip")) {
            return StubServer.Response.status(404);
        }
        File folder = StubServer.dataFile("shop/package/" + name.substring(0, name.length() - 4));
        if (!folder.isDirectory()) {
            return StubServer.Response.status(404);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, folder.getName() + "/");
        }
        return StubServer.Response.bytes(bytes.toByteArray(), "application/zip");
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        zip.putNextEntry(new ZipEntry(prefix));
        zip.closeEntry();
        File[] children = folder.listFiles();
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }
}
