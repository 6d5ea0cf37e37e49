/*
 * Queues third-party tracking requests as small text files in an app-private directory and later
 * sends them over HTTP on the session's executor. trackAll chooses the URL list.
 * sendTrackingRequests expands macros and writes one file per GET URL or POST payload.
 * flushPending lists the files and sends each with retries, deleting a file on success or after
 * the last failed attempt. Writing, listing and claiming files all synchronize on the context's
 * lock, and the context's pending map keeps two send tasks from working on one file at once.
 */
package com.elderix.sdk.triggerresponse;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.provider.MacroValues;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.RedirectingHttpClient;
import com.elderix.sdk.util.StringUtils2;
import com.elderix.sdk.util.TextFileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingUtils {

    /**
     * Compiled on the first replaceMacros call and reused after that.
     */
    private static Pattern macroPattern = null;

    /**
     * Handles one tracking event. It honours the CAN_TRACKING opt-out, lets a TRACKING_URLS array
     * from the params replace the given URLs, and writes the requests to disk. It then starts a
     * flush so they go out right away when the network allows. The context must carry params,
     * because they are read without a null check.
     */
    public static void trackAll(final TriggerContext triggerCtx,
                                String[] urls, JSONArray payloads) {
        JsonParams params = triggerCtx.getParams();

        // Keys are looked up in upper case. A CAN_TRACKING value of exactly "0" drops the whole
        // event, payloads included.
        if (params.has("can_tracking".toUpperCase()) &&
                params.getString("can_tracking".toUpperCase()).equals("0"))
            return;

        // An entry that cannot be read as a string stays null in this array.
        String[] trackingUrls = null;
        if (params.has("tracking_urls".toUpperCase())) {
            JSONArray urlArray = params.getJsonArray("tracking_urls".toUpperCase());
            if (urlArray != null && urlArray.length() > 0) {
                trackingUrls = new String[urlArray.length()];
                for (int i = 0; i < urlArray.length(); i++) {
                    try {
                        trackingUrls[i] = urlArray.getString(i);
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }
            }
        }

        // The params' list wins only when it has at least one entry. A missing or empty
        // TRACKING_URLS falls back to the caller's urls.
        sendTrackingRequests(triggerCtx, trackingUrls != null && trackingUrls.length != 0 ? trackingUrls : urls, payloads);

        // This flush also resends files left over from earlier events, because flushPending picks
        // up every file with the tracking prefix.
        flushPending(triggerCtx);
    }

    /**
     * Replaces each %%NAME%% or __NAME__ token in src. A value from trackingParams is used first,
     * then one from the macro source, and an unknown token is kept but URL-encoded. Opening and
     * closing delimiters need not match, so %%NAME__ is also a token.
     */
    public static String replaceMacros(String src, MacroValues source, JsonParams trackingParams) {
        if (macroPattern == null) {
            macroPattern = Pattern.compile("(%%|__)[A-Z0-9_]+(%%|__)");
        }
        Matcher m = macroPattern.matcher(src);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String group = m.group();
            // Strips the two-character delimiter from each side, so "__CLICK_ID__" gives the key
            // "CLICK_ID". Because the name class includes underscores, "__A__B__" is a single
            // match with the key "A__B".
            String key = group.substring(2, group.length() - 2);

            if (trackingParams != null && trackingParams.has(key)) {
                // Params win over the macro source. The value is inserted as literal text.
                m.appendReplacement(sb, Matcher.quoteReplacement(trackingParams.getString(key)));
            }
            else if (source.containsMacro(key)) {
                m.appendReplacement(sb, Matcher.quoteReplacement(source.getMacro(key)));
            } else {
                // Encoding turns "%%FOO%%" into "%25%25FOO%25%25", while "__FOO__" is unchanged
                // because URLEncoder leaves underscores as they are. The encoded text contains no
                // $ or \, so appendReplacement can take it without quoting.
                String replacement = m.group();
                try {
                    replacement = URLEncoder.encode(replacement, "utf-8");
                } catch (Exception e) {
                    Logger.logException(e);
                }
                m.appendReplacement(sb, replacement);
            }
        }
        m.appendTail(sb);

        return sb.toString();
    }

    /**
     * Only writes tracking files and sends nothing; a null context does nothing. Calls are
     * serialized both by the class monitor and by the context lock. listPendingFiles takes the
     * same lock, so a listing never runs in the middle of a batch of writes.
     */
    public static synchronized void sendTrackingRequests(TriggerContext triggerCtx,
                                                         String[] urls, JSONArray payloads) {

        if (triggerCtx != null) {
            synchronized (triggerCtx.getLock()) {
                String url;

                if (urls != null) {
                    for (int i = 0; i < urls.length; i++) {
                        // Each non-empty URL is macro-expanded against the context's macro source
                        // and params, then stored as GET, a tab and the URL.
                        url = urls[i];

                        if (StringUtils2.isEmpty(url))
                            continue;

                        // tracking files will be automatically deleted if tracking is successful.
                        writeTrackingFile(triggerCtx, "GET\t" + replaceMacros(url, triggerCtx.getMacroSource(), triggerCtx.getParams()));
                    }
                }

                if (payloads != null) {
                    try {
                        // Expands macros in every string of the payload array, including nested
                        // objects and arrays, and changes the caller's JSONArray in place. A
                        // JSONException here skips all payloads.
                        replaceMacrosInArray(triggerCtx, payloads);

                        // Each entry needs a "url" string and a "payload" object. A bad entry is
                        // logged and skipped without stopping the rest.
                        for (int i = 0; i < payloads.length(); i++) {
                            try {
                                JSONObject obj = payloads.getJSONObject(i);
                                url = obj.getString("url");
                                if (StringUtils2.isEmpty(url))
                                    continue;

                                JSONObject body = obj.getJSONObject("payload");

                                // Stored as method, URL and JSON body separated by tabs, the same
                                // order in which the send task splits them apart.
                                writeTrackingFile(triggerCtx, "POST\t" + url
                                            + "\t" + body.toString());
                            } catch (Throwable e) {
                                Logger.logException(e);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Walks every key and replaces macros in string values, recursing into nested objects and
     * arrays while leaving numbers, booleans and nulls alone. Together with replaceMacrosInArray
     * it covers any nesting depth.
     */
    private static void replaceMacrosInObject(TriggerContext triggerCtx, JSONObject obj)
            throws JSONException {
        Iterator i = obj.keys();
        while (i.hasNext()) {
            String name = (String)i.next();

            if (obj.get(name) instanceof String) {
                obj.put(name, replaceMacros(obj.getString(name), triggerCtx.getMacroSource(), triggerCtx.getParams()));
            }
            else if (obj.get(name) instanceof JSONObject) {
                replaceMacrosInObject(triggerCtx, obj.getJSONObject(name));
            }
            else if (obj.get(name) instanceof JSONArray) {
                replaceMacrosInArray(triggerCtx, obj.getJSONArray(name));
            }
        }
    }

    /**
     * Array counterpart of replaceMacrosInObject; expanded strings are written back at the same
     * index.
     */
    private static void replaceMacrosInArray(TriggerContext triggerCtx, JSONArray obj)
            throws JSONException {
        for (int i = 0; i < obj.length(); i++) {
            if (obj.get(i) instanceof String) {
                obj.put(i, replaceMacros(obj.getString(i), triggerCtx.getMacroSource(), triggerCtx.getParams()));
            }
            else if (obj.get(i) instanceof JSONObject) {
                replaceMacrosInObject(triggerCtx, obj.getJSONObject(i));
            }
            else if (obj.get(i) instanceof JSONArray) {
                replaceMacrosInArray(triggerCtx, obj.getJSONArray(i));
            }
        }
    }

    /**
     * Writes one request to its own file in the tracking directory.
     */
    private static void writeTrackingFile(TriggerContext triggerCtx, final String content) {
        // The file name is the prefix, the current millis, an underscore and a random number from
        // 0 to 99, for example "t_" + millis + "_42". Sorting these names puts older files first
        // as long as the millis value keeps the same digit count.
        final String uid = triggerCtx.getFilePrefix() + System.currentTimeMillis() + "_" + new Random().nextInt(100);

        TextFileUtils.overwriteText(triggerCtx.getTrackingDir().getAbsolutePath() + "/" + uid, content);

        // In develop builds only, checks that the file now exists and logs a warning if it does
        // not.
        if (SdkConfig.developBuild) {
            File file = new File(triggerCtx.getTrackingDir().getAbsolutePath() + "/" + uid);
            if (!file.exists() || !file.isFile()) {
                Logger.warn("third-party tracking write error ! [%s] [%s]", uid, content);
            }
        }
    }

    /**
     * Sends queued tracking files in the background, and does nothing when the context is null or
     * the network check fails. The client is built once here with the session's extra headers and
     * shared by every per-file task.
     */
    public static void flushPending(final TriggerContext triggerCtx) {

        if (triggerCtx == null || !triggerCtx.isNetworkAvailable())
            return;

        final RedirectingHttpClient client =
                new RedirectingHttpClient(SdkConfig.developBuild,
                        triggerCtx.getHeaders());

        // Set of file paths currently being sent; entries are added and removed only while holding
        // the lock.
        final ConcurrentHashMap<String, Boolean> map = triggerCtx.getPendingMap();
        final Object lock = triggerCtx.getLock();

        triggerCtx.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The outer task only lists files, oldest name first, and gives each file its
                    // own task. Files can therefore be sent concurrently if the executor runs
                    // several threads.
                    List<File> files = listPendingFiles(triggerCtx.getTrackingDir(), lock, triggerCtx.getFilePrefix());
                    if (files != null) {
                        for (final File file : files) {
                            triggerCtx.getExecutor().submit(new Runnable() {
                                @Override
                                public void run() {
                                    // Claims the file under the lock and skips it if its path is
                                    // already in the map or the file is gone. This keeps repeated
                                    // flushes from sending one file twice at the same time.
                                    synchronized (lock) {
                                        try {
                                            // skip files already being sent or already removed
                                            if (map.containsKey(file.getAbsolutePath()) || !file.exists()) {
                                                return;
                                            } else {
                                                map.put(file.getAbsolutePath(), true);
                                            }
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }
                                    }

                                    try {
                                        // Reads the whole file and splits it on tabs, so method,
                                        // URL and body give three fields. A file with no tab is
                                        // taken as a bare URL and sent with GET.
                                        String[] content = TextFileUtils.readJoinedLines(file.getAbsolutePath(), "", "UTF-8").split("\t");
                                        JSONObject payload = null;
                                        String url;
                                        String method = "GET";

                                        if (content.length > 1) {
                                            method = content[0];
                                            url = content[1];
                                            if (content.length > 2) {
                                                payload = new JSONObject(content[2]);
                                            }
                                        } else {
                                            url = content[0];
                                        }

                                        // The context's retry delay is used as the client's read
                                        // timeout, not as the pause between attempts.
                                        client.setReadTimeout(triggerCtx.getRetryDelay());

                                        // Makes getRetryCount attempts. With a count of 3, i takes
                                        // 2, 1 and 0: the loop sleeps after the failures at 2 and
                                        // 1 and deletes the file after the failure at 0. A count
                                        // of 0 or less makes no attempt and leaves the file for a
                                        // later flush.
                                        for (int i = triggerCtx.getRetryCount(); --i >= 0; ) {
                                            // Losing the network stops the attempts but keeps the
                                            // file, so the next flush retries it from the start.
                                            if (!triggerCtx.isNetworkAvailable()) {
                                                return;
                                            }

                                            if (sendRequest(method, client, url, payload)) {
                                                // sending success
                                                file.delete();
                                                break;
                                            } else {
                                                // sending failure, let's keep the file and try again.
                                                // but if all fails, we give up immediately.
                                                if (i == 0) {
                                                    // The last attempt failed, so the request is
                                                    // dropped. continue skips the sleep, since the loop
                                                    // ends here.
                                                    file.delete();
                                                    continue;
                                                }
                                            }

                                            // fall asleep for a while and try again later.
                                            try {
                                                // Fixed five-second pause between failed attempts,
                                                // independent of the retry delay.
                                                Thread.sleep(5000);
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    } finally {
                                        synchronized (lock) {
                                            // Always releases the claim, including after early
                                            // returns, so a kept file can be picked up by a later
                                            // flush.
                                            map.remove(file.getAbsolutePath());
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Dispatches on the stored method; any method other than GET or POST counts as a failed send.
     */
    static boolean sendRequest(String method, RedirectingHttpClient client,
                               String url, JSONObject payload) {
        boolean isSent = false;

        if (method.equals("GET")) {
            isSent = client.pingUrl(url, 0);
        } else if (method.equals("POST")) {
            isSent = client.sendWithRetries(url, payload, null, 0);
        }

        return isSent;
    }

    /**
     * Returns the files in trackingDir whose names start with filePrefix, sorted by name, or null
     * if the directory cannot be listed.
     */
    private static List<File> listPendingFiles(File trackingDir, Object lock, final String filePrefix) {
        List<File> files = null;
        // Holding the same lock as sendTrackingRequests means a batch of writes is seen either
        // whole or not at all.
        synchronized (lock) {
            File[] fileArray = trackingDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(filePrefix);
                }
            });

            if (fileArray != null) {
                files = Arrays.asList(fileArray);
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
            }
        }

        return files;
    }
}
