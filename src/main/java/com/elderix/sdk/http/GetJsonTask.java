/*
 * Runs one GET request that expects a JSON object and reports the outcome to a JsonCallback. The
 * constructor fixes the URL and a private copy of the caller's headers. run() then opens an
 * instrumented connection, reads the body (gunzipping it when the server says gzip) and parses it.
 * Redirects are not followed, and a 3xx, non-200 or unparsable reply ends in onFailure.
 */
package com.elderix.sdk.http;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.playback.MultiMemberGZIPInputStream;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.RedirectingHttpClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class GetJsonTask implements Runnable {
  final String                url;
  final HttpClient.JsonCallback         callback;
  final Map<String, String>   headers;

  // ***************************************************
  // Common staff
  // ***************************************************

  public GetJsonTask(String host, String resource, HttpClient.JsonCallback callback, Map<String, String> headers) {
    // A null resource yields just the host, so host "h" with resource "/r" gives "h/r", and with
    // null gives "h".
    this.url = host + (resource != null ? resource : "");
    this.callback = callback;

    // Copying into a new map keeps the caller's map untouched by the Accept headers that run()
    // adds later.
    this.headers = new HashMap<String, String>();
    if(headers!=null)
      this.headers.putAll(headers);
  }

  // ***************************************************
  // Job
  // ***************************************************

  @Override
  public void run() {
    HttpURLConnection conn = null;
    InputStream is = null;
    BufferedReader in = null;
    StringBuilder text = new StringBuilder();
    JSONObject jsonResult = null;
    String result = null;
    int responseCode = -1;

    try {
      URL url = new URL(this.url);

      if(SdkConfig.developBuild)
        Logger.debug("HTTP_GET[%s]", this.url);

      // Redirects stay off, so a 3xx response ends as onFailure with that code.
      conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection()); // Send get request
      conn.setConnectTimeout(30 * 1000);
      conn.setReadTimeout(60 * 1000);
      conn.setRequestMethod("GET");
      conn.setInstanceFollowRedirects(false);
      this.headers.put("Accept", "application/json");
      this.headers.put("Accept-Encoding", "gzip");
      RedirectingHttpClient.applyHeaders(this.headers, conn);
      conn.connect();
      responseCode = conn.getResponseCode();

      if (responseCode == HttpURLConnection.HTTP_OK) { // Read response
        String contentEncodingHeader = conn.getContentEncoding();

        // Lower-casing before the substring test also matches "GZIP" or "x-gzip".
        if(contentEncodingHeader != null && contentEncodingHeader.toLowerCase().indexOf("gzip") != -1) {
          is = new MultiMemberGZIPInputStream(conn.getInputStream());
          in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        }else{
          in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        }

        String inputLine;
        while ((inputLine = in.readLine()) != null) {
          text.append(inputLine);
        }
        result = text.toString();
        // A 200 with an empty or non-object body throws here and is reported as onFailure(200).
        jsonResult = new JSONObject(result);
      }

    }catch (Throwable e){
    }finally{
        try {
          if(is != null)
            is.close();
        }catch(Throwable ignore){}
        try {
            if(conn != null)
              conn.disconnect();
        }catch (Throwable ignore){}

        // Reached on every path, including swallowed exceptions, so each run calls exactly one
        // callback method; responseCode is still -1 if the request failed before a status was
        // read.
        if(responseCode == HttpURLConnection.HTTP_OK && jsonResult != null) {
          this.callback.onSuccess(jsonResult);
        }else{
          this.callback.onFailure(responseCode);
        }
    }
  }
}
