/*
 * Serves selected web resources from local storage instead of the network. A request whose URL
 * ends with the jQuery file name is answered from the app assets. Any other URL is looked up in
 * FileDirSharedPreferences, and a mapped local file is streamed back with a MIME type chosen from
 * its ending. The URL-string overload does this work below API 21 and the request-object overload
 * does it from 21 on. On 21 and above, the request-object overload falls back to the string
 * overload, which then skips its own lookup and returns the default WebViewClient result.
 */
package com.melmemex.event;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melmemex.event.webfiles.FileDirSharedPreferences;

import java.io.FileInputStream;
import java.io.InputStream;

public class EventWebViewClient extends WebViewClient{
	/**
	 * Maps a request URL to a local file path; built from the context passed to the constructor.
	 */
	private FileDirSharedPreferences mFileDirSharedPreferences;
	private final String TAG = EventWebViewClient.class.getSimpleName();
	/**
	 * Used only to open the bundled jQuery asset.
	 */
	private Context mContext;

	public EventWebViewClient(Context context) {
		mFileDirSharedPreferences = new FileDirSharedPreferences(context);
		mContext = context;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse response = null;
		// Build.VERSION.SDK holds the API level as a string. This gate makes the lookup run once:
		// on 21 and above it happens in the other overload, which later calls this method only for
		// the default result.
		if (Integer.parseInt(Build.VERSION.SDK) < 21) {
			try {
				// Matched by suffix, so any host or path ending in this file name receives the
				// bundled copy.
				if(url.endsWith("jquery-3.0.0.min.js")){
					InputStream inputStream = mContext.getAssets().open("web/jquery-3.0.0.min.js");
					response = new WebResourceResponse("text/javascript", "utf-8",inputStream);
					Log.v(TAG, "shouldInterceptRequest url: " + " Assets "
							+ " web/jquery-3.0.0.min.js" );
					return response;
				}else{
					// The full URL string is the lookup key; a non-empty result is treated as a
					// local file path.
					String path = mFileDirSharedPreferences.getString(url);
					if (path != "") {
						FileInputStream inputStream = new FileInputStream(path);
						// The path ending decides the MIME type. For endings other than js, png or
						// jpg, response stays null and null is returned, which lets the WebView
						// load the URL itself.
						if (path.endsWith("js")) {
							response = new WebResourceResponse("text/javascript",
									"utf-8", inputStream);
						} else if (path.endsWith("png")) {
							response = new WebResourceResponse("image/png", "utf-8",
									inputStream);
						} else if (path.endsWith("jpg")) {
							response = new WebResourceResponse("image/jpeg", "utf-8",
									inputStream);
						}
						Log.v(TAG, "shouldInterceptRequest url:" + path );
						return response;
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.v(TAG, "shouldInterceptRequest url:" + url);
		response = super.shouldInterceptRequest(view, url);

		return response;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view,
			WebResourceRequest request) {
		WebResourceResponse response = null;
		if (Integer.parseInt(Build.VERSION.SDK) >= 21) {
			try {
				// Follows the same rules as the older overload, keyed on the request URL's string
				// form.
				if(request.getUrl().toString().endsWith("jquery-3.0.0.min.js")){
					InputStream inputStream = mContext.getAssets().open("web/jquery-3.0.0.min.js");
					response = new WebResourceResponse("text/javascript", "utf-8",inputStream);
					Log.v(TAG, "shouldInterceptRequest url: " + " Assets "
							+ " web/jquery-3.0.0.min.js" );
					return response;
				}else{
					String path = mFileDirSharedPreferences.getString(request.getUrl().toString());
					if (path != "") {
						FileInputStream inputStream = new FileInputStream(path);
						if (path.endsWith("js")) {
							response = new WebResourceResponse("text/javascript",
									"utf-8", inputStream);
						} else if (path.endsWith("png")) {
							response = new WebResourceResponse("image/png", "utf-8",
									inputStream);
						} else if (path.endsWith("jpg")) {
							response = new WebResourceResponse("image/jpeg", "utf-8",
									inputStream);
						}
						Log.v(TAG, "shouldInterceptRequest request:" + path );
						return response;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.v(TAG, "shouldInterceptRequest request:" + request.getUrl().toString());
		// Because the SDK is 21 or higher at this point, the string overload skips its lookup and
		// returns the superclass result.
		response = shouldInterceptRequest(view,request.getUrl().toString());

		return response;
	}

}
