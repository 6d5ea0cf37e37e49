/*
 * Hosts a web page in a WebView that talks to native code through a JavaScript bridge and handler
 * messages. onCreate checks connectivity, installs an EventWebViewClient subclass that drives the
 * loading spinner, registers WebAppInterface as "Android", and loads a URL from an extra or from
 * deep-link query parameters. handleMessage, fed through mHandler, which is also handed to the
 * bridge, shows the share grid, starts a gallery or camera pick, or hides the grid. A picked photo
 * comes back in onActivityResult, where it is scaled, run through face detection and pushed into
 * the page through javascript: URLs. The shared flags isLoading and isFirst are read by the back
 * handlers and the load timeout.
 */
package com.melmemex.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cam001.util.BitmapUtil;
import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.camera.CameraActivity;
import com.evvemex.facecam.route.Activity;
import com.evvemex.facecam.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.cydelor.shop.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@Activity(path = "webview")
public class WebActivity extends BaseActivity {
	/**
	 * Intent extra holding the page URL. When it is absent, the URL is built from the launch Uri.
	 */
	public static final String WEB_URI = "load_uri";
	/**
	 * Boolean extra; the top bar is shown only when it is true and is hidden by default.
	 */
	public static final String VISIBLE_TOPLAYOUT = "toplayout";

	/**
	 * Message what codes handled in handleMessage; they must stay distinct from each other.
	 */
	public static final int HIDE_SHARE_ITEM_VIEW = 4;

	public static final int SHARE_ACTION = 3;
	public static final int SELECT_PHOTO = 2;
	public static final int SELECT_CAMERA = 5;

	/**
	 * Shared by both the gallery and camera launches, so onActivityResult treats their results the
	 * same way.
	 */
	private static final int REQUEST_GALLERY = 1;
	/**
	 * Share content taken from the SHARE_ACTION message that opened the grid, and used when a grid
	 * cell is clicked.
	 */
	private WebShareItemInfo info;
	private LinearLayout mNetWorkErrorLayout;

	private ImageView mBackImage, mCloseImage;
	private final String TAG = WebActivity.class.getSimpleName();
	private WebView mWebView = null;
	private GridView mShareGridView;
	private Animation mAnimUpIn = null, mAnimDownOut = null;
	private ShareWebItemAdapter mItemAdapter;
	/**
	 * The order matches the adapter's drawables; the click handler indexes it with the same skip
	 * rule.
	 */
	private String[] mSharePackName = new String[] { ShareWebUtil.FACEBOOK,
			ShareWebUtil.INSTAGRAM, ShareWebUtil.WHATSAPP,
			ShareWebUtil.MESSENAGER, ShareWebUtil.MORE };
	WebAppInterface appInterface = null;

	/**
	 * isLoading is true while a page loads. isFirst stays true until any page first finishes, so
	 * the timeout can only flag the initial load.
	 */
	private boolean isLoading = true, isFirst = true;
	private ImageView mLoadingImage, mPlayImage;
	private View mViewTopLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records activity start timing for Firebase Performance before the superclass setup.
		AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.event.WebActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		mViewTopLayout = findViewById(R.id.web_top_bar_rl);

		mShareGridView = (GridView) findViewById(R.id.share_grid_view);

		mWebView = (WebView) findViewById(R.id.webview_content);
		mBackImage = (ImageView) findViewById(R.id.web_back_image);
		mBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While loading, the back button just closes the activity. When idle, it hides the
				// share grid and steps back through history before closing.
				if (!isLoading) {
					if (mShareGridView.getVisibility() == View.VISIBLE)
						mShareGridView.setVisibility(View.GONE);
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					} else {
						finish();
					}
				} else {
					finish();
				}
			}
		});
		mCloseImage = (ImageView) findViewById(R.id.web_close_image);
		mCloseImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBackImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			mCloseImage
					.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
		}
		mNetWorkErrorLayout = (LinearLayout) findViewById(R.id.web_network_error);
		mLoadingImage = (ImageView) findViewById(R.id.loading_image);
		isLoading = true;
		// With no network the error layout is shown, and all the setup below is skipped: client,
		// bridge, URL load, animations and timeout.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			mNetWorkErrorLayout.setVisibility(View.VISIBLE);
			mLoadingImage.setVisibility(View.GONE);
			isLoading = false;
		} else {

			// The loading image's drawable must be an AnimationDrawable for this cast to succeed.
			final AnimationDrawable loadingAnimation = (AnimationDrawable) mLoadingImage
					.getDrawable();
			mNetWorkErrorLayout.setVisibility(View.INVISIBLE);
			mLoadingImage.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			isLoading = true;
			mPlayImage = (ImageView) findViewById(R.id.play_image);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// Downloads are handed to whatever activity views the URL instead of being handled by
			// the WebView.
			mWebView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			mWebView.setWebChromeClient(new WebChromeClient());
			// The anonymous subclass keeps the local-resource interception and adds spinner and
			// state handling.
			mWebView.setWebViewClient(new EventWebViewClient(
					getApplicationContext()) {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					mLoadingImage.setVisibility(View.VISIBLE);
					loadingAnimation.start();
					isLoading = true;
					Log.e("dev", "onPageStarted");
					super.onPageStarted(view, url, favicon);
				}

				public void onPageFinished(WebView view, String url) {
					mLoadingImage.setVisibility(View.GONE);
					mLoadingImage.clearAnimation();
					isLoading = false;
					// Cleared after any page finishes, which disarms the 30 second error fallback.
					isFirst = false;
					Log.e("dev", "onPageFinished");
					super.onPageFinished(view, url);

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
					view.loadUrl(url);
					Log.e("dev", "shouldOverrideUrlLoading");
					return true;
				}

				@Override
				public void onReceivedError(WebView view, WebResourceRequest req,
											WebResourceError rerr) {
					// Errors are only logged. The spinner and isLoading are left for
					// onPageFinished or the timeout to reset.
					Log.e("dev", "onReceivedError");
				}
			});
			// The bridge receives this activity, the WebView and mHandler, which is how page calls
			// can reach handleMessage.
			appInterface = new WebAppInterface(WebActivity.this, mWebView,
					mHandler);
			// 加入JavaScript的接口类及其相关方法
			mWebView.addJavascriptInterface(appInterface, "Android");
			String loadUri = getIntent().getStringExtra(WEB_URI);
			boolean tmp = getIntent().getBooleanExtra(VISIBLE_TOPLAYOUT, false);
			mViewTopLayout.setVisibility(tmp ? View.VISIBLE : View.GONE);
			if (loadUri == null) {
				Log.v(TAG, "loadUri:" + loadUri);
				// Deep-link fallback example: host=h, topicType=t and language=en give "ht&en". A
				// missing parameter is concatenated as the text "null".
				Uri uri = getIntent().getData();
				if (uri != null) {
					loadUri = uri.getQueryParameter("host")
							+ uri.getQueryParameter("topicType");
					loadUri = loadUri + "&" + uri.getQueryParameter("language");
					Log.v(TAG, "loadUri:" + loadUri);
				}
			}
			// With neither source nothing loads, and the spinner runs until the timeout shows the
			// error layout.
			if (loadUri != null)
				mWebView.loadUrl(loadUri);
			mAnimUpIn = AnimationUtils.loadAnimation(this, R.anim.push_in);
			mAnimDownOut = AnimationUtils.loadAnimation(this, R.anim.push_out);
			// The grid is hidden only when the slide-out ends, so it stays VISIBLE during the
			// animation.
			mAnimDownOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mShareGridView.setVisibility(View.GONE);
				}
			});

			// Tapping the page container dismisses an open share grid.
			findViewById(R.id.load_web_view_rl).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (mShareGridView.getVisibility() == View.VISIBLE) {
								mShareGridView.startAnimation(mAnimDownOut);
							}
						}
					});
			// 网络加载超时30秒
			if (isLoading) {
				// Always armed on this path because isLoading was set true above. After 30000 ms
				// the error layout appears only if no page has finished yet, so slow later pages
				// never trigger it.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.e("dev",
								"postDelayed 30s:" + isLoading + ">>>>>>>>>>"
										+ isFirst);
						if (isLoading && isFirst) {
							mLoadingImage.setVisibility(View.GONE);
							mLoadingImage.clearAnimation();
							mNetWorkErrorLayout.setVisibility(View.VISIBLE);
							isLoading = false;
						}
					}
				}, 30000);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; cancelled picks are ignored.
		if (resultCode == RESULT_OK) {
			Bitmap bmp = null;
			switch (requestCode) {
			case REQUEST_GALLERY: // 换图
				if (data != null) {
					bmp = BitmapUtil
							.getBitmap(data.getData(), this, 360, 480);// 480*360
					if (bmp == null) {
						// Fallback decode from the saved path. handleMessage sets that path to
						// null before each launch, so a path left from an earlier pick is not
						// reused.
						bmp = BitmapUtil.decodeBitmap(mConfig.mSavePath, 360, 480);
						Log.e("dev", "web Path:" + mConfig.mSavePath);
					}
					if (bmp != null) {
						Log.e("dev", "bmp.width=" + bmp.getWidth()
								+ ",bmp.height=" + bmp.getHeight());
						String str = bitmapToBase64(bmp);
						try {
							// Only the first face is sent. If detection returns no faces or
							// throws, the catch skips both face calls, but the image is still sent
							// below.
							FaceInfo[] faceInfors = appInterface
									.getFaces(bmp);
							Rect faceRect = faceInfors[0].face;
							int[] marks = faceInfors[0].marks;
							// The rect is passed as the text of Rect's toString; no Base64
							// encoding is applied here.
							String faceRectBase64Str = faceRect + "";
							String masksBase64Str = masksToString(marks);
							mWebView.loadUrl("javascript:setFaceInfo('"
									+ faceRectBase64Str + "')");
							mWebView.loadUrl("javascript:setMarks('"
									+ masksBase64Str + "')");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The Base64 text uses no line breaks and contains no quotes, so it fits
						// inside the single-quoted JavaScript string.
						mWebView.loadUrl("javascript:setImgUrl('" + str + "')");
					}
				}
				return;
			}
		}
	}

	/**
	 * Compresses at JPEG quality 100 and encodes the bytes as Base64 without line wrapping.
	 * Returns null for a null bitmap or on an IOException.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case SHARE_ACTION:
			// The adapter and click listener are built once, on the first share message.
			// shareImgCount is read from the bridge at that moment and stays fixed afterwards.
			if (mItemAdapter == null) {
				getIntent().getBooleanExtra("from_hallowmas", false);
				final int shareImgCount = appInterface.getShareImgCount();
				// Columns equal the cell count, so all four or five icons fit on one row.
				mShareGridView.setNumColumns(4 + shareImgCount);
				mItemAdapter = new ShareWebItemAdapter(
						getApplicationContext(),shareImgCount);
				mShareGridView.setAdapter(mItemAdapter);
				mShareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long id) {
						// Uses the same index rule as the adapter, so each cell maps to the
						// package of the icon it shows. For example, with a count of 0, position 1
						// picks index 2, WHATSAPP.
						ShareWebUtil.getInstance().shareItem(WebActivity.this, info,
								mSharePackName[(shareImgCount == 1||position==0) ? position
										: (position + 1)]);
					}
				});
			}
			// info is replaced only when the grid is hidden. A share message that arrives while
			// the grid is open keeps the earlier info.
			if (mShareGridView.getVisibility() == View.GONE) {
				info = (WebShareItemInfo) msg.obj;
				mShareGridView.setVisibility(View.VISIBLE);
				mShareGridView.startAnimation(mAnimUpIn);
			}
			break;
		case SELECT_PHOTO:// 换图
			// Cleared so the result handler's fallback decode cannot pick up a path from an
			// earlier pick.
			mConfig.mSavePath = null;
			Router.getInstance().build("gallery").putExtra("from_web", true)
					.exec(this, REQUEST_GALLERY);
			break;
		case SELECT_CAMERA:
			mConfig.mSavePath = null;
			Intent intent = new Intent(WebActivity.this, CameraActivity.class);
			intent.putExtra("from_web", true);
			startActivityForResult(intent, REQUEST_GALLERY);
			break;
		case HIDE_SHARE_ITEM_VIEW:// 隐藏分享页面
			if (mShareGridView.getVisibility() == View.VISIBLE) {
				mShareGridView.startAnimation(mAnimDownOut);
			}
			break;
		}
		// Every message is also passed on to BaseActivity after local handling.
		super.handleMessage(msg);
	}

	// 点击系统的物理返回键时，触发此方法
	@Override
	public void onBackPressed() {
		if (!isLoading) {// 正在加载画面，禁止返回
			// When idle, back first dismisses the share grid, then walks WebView history, and
			// leaves only when neither applies. While loading, it leaves at once.
			if (mShareGridView != null
					&& mShareGridView.getVisibility() == View.VISIBLE) {
				mShareGridView.startAnimation(mAnimDownOut);
			} else if (mWebView != null && mWebView.canGoBack()) { // 表示按返回键
																	// 时的操作
				mWebView.goBack(); // 后退
			} else { // 后退键
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Builds a bracketed, comma-separated list: {3, 7} gives "[3,7]" and an empty array gives
	 * "[]".
	 */
	private String masksToString(int[] mask) {

		String data = "[";
		for (int i = 0; i < mask.length; i++) {
			data += mask[i];
			if (i != mask.length - 1) {
				data += ",";
			}
		}
		data += "]";
		return data;
	}

	@Override
	protected void onResume() {
		// Records resume timing for Firebase Performance, as onStart and onCreate do for their
		// stages.
		AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.event.WebActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.event.WebActivity");
		super.onStart();
	}

}
