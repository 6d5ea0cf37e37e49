/*
 * Sends JSON bodies by POST and reachability checks by GET over HttpURLConnection, following 301,
 * 302 and 303 responses by hand for at most ten hops. Each Location header is escaped, resolved
 * against the requested URL when relative, and path-normalized before the next request.
 * sendWithRetries wraps the POST in a retry loop whose growing delay lives in the instance and
 * carries over between calls. Requests add Accept and Content-Type entries to the instance header
 * map, where they stay; the escape table and pattern are static and built on first use.
 */
package com.elderix.sdk.util;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

// Recursive http client without DefaultHttpClient
public class RedirectingHttpClient {
    /**
     * sendWithRetries calls the two-argument form with 200 and "{}" on success, and the
     * three-argument form with -1, an empty body and a null error on failure.
     */
    public static interface ResponseCallback {
        public void onResult(int statusCode, String responseBody, Throwable e);
        public void onResult(int statusCode, String responseBody);
    }

    private boolean debug = false;
    /**
     * Milliseconds; the connect timeout is fixed at 5000 in openConnection.
     */
    private int readTimeout = 10000;
    /**
     * Milliseconds to wait after a failed POST. It grows by 5000 per failure up to 180000,
     * survives across sendWithRetries calls and returns to 5000 only after a success.
     */
    private long retryDelay = 5000;

    private Map<String, String> headers = null;
    private static Set<String> reservedEscapes = null;
    private static Pattern unsafeCharPattern = null;

    public RedirectingHttpClient(boolean debug, Map<String, String> headers) {
        this.debug = debug;
        // Caller entries are copied into a fresh HashMap, so later additions here do not reach the
        // caller's map; a null map adds nothing.
        this.headers = new HashMap<String, String>();
        addHeaders(headers);
    }

    public RedirectingHttpClient(boolean debug, int timeout) {
        this(debug, null);
        setReadTimeout(timeout);
    }

    public void addHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }
    
    /**
     * A URL already holding any listed escape sequence is treated as escaped and only has spaces
     * replaced; otherwise each character the pattern matches is encoded as UTF-8. For example, "a
     * b{c}" holds no listed sequence, so the braces become %7B and %7D and the final step gives
     * "a%20b%7Bc%7D". Null or empty input is returned as is.
     */
    private static String escapeUrl(String url) throws UnsupportedEncodingException {
        if (url == null || url.length() == 0) return url;

        if (reservedEscapes == null) {
            reservedEscapes = new HashSet<String>();
            reservedEscapes.add("%20");
            reservedEscapes.add("%22");
            reservedEscapes.add("%3C");
            reservedEscapes.add("%3E");
            reservedEscapes.add("%25");
            reservedEscapes.add("%7B");
            reservedEscapes.add("%7D");
            reservedEscapes.add("%7C");
            reservedEscapes.add("%5C");
            reservedEscapes.add("%51");
            reservedEscapes.add("%7E");
            reservedEscapes.add("%5B");
            reservedEscapes.add("%5D");
            reservedEscapes.add("%60");
        }

        boolean containReserved = false;
        Iterator<String> it = reservedEscapes.iterator();
        while(!containReserved && it.hasNext()) {
            containReserved = url.contains(it.next());
        }

        StringBuffer sb = new StringBuffer();
        if (!containReserved) {
            if (unsafeCharPattern == null) {
                // Characters that get percent-encoded when the URL is not already escaped
                unsafeCharPattern = Pattern.compile(
                        "\\[|\\]|\\{|\\}|\\||\\<|\\>|\\\\|\\^|\\~|\\`|\\%|\\\"");   
            }
            Matcher urlMatcher = unsafeCharPattern.matcher(url);
            while (urlMatcher.find()) {
                urlMatcher.appendReplacement(sb, URLEncoder.encode(urlMatcher.group(), "UTF-8"));
            }
            urlMatcher.appendTail(sb);
        } else {
            sb.append(url);
        }

        return sb.toString().replaceAll(" ", "%20");
    }

    public static String getRedirectLocation(HttpURLConnection conn, String url) {
        String redirectLocation = null;
        try {
            redirectLocation = conn.getHeaderField("Location");

            // Appropriate encoding for the URI spec
            URI uriRedirectLocation = new URI(escapeUrl(redirectLocation));
            if (!uriRedirectLocation.isAbsolute()) {
                // resolve a relative Location against the requested URL
                URI uriOriginalUrl = new URI(escapeUrl(url));
                URI uriResolvedLocation = resolveUri(
                        copyUri(uriOriginalUrl, true),
                        uriRedirectLocation);
                redirectLocation = uriResolvedLocation.toString();
            }
        } catch(Exception e) {
            redirectLocation = null;
        }

        return redirectLocation;
    }

    public boolean pingUrl(String url, int redirectCount) {
        boolean result = false;

        // Counting from 0, at most ten requests run along one redirect chain; the call at count 10
        // returns false without connecting.
        if (redirectCount >= 10) return result;

        HttpURLConnection conn = null;
        try {
            conn = openConnection(url, "GET");
            // The Accept entry is written into the instance map, so every later request from this
            // client sends it too.
            headers.put("Accept", "*/*");
            applyHeaders(headers, conn);

            conn.connect();
            int responseCode = conn.getResponseCode();
            if (isRedirect(responseCode)) {
                String location = getRedirectLocation(conn, url);
                if (location != null) {
                    result = pingUrl(location, redirectCount + 1);
                } else {
                    result = true;
                }
            } else if (isSuccess(responseCode)) {
                result = true;
            } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                // a 400 response also counts as delivered
                result = true;
            }
        } catch (Throwable e) {
            // Any failure, including a timeout, leaves the result false.
            Logger.logException(e);
        } finally {
            closeQuietly((BufferedReader) null, conn);
        }

        return result;
    }

    /**
     * Makes up to retryCount + 1 attempts and sleeps after every failure, including the last,
     * blocking the calling thread. With retryCount 2 and a fresh client, three failures wait 5, 10
     * and 15 seconds and leave retryDelay at 20000 for the next call. A negative count makes no
     * attempt and reports failure.
     */
    public boolean sendWithRetries(String posturl, JSONObject json, ResponseCallback callback, int retryCount) {
        boolean isSuccess = false;
        while (true) {
            if (retryCount < 0) {
                break;
            }
            isSuccess = postJson(posturl, json, 0);
            if (!isSuccess) {
                retryCount--;
                try {
                    Thread.sleep(retryDelay);
                } catch (Exception e1) {
                    if (debug) {
                        Logger.logException(e1);
                    }
                }
                retryDelay += 5000;
                // Caps the wait at 180000 ms, three minutes.
                if (retryDelay > 1000 * 30 * 6) {
                    retryDelay = 1000 * 30 * 6;
                }
            } else {
                break;
            }
        }
        if (isSuccess) {
            retryDelay = 5000;
        }
        if (callback != null) {
            if (isSuccess) {
                callback.onResult(HttpURLConnection.HTTP_OK, "{}");
            } else {
                callback.onResult(-1, "", null);
            }
        }
        return isSuccess;
    }

    /**
     * The same body is posted again to each redirect target, for any of the three redirect codes,
     * and only the status code is read. Any exception is swallowed and yields false; the count
     * check sits inside try, so the finally block still runs.
     */
    private boolean postJson(String url, JSONObject json, int redirectCount) {
        boolean result = false;

        HttpURLConnection conn = null;
        try {
            if (debug) {
                Logger.warn("URL[%s] redirectCount[%d]", url, redirectCount);
            }

            if (redirectCount >= 10) return result;

            conn = openConnection(url, "POST");
            headers.put("Accept", "*/*");
            headers.put("Content-Type", "application/json");
            // doOutput must be set before the body is written, since HttpURLConnection refuses an
            // output stream otherwise.
            enableInputOutput(conn);
            applyHeaders(headers, conn);
            writeBody(conn, json);

            int responseCode = conn.getResponseCode();
            if (isRedirect(responseCode)) {
                String location = getRedirectLocation(conn, url);
                if (location != null) {
                    result = postJson(location, json, redirectCount + 1);
                } else {
                    result = true;
                }
            } else if (isSuccess(responseCode)) {
                result = true;
            }
        } catch (Throwable e) {}
        finally {
            closeQuietly((BufferedReader) null, conn);
        }
        return result;
    }

    private void enableInputOutput(HttpURLConnection conn) {
        conn.setDoOutput(true);
        conn.setDoInput(true);
    }

    private void writeBody(HttpURLConnection conn, JSONObject json) throws IOException {
        // Getting the output stream connects the request; the stream is closed before the status
        // is read.
        OutputStream os = conn.getOutputStream();
        os.write(json.toString().getBytes("UTF-8"));
        os.flush();
        os.close();
    }

    private HttpURLConnection openConnection(String urlStr, String method) throws IOException {
        // The connection is wrapped by Firebase Performance Monitoring and cast to
        // HttpURLConnection, so the URL is expected to be http or https.
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urlStr).openConnection());
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(this.readTimeout);
        conn.setRequestMethod(method);
        // Redirects come back as 3xx codes, so this class follows them under its own hop limit.
        conn.setInstanceFollowRedirects(false);
        return conn;
    }

    /**
     * Callers here pass a null reader; errors from closing are ignored and the connection is
     * disconnected afterwards.
     */
    private void closeQuietly(BufferedReader br, HttpURLConnection conn) {
        try {
            if (br != null)
                br.close();
        } catch (Throwable t){

        }
        disconnect(conn);
    }

    private void disconnect(HttpURLConnection conn) {
        try {
            if (conn != null)
                conn.disconnect();
        } catch (Throwable t){

        }
    }

    private boolean isRedirect(int responseCode) {
        // Only 301, 302 and 303 count; 307, 308 and other codes are neither redirects nor
        // successes here.
        return responseCode != HttpURLConnection.HTTP_OK &&
                (responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                        responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                        responseCode == HttpURLConnection.HTTP_SEE_OTHER);
    }

    private boolean isSuccess(int responseCode) {
        return HttpURLConnection.HTTP_OK <= responseCode &&
                responseCode < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    private static URI resolveUri(URI base, URI reference) {

        if (base == null) {
            throw new IllegalArgumentException("Base URI may nor be null");
        }
        if (reference == null) {
            throw new IllegalArgumentException("Reference URI may nor be null");
        }
        String s = reference.toString();
        if (s.startsWith("?")) {
            return resolveReferenceStartingWithQueryString(base, reference);
        }
        // An empty reference is resolved as "#" and the fragment then cut off, so the result is
        // the base itself, normalized.
        boolean emptyReference = s.length() == 0;
        if (emptyReference) {
            reference = URI.create("#");
        }
        URI result = base.resolve(reference);
        if (emptyReference) {
            String resolvedString = result.toString();
            result = URI.create(resolvedString.substring(0,
                    resolvedString.indexOf('#')));
        }
        return normalizePath(result);

    }


    private static URI resolveReferenceStartingWithQueryString(URI base,
                                                               URI reference) {
        String baseUri = base.toString();
        if (baseUri.indexOf('?') > -1) {
            baseUri = baseUri.substring(0, baseUri.indexOf('?'));
        }

        return URI.create(baseUri + reference.toString());
    }


    /**
     * Only paths containing "/." are rebuilt. "/a/./b/../c" splits into "", "a", ".", "b", "..",
     * "c" and leaves a, c on the stack, giving "/a/c". A ".." with nothing to pop is dropped, and
     * a trailing slash is not kept. A rebuild that fails URI parsing becomes an
     * IllegalArgumentException.
     */
    private static URI normalizePath(URI uri) {
        String path = uri.getPath();
        if (path == null || path.indexOf("/.") == -1) {
            return uri;
        }

        String[] inputSegments = path.split("/");
        Stack<String> outputSegments = new Stack<String>();
        for (int i = 0; i < inputSegments.length; i++) {
            if ((inputSegments[i].length() == 0)
                    || (".".equals(inputSegments[i]))) {
                // skip empty and current-directory segments
            } else if ("..".equals(inputSegments[i])) {
                if (!outputSegments.isEmpty()) {
                    outputSegments.pop();
                }
            } else {
                outputSegments.push(inputSegments[i]);
            }
        }

        StringBuilder outputBuffer = new StringBuilder();
        for (String outputSegment : outputSegments) {
            outputBuffer.append('/').append(outputSegment);
        }

        try {
            return new URI(uri.getScheme(), uri.getAuthority(),
                    outputBuffer.toString(), uri.getQuery(), uri.getFragment());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }

    }

    /**
     * Rebuilds the URI from scheme, host, port, raw path and raw query. User info is not copied, a
     * port of -1 is omitted, and a missing or relative path gets a leading slash.
     */
    private static URI copyUri(URI base, boolean removeFragment) throws URISyntaxException {
        if (base == null) {
            throw new IllegalArgumentException("URI may nor be null");
        }

        String scheme = base.getScheme();
        String host = base.getHost();
        int port = base.getPort();
        String path = base.getRawPath();
        String query = base.getRawQuery();
        String fragment = removeFragment? null : base.getRawFragment();

        StringBuilder buf = new StringBuilder();
        if (host != null) {
            if (scheme != null) {
                buf.append(scheme).append("://");
            }
            buf.append(host);
            if (port > 0) {
                buf.append(':').append(port);
            }
        }
        if (path == null || !path.startsWith("/")) {
            buf.append('/');
        }
        if (path != null) {
            buf.append(path);
        }
        if (query != null) {
            buf.append('?').append(query);
        }
        if (fragment != null) {
            buf.append('#').append(fragment);
        }

        return new URI(buf.toString());
    }
    
    /**
     * setRequestProperty replaces any earlier value for a key; a null map or connection does
     * nothing.
     */
    public static void applyHeaders(Map<String, String> headers, HttpURLConnection conn) {
        if (headers != null && conn != null) {
            for (Map.Entry<String, String> entry: headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }
}
