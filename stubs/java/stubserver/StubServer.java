/*
 * Stand-in server (not the product's servers): one small HTTP server on this machine that answers the
 * hosts the app calls. stubs/hosts points those *.example names at 127.0.0.1 (-Djdk.net.hosts.file), so
 * the app's own URLs and Retrofit interfaces reach it unchanged on port 80, and their https URLs on 443 when
 * the JVM has the certificate of build/stubtls.sh as its key and trust store. Each part registers its
 * endpoints (host + path prefix) with route(); their state lives in memory and their data in stubs/data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One request as the handlers see it. */
    public static final class Request {
        public String method;
        public String host;
        public String path;
        /** query, url-encoded form and multipart text fields together */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** multipart file parts by field name */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String param(String name) {
            return params.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** What a handler answers. */
    public static final class Response {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];

        public static Response json(String json) {
            Response r = new Response();
            r.body = json.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response bytes(byte[] data, String contentType) {
            Response r = new Response();
            r.body = data;
            r.contentType = contentType;
            return r;
        }

        public static Response status(int status) {
            Response r = new Response();
            r.status = status;
            r.contentType = "text/plain";
            return r;
        }
    }

    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    private static final class Route {
        final String host;
        final String prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();
    private static HttpServer server;
    private static HttpsServer tlsServer;
    private static boolean started;

    private StubServer() {
    }

    /** Host "*" matches any host; the longest matching path prefix wins. */
    public static synchronized void route(String host, String pathPrefix, Handler handler) {
        ROUTES.add(new Route(host, pathPrefix, handler));
    }

    /** Starts the server once, with every part's endpoints. Port 80 unless -Dstubserver.port says. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Endpoints.registerAll();
        int port = Integer.getInteger("stubserver.port", 80);
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            System.err.println("stubserver: port " + port + " is taken, using the server already there");
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        if (System.getProperty("javax.net.ssl.keyStore") != null) {
            try {
                tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                SSLContext tls = SSLContext.getDefault();
                // The JDK's TLS sets up its key exchange groups once, with the security providers there
                // at the time; Robolectric puts Conscrypt first at each test's start, which cannot set
                // up all of them, so a server started before a test sets them up now.
                tls.createSSLEngine();
                tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
                tlsServer.createContext("/", StubServer::serve);
                tlsServer.setExecutor(server.getExecutor());
                tlsServer.start();
            } catch (Exception e) {
                System.err.println("stubserver: no https side: " + e);
            }
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (tlsServer != null) {
            tlsServer.stop(0);
            tlsServer = null;
        }
        started = false;
        ROUTES.clear();
    }

    /** A file under stubs/data (the working directory is the project root). */
    public static File dataFile(String relative) {
        File base = new File(System.getProperty("stubserver.data", "stubs/data"));
        return new File(base, relative);
    }

    public static byte[] readData(String relative) throws IOException {
        return Files.readAllBytes(dataFile(relative).toPath());
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = parse(exchange);
            Route best = null;
            synchronized (StubServer.class) {
                for (Route route : ROUTES) {
                    boolean hostMatches = route.host.equals("*") || route.host.equalsIgnoreCase(request.host);
                    if (hostMatches && request.path.startsWith(route.prefix)
                            && (best == null || route.prefix.length() > best.prefix.length())) {
                        best = route;
                    }
                }
            }
            response = best == null ? Response.status(404) : best.handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.status(500);
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        request.path = exchange.getRequestURI().getRawPath();
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            request.body = buffer.toByteArray();
        }
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(request.bodyText(), request.params);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(request, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
        return request;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Request request, String boundary) {
        byte[] body = request.body;
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, mark, 0);
        while (pos >= 0) {
            int headerStart = pos + mark.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                return;
            }
            int next = indexOf(body, mark, headerEnd);
            if (next < 0) {
                return;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                request.files.put(name, content);
            } else {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
