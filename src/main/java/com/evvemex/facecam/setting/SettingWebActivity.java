/*
 * Shows a web page inside the app with a title bar, a loading animation and a network error panel
 * with a retry button. onCreate reads the page title from the text extra and the address from the
 * http extra, then initView wires up the views, configures the WebView and starts loading. The
 * WebViewClient hides the animation when a page finishes and keeps every followed link inside this
 * WebView. On a load error it replaces the content and shows the error panel. Retry checks
 * connectivity again and reloads the same address when the network is available.
 */
package com.evvemex.facecam.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.route.Activity;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.shop.util.NetworkUtil;

@Activity(path = "SettingWebActivity")
public class SettingWebActivity extends BaseActivity {

	private String mText;
	private TextView mWebTxt;
	/**
	 * These are the intent extra keys; a caller must put the title under text and the URL under
	 * http.
	 */
	private static final String TEXT_KEY = "text";
	private WebView mSettingWeb;
	private String mHttp;
	private static final String URL_KEY = "http";
	private ImageView mBack;
	// 加载第三方url的错误界面
	private TextView mRetry;
	private ImageView mLoadingImage;
	private LinearLayout mNetWorkErrorLayout;

	private String errorHtml = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.evvemex.facecam.setting.SettingWebActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_web);
		Intent intent = getIntent();
		mText = intent.getStringExtra(TEXT_KEY);
		Log.e("jdoe", mText + "==mText");
		mHttp = intent.getStringExtra(URL_KEY);
		initView();


	}

	private void initView() {

		// 自定义的加载界面
		mLoadingImage = (ImageView) findViewById(R.id.loading_image);
		final AnimationDrawable animation = (AnimationDrawable) mLoadingImage.getDrawable();

		mNetWorkErrorLayout = (LinearLayout) findViewById(R.id.about_network);
		mRetry = (TextView) findViewById(R.id.about_network_error_retry);
		mRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pressed overlay stays visible for 100 ms through the inherited mHandler, as
				// brief feedback for the tap.
				findViewById(R.id.about_network_error_retry_press).setVisibility(View.VISIBLE);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.about_network_error_retry_press).setVisibility(View.INVISIBLE);
					}
				}, 100);
				if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
					mNetWorkErrorLayout.setVisibility(View.VISIBLE);
					mLoadingImage.setVisibility(View.GONE);
				} else {
					mNetWorkErrorLayout.setVisibility(View.GONE);
					mLoadingImage.setVisibility(View.VISIBLE);
					animation.start();
					// mSettingWeb is only assigned later in initView, which works because a tap
					// can only arrive after initView has returned.
					mSettingWeb.loadUrl(mHttp);
				}
			}
		});
		// This first network check only decides which panel to show; the page load further down is
		// started either way.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			mNetWorkErrorLayout.setVisibility(View.VISIBLE);
			mLoadingImage.setVisibility(View.GONE);
		} else {
			mNetWorkErrorLayout.setVisibility(View.GONE);
			mLoadingImage.setVisibility(View.VISIBLE);
			animation.start();
		}

		mBack = (ImageView) findViewById(R.id.setting_back_btn);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBack.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
		}


		mWebTxt = (TextView) findViewById(R.id.web_txt);
		// Without a text extra, the title keeps the text set in the layout.
		if (!TextUtils.isEmpty(mText)) {
			mWebTxt.setText(mText);
		}
		mSettingWeb = (WebView) findViewById(R.id.setting_web);
		mSettingWeb.getSettings().setJavaScriptEnabled(true);
		mSettingWeb.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		mSettingWeb.requestFocus();
		// LOAD_NO_CACHE makes every visit and every retry fetch the page from the network.
		mSettingWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mSettingWeb.getSettings().setLoadsImagesAutomatically(true);//加载图片。完成页面
		mSettingWeb.getSettings().setBlockNetworkImage(false);
		mSettingWeb.getSettings().setBlockNetworkLoads(false);

		mSettingWeb.getSettings().setLoadWithOverviewMode(true);
		mSettingWeb.getSettings().setDomStorageEnabled(true);

		////设置Web视图
		mSettingWeb.getSettings().setUseWideViewPort(true);

		mSettingWeb.loadUrl(mHttp);
		mSettingWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		mSettingWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				//开始加载网页时要做的工作
				Log.e("jdoe", "start");
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				//网页加载完成时要做的工作
				mLoadingImage.setVisibility(View.GONE);
				mLoadingImage.clearAnimation();
				Log.e("jdoe", "onPageFinished");
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				mLoadingImage.setVisibility(View.GONE);
				mLoadingImage.clearAnimation();
				// The failed page is replaced with errorHtml and the error panel is shown, which
				// makes the Retry button available again.
				view.loadData(errorHtml, "text/html", "UTF-8");

				mNetWorkErrorLayout.setVisibility(View.VISIBLE);
				Log.e("jdoe", "error");
			}
		});



	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.evvemex.facecam.setting.SettingWebActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.evvemex.facecam.setting.SettingWebActivity");
		super.onStart();
	}
}
