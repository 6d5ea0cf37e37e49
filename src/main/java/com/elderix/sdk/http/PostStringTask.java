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

public class PostStringTask implements Runnable {
  public final String                         url;
  public final String                         body;
  public final HttpClient.StringCallback      callback;
  public final Map<String, String>            headers;

  // ***************************************************
  // Common staff
  // ***************************************************

  public PostStringTask(String url, String body, HttpClient.StringCallback callback, Map<String, String> headers) {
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
    String result = null;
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
      // Unlike the JSON tasks, a caller-supplied Accept is kept here.
      if(this.headers.get("Accept") == null)
        this.headers.put("Accept", "*/*");
      RedirectingHttpClient.applyHeaders(this.headers, conn);

      // Headers are applied first because getOutputStream opens the connection, after which
      // request properties cannot change; connect() below then has no further effect.
      OutputStream os = conn.getOutputStream();
      os.write(this.body.toString().getBytes("UTF-8"));

      conn.connect();
      responseCode = conn.getResponseCode();

      // Only 200 counts; a 201 or 204 reply is reported through onFailure with that code.
      if (responseCode == HttpURLConnection.HTTP_OK) { // Read response
        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

        char[] buf = new char[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
          text.append(buf, 0, n);
        }
        // The body is read as-is, so a multi-line body keeps its line breaks.
        result = text.toString();
      }

    }catch (Throwable e){
    }finally{
      try {
        if(conn != null)
          conn.disconnect();
      }catch (Throwable ignore){}

      // An empty 200 body still gives onSuccess with an empty string, since result is non-null.
      if(responseCode == HttpURLConnection.HTTP_OK && result != null) {
        this.callback.onSuccess(result);
      }else{
        this.callback.onFailure(responseCode);
      }
    }
  }
}
