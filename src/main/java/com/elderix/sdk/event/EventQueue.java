/*
 * Persists events as separate lines in events.log and uploads them all in one JSON POST. Every
 * public method is synchronized on the queue, so an append can never interleave with upload's
 * read-then-delete. upload sends the body as {"events": [...], "info": {...}} and deletes the file
 * only on a 2xx response. Any other status, or an exception, keeps the file and returns true so
 * the caller can send again.
 */
package com.elderix.sdk.event;

import com.elderix.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The events waiting for upload, one JSON line each in a file of the event folder, so that they
 * outlive the run. An upload posts them with the SDK's extra info to the queue config's URL and
 * empties the file once the server took them.
 */
public class EventQueue {
    private final File file;
    private final JSONObject config;
    private Map<String, String> extraInfo;

    public EventQueue(File path, JSONObject config) {
        // The folder is created up front so the first append does not fail for a missing
        // directory. A null path makes the file relative to the working directory.
        if (path != null && !path.exists()) {
            path.mkdirs();
        }
        this.file = new File(path, "events.log");
        // A null config becomes empty, which means it has no "url" and upload never sends.
        this.config = config != null ? config : new JSONObject();
    }

    public synchronized void addEvent(String event) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            // Newlines become spaces so each event stays on exactly one line, which read() depends
            // on; for example "{\"a\":\n1}" is stored as "{\"a\": 1}".
            writer.write(event.replace('\n', ' '));
            writer.write('\n');
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            close(writer);
        }
    }

    public synchronized void setExtraInfo(Map<String, String> extraInfo) {
        // The map is kept by reference and copied into the body only at the next upload.
        this.extraInfo = extraInfo;
    }

    /**
     * Posts the queued events; true when they should be sent again later (the post failed), false
     * when there was nothing to send or the server took them.
     */
    public synchronized boolean upload() {
        // A null fallback makes url null when the key is absent, instead of an empty string.
        String url = config.optString("url", null);
        JSONArray events = read();
        // Both an empty queue and a missing URL return false, and the events stay in the file.
        if (events.length() == 0 || url == null) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("events", events);
            if (extraInfo != null) {
                body.put("info", new JSONObject(extraInfo));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // One "timeout" value, 15000 ms by default, serves as both the connect and the read
            // timeout.
            conn.setConnectTimeout(config.optInt("timeout", 15000));
            conn.setReadTimeout(config.optInt("timeout", 15000));
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Only a 2xx response clears the file; for example, 204 deletes it, while 301 or 500
            // keep every event and return true.
            if (code >= 200 && code < 300) {
                // addEvent cannot run between read() and this delete because both hold the queue's
                // lock, so no event unread by this upload is removed.
                file.delete();
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            return true;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private JSONArray read() {
        JSONArray events = new JSONArray();
        if (!file.exists()) {
            return events;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped.
                if (!line.isEmpty()) {
                    try {
                        events.put(new JSONObject(line));
                    } catch (Exception e) {
                        // A line that is not a JSON object is kept as a plain string in the array
                        // rather than dropped.
                        events.put(line);
                    }
                }
            }
        } catch (Exception e) {
            // On a read error the events read so far are still returned and sent.
            Logger.logException(e);
        } finally {
            close(reader);
        }
        return events;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
