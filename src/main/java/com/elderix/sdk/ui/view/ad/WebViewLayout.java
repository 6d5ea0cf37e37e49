/*
 * Shows an HTML ad tag in a WebView and hides it behind a white cover with a spinner until loading
 * settles. attachToContainer builds the WebView, the cover and the spinner. The inner client shows
 * the cover when a page starts; when the page finishes, it schedules timeoutTask one second later,
 * which hides the cover and marks the ad as settled. After that, handleUrl treats any navigation
 * as a click and opens it outside the app. attachToContainer must run before resume, pause or
 * destroy, because it creates the webViewHelper they call.
 */
package com.elderix.sdk.ui.view.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.TextAsset;
import com.elderix.sdk.ui.impression.WebViewHelper;

public class WebViewLayout extends BaseAdView
{
	protected WebView webView = null;
	protected View loadingCover = null;
	protected ProgressBar progressBar = null;
	protected WebViewHelper webViewHelper = null;
	protected boolean isResumed = false;
	protected boolean isPageLoading = false;
	/**
	 * Set only by timeoutTask and never reset in this class. It decides whether handleUrl keeps
	 * navigation inside the WebView or opens it externally.
	 */
	protected boolean isTimedOut = false;
	// Runs one second after a page finished loading; hides the loading cover if no new page started
	protected Runnable timeoutTask = new Runnable()
	{
		@Override
		public void run()
		{
			// If a new page started within that second, the cover stays up, and the next
			// onPageFinished posts the task again.
			if(!isPageLoading)
			{
				isTimedOut = true;
				
				setLoadingVisibility(View.GONE);
				
				onTimeout();
			}
		}
	};
	
	public WebViewLayout(Context context,
			AdFormat type,
			Ad2 adData,
			AdViewFactory.AdEventListener eventListener)
	{
		super(context, type, adData, eventListener);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void attachToContainer(RelativeLayout layout)
	{
		super.attachToContainer(layout);
		
		webViewHelper = new WebViewHelper();
		
		layout.setBackgroundColor(Color.BLACK);

		int width = getOverlayWidth();
		int height = getOverlayHeight();
		RelativeLayout.LayoutParams layoutParams =
					new RelativeLayout.LayoutParams(
							width,
							height);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// The ad HTML comes from the TAG slot, which must hold a TextAsset.
		String data = ((TextAsset)adData.getAsset(AssetSlot.TAG)).getText();
		
		webView = new WebView(context);
		WebSettings settings = webView.getSettings();
		webViewHelper.configureWebSettings(settings);
		
		WebClient client = new WebClient();
		webView.setWebViewClient(client);
		webView.setLayoutParams(layoutParams);
		webView.getSettings().setJavaScriptEnabled(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
			
		// Loaded straight from the tag string as text/html in UTF-8, with no base URL.
		webView.loadDataWithBaseURL(
				null, data, "text/html", "utf-8", null);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		layout.addView(webView);
		
		// Added after the WebView with the same params, so it is drawn over it at the same size.
		// It starts visible, hiding the page until timeoutTask runs.
		loadingCover = new View(context);
		loadingCover.setBackgroundColor(Color.WHITE);
		loadingCover.setLayoutParams(layoutParams);
		layout.addView(loadingCover);
		
		RelativeLayout.LayoutParams progressBarLayoutParams =
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Hidden until onPageStarted shows it together with the cover.
		progressBar = new ProgressBar(context);
		progressBar.setId(10001);
		progressBar.setLayoutParams(progressBarLayoutParams);
		progressBar.setVisibility(View.GONE);
		layout.addView(progressBar);
	}
	
	// Until the page has settled, navigation stays inside the WebView
	protected boolean handleUrl(WebView view, String url)
	{
		boolean handled = false;
		
		// Any navigation cancels a pending timeout, so a redirect right after a load does not
		// count as settled.
		mainHandler.removeCallbacks(timeoutTask);
		
		if(isTimedOut)
		{
			// Returning true stops the WebView from loading the URL, while false lets it load in
			// place.
			clickListener.onClick(view);
			openExternalUrl(url);
			
			handled = true;
		}
		
		return handled;
	}
	
	private void openExternalUrl(String url)
	{
		try
		{
			String u = (Uri.parse(url).getScheme()==null) ? "http://"+url : url;
			Uri uri = Uri.parse(u);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch(Exception e)
		{}
	}
	
	protected void setLoadingVisibility(int visibility)
	{
		if(loadingCover!=null)
			loadingCover.setVisibility(visibility);
		
		
		if(progressBar!=null)
			progressBar.setVisibility(visibility);
	}
	
	protected void onTimeout() { }
	
	private class WebClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return handleUrl(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			isPageLoading = false;
			// Posted on mainHandler. handleUrl removes it when navigation happens before it fires.
			mainHandler.postDelayed(timeoutTask, 1000);
			onPageLoaded();
		}
		
		@Override
		public void onPageStarted(WebView view,
			     String url,
			     Bitmap favicon)
		{
			isPageLoading = true;
			setLoadingVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean resume()
	{
		boolean resumed = super.resume();
		if(resumed)
		{
			isResumed = true;
			webViewHelper.invokeLifecycle(webView, "onResume");
		}
		
		return resumed;
	}
	
	@Override
	public boolean pause()
	{
		boolean paused = super.pause();
		if(paused)
		{
			isResumed = false;
			webViewHelper.invokeLifecycle(webView, "onPause");
		}
		
		return paused;
	}
	
	@Override
	public void destroy()
	{
		// Destruction is asynchronous: webView is cleared and the base destroy runs only when
		// WebViewHelper calls back.
		webViewHelper.destroyWebView(
				mainHandler, webView, new WebViewHelper.DestroyCallback() {
					@Override
					public void onDestroyed()
					{
						releaseWebView();
					}
				});
	}
	
	private void releaseWebView()
	{
		webView = null;
		super.destroy();
	}
	
	@Override
	public int getWidth()
	{
		// The reported size is the overlay size, the same size used for the WebView's layout
		// params.
		return getOverlayWidth();
	}
	
	@Override
	public int getHeight()
	{
		return getOverlayHeight();
	}

	@Override
	public View getContentView()
	{
		return webView;
	}

	/** The page finished loading. */
	protected void onPageLoaded()
	{
	}
}
