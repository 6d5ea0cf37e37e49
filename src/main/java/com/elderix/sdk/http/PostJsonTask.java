/*
 * Sends a JSON object as a POST body and hands the JSON reply to a JsonCallback. The caller's
 * headers are copied at construction, Content-Type and Accept are set on top of them, and the
 * serialized body is written before the status is read. Only a 200 whose body parses as a JSON
 * object reaches onSuccess; everything else, including exceptions, ends in onFailure.
 */
package com.elderix.sdk.http;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.RedirectingHttpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PostJsonTask implements Runnable {
  public final String                         url;
  public final JSONObject                     body;
  public final HttpClient.JsonCallback        callback;
  public final Map<String, String>                       headers;

  // ***************************************************
  // Common staff
  // ***************************************************

  public PostJsonTask(String url, JSONObject body, HttpClient.JsonCallback callback, Map<String, String> headers) {
    this.url = url;
    this.body = body;
    this.callback = callback;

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
    BufferedReader in = null;
    StringBuilder text = new StringBuilder();
    JSONObject result = null;
    int responseCode = -1;

    try {
      URL url = new URL(this.url);

      if(SdkConfig.developBuild)
        Logger.debug("HTTP_POST[%s]", this.url);

      conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection()); // Send post request
      conn.setConnectTimeout(30 * 1000);
      conn.setReadTimeout(60 * 1000);
      conn.setRequestMethod("POST");
      conn.setInstanceFollowRedirects(false);
      conn.setDoOutput(true);
      conn.setDoInput(true);
      // These puts replace any Content-Type or Accept the caller supplied.
      this.headers.put("Content-Type", "application/json");
      this.headers.put("Accept", "*/*");
      // Headers must be applied before getOutputStream, since request properties cannot be set
      // once the connection is open.
      RedirectingHttpClient.applyHeaders(this.headers, conn);

      // getOutputStream opens the connection, so the later connect() call has no further effect.
      OutputStream os = conn.getOutputStream();
      os.write(this.body.toString().getBytes("UTF-8"));

      conn.connect();
      responseCode = conn.getResponseCode();

      if (responseCode == HttpURLConnection.HTTP_OK) { // Read response
        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

        String inputLine;
        while ((inputLine = in.readLine()) != null) {
          text.append(inputLine);
        }
        // readLine drops line terminators, so the lines are joined directly before parsing.
        result = new JSONObject(text.toString());
      }

    }catch (Throwable e){
    }finally{
        try {
          if(conn != null)
            conn.disconnect();
        }catch (Throwable ignore){}

        // responseCode stays -1 when the request fails before a status is read; a 200 with an
        // unparsable body reports 200.
        if(responseCode == HttpURLConnection.HTTP_OK && result != null) {
          this.callback.onSuccess(result);
        }else{
          this.callback.onFailure(responseCode);
        }
    }
  }
}
