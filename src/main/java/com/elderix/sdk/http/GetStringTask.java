/*
 * Fetches a URL as text, following 301, 302 and 303 redirects by hand up to a fixed limit, and
 * reports to a StringCallback. Each pass of the loop opens a fresh instrumented connection to the
 * current location and either reads the body, moves to the next location or stops. The finally
 * block releases the stream and connection on every pass. Only after the loop does run() call
 * onSuccess with the body or onFailure with the last status code.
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

class GetStringTask implements Runnable {
  final String                url;
  final HttpClient.StringCallback       callback;
  final Map<String, String>   headers;

  // ***************************************************
  // Common staff
  // ***************************************************

  public GetStringTask(String url, HttpClient.StringCallback callback, Map<String, String> headers) {
    this.url = url;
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
    InputStream is = null;
    BufferedReader in = null;
    StringBuilder text = new StringBuilder();
    String result = null;
    int responseCode = -1;
    URL url = null;
    // location starts at the given URL and is replaced by each redirect target.
    String location = this.url;
    int redirectCount = 0;

    // Every exit is a break: a successful read, a non-redirect status, a missing redirect target,
    // the redirect limit or any exception all leave the loop.
    REDIRECT_LOOP: while(true) {
        try {
          url = new URL(location);

          if(SdkConfig.developBuild)
            Logger.debug("HTTP_GET[%s]", location);

          if(conn != null) {
            conn.disconnect();
            conn = null;
          }

          conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection()); // Send get request
          conn.setConnectTimeout(30 * 1000);
          conn.setReadTimeout(60 * 1000);
          conn.setRequestMethod("GET");
          conn.setInstanceFollowRedirects(false);
          this.headers.put("Accept", "*/*");
          this.headers.put("Accept-Encoding", "gzip");
          RedirectingHttpClient.applyHeaders(this.headers, conn);
          conn.connect();
          responseCode = conn.getResponseCode();

          // Any 2xx counts as success, so an empty 204 reply gives onSuccess with an empty string.
          if (responseCode >= 200 && responseCode < 300) { // Read response
            String contentEncodingHeader = conn.getContentEncoding();

            if(contentEncodingHeader != null && contentEncodingHeader.toLowerCase().indexOf("gzip") != -1) {
              is = new MultiMemberGZIPInputStream(conn.getInputStream());
              in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            }else{
              in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            }

            // Reading in chunks instead of lines keeps the body's line breaks intact.
            char[] buffer = new char[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
              text.append(buffer, 0, read);
            }
            result = text.toString();
            break REDIRECT_LOOP;
          } else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                  || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                  || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {

              // The current location is passed along with the connection; a null result stops the
              // loop, and the redirect status is then reported through onFailure.
              location = RedirectingHttpClient.getRedirectLocation(conn, location);
              if(location != null){
                // follow the redirect on the next iteration
              }else {
                break REDIRECT_LOOP;
              }
          }else{
            break REDIRECT_LOOP;
          }

          // Only followed redirects reach this counter, so at most five requests are made: the
          // fifth redirect sets the count to 5, and the loop stops and reports that 3xx code as a
          // failure.
          redirectCount++;
          if(redirectCount >= 5){
            break REDIRECT_LOOP;
          }
        }catch (Throwable e){
          // Exceptions are swallowed; responseCode keeps -1 if no status was ever read, otherwise
          // the status of the last response received.
          break REDIRECT_LOOP;
        }finally{
            try {
              if(is != null)
                is.close();
            } catch (Throwable ignore) {
            }
            try {
              if(conn != null)
                conn.disconnect();
            }catch (Throwable ignore){}

        }
    }

    // result is set only after a 2xx read, so it alone decides success.
    if(result != null) {
      this.callback.onSuccess(result);
    }else{
      this.callback.onFailure(responseCode);
    }
  }
}
