/*
 * Turns an image button into a gift box that, when tapped, loads an interstitial ad behind a
 * full-screen loading dialog. initBoxWithView hides the button when the ad position is off;
 * otherwise it picks and starts the box animation, attaches the click listener and builds the
 * dialog. A click shows the dialog, starts a 30-second timeout and calls loadAds; the ad is shown
 * only if it loads while the dialog is still up. Every dismissal, whether by the user, the timeout
 * or a successful load, runs cancelLoading, which stops the animation and the timeout. onDestory
 * releases the ad.
 */
package com.evvemex.facecam.giftbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.melmemex.common.R;
import com.melmemex.onevent.OnEvent_2_20_B;
import com.melmemex.onevent.OnEvent_2_34;
import com.melmemex.stat.StatApi;
import com.melmemex.util.ToastUtil;
import com.melmemex.util.Util;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAds;

import java.util.HashMap;

/**
 * Gift box button that loads and shows an interstitial ad behind a loading dialog.
 */
public class InterstitialGiftBox implements View.OnClickListener {
	private static final String TAG = "InterstitialGiftBox";

	protected LottieAnimationView loadingAnimation;
	private Activity mActivity;
	private Dialog mLoadingDlg = null;
	private ImageView mBoxAdBtn;
	/**
	 * Each image is used for two consecutive constructions before moving on to the next, driven by
	 * the counter stored under GIFTBOX.
	 */
	private int[] boxAnimRes = new int []{
			R.drawable.anim_box,
			R.drawable.anim_box1,
			R.drawable.anim_box2
	};
	/**
	 * Used instead of boxAnimRes when the box is created with isFromMainAd set to true.
	 */
	private int[] boxMainAdRes = new int [] { R.drawable.anim_box3 };

	/**
	 * One ad position drives both the off check in initBoxWithView and the ad request in loadAds.
	 */
	private int mAdPosNum = 0;
	private static final String GIFTBOX = "giftbox";
	private SharedPreferences mSharedPreferences;
	private boolean mComeFromPerfectActivity = false;

	public InterstitialGiftBox(Activity activity, ImageView boxAdBtn) {
		mActivity = activity;
		mBoxAdBtn = boxAdBtn;
		mAdPosNum = 194;
		// Mode 0 is MODE_PRIVATE; the GiftBox file holds the counter that rotates the box image
		// across constructions.
		mSharedPreferences = activity.getSharedPreferences("GiftBox", 0);
		initBoxWithView();
	}

	public InterstitialGiftBox(Activity activity, ImageView boxAdBtn,
			boolean isFromMainAd) {
		mComeFromPerfectActivity = isFromMainAd;
		mActivity = activity;
		mBoxAdBtn = boxAdBtn;
		mAdPosNum = 194;
		mSharedPreferences = activity.getSharedPreferences("GiftBox", 0);
		initBoxWithView();
	}

	/**
	 * Field initializers run before constructor bodies, so this is already true when the
	 * constructors call initBoxWithView; removeWhiteFrame can clear the background afterwards.
	 */
	private boolean mIsNeedWhite = true;

	public void removeWhiteFrame() {
		mBoxAdBtn.setBackgroundDrawable(null);
	}

	public void initBoxWithView() {
		// When the position is off, the button is hidden and neither the click listener nor the
		// loading dialog is set up.
		if (AdSdk.getInstance().isAdOff(mAdPosNum)) {
			if (mBoxAdBtn != null) {
				mBoxAdBtn.setVisibility(View.GONE);
			}
			return;
		}

		if (mIsNeedWhite && mBoxAdBtn != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				mBoxAdBtn.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			} else {
				mBoxAdBtn.setBackgroundResource(R.drawable.design_white_point);
			}
		}

		if (mBoxAdBtn != null) {
			if (mComeFromPerfectActivity) {
				mBoxAdBtn.setImageResource(boxMainAdRes[0]);
			} else {

				// Counter walk: a stored 0 or 1 shows boxAnimRes[0], 2 or 3 shows [1], and 4 or 5
				// shows [2]. After 5, the incremented 6 reaches length*2, so 0 is stored. A stored
				// value outside 0..5 leaves the image unchanged.
				int num = mSharedPreferences.getInt(GIFTBOX, 0);

				// First enter gift box show unopen;
				// anim_box = unopen; anim_box1 = open; anim_box2 = open;

				if (num >= 0 && num < (boxAnimRes.length * 2))
					mBoxAdBtn.setImageResource(boxAnimRes[(num / 2)]);
				num++;
				mSharedPreferences.edit()
						.putInt(GIFTBOX,
								num >= (boxAnimRes.length * 2) ? 0 : num)
						.apply();
			}

			// The cast expects the chosen drawable to be an AnimationDrawable; when no drawable is
			// set, getDrawable returns null and start is skipped.
			AnimationDrawable animation = (AnimationDrawable) mBoxAdBtn
					.getDrawable();
			if (animation != null) {
				animation.start();
			}
			mBoxAdBtn.setVisibility(View.VISIBLE);
			mBoxAdBtn.setOnClickListener(this);
			// The dialog is built only here, so it exists exactly when the click listener has been
			// attached.
			initLoadingDialog();
		}
	}

	private void initLoadingDialog() {
		// Initialize loading dialog
		mLoadingDlg = new Dialog(mActivity, R.style.Theme_dialog_giftbox);
		mLoadingDlg.setContentView(R.layout.show_ad_fresh);
		mLoadingDlg.getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Routing every dismissal through cancelLoading keeps the timeout from firing after the
		// dialog has already closed.
		mLoadingDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancelLoading();
			}
		});
		// show loading image
		loadingAnimation = (LottieAnimationView) mLoadingDlg
				.findViewById(R.id.giftbox_loading);
		loadingAnimation.setAnimation("lottie/giftboxLoading.json");
		loadingAnimation.loop(true);
		// adjust speed to the system animator duration scale
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Speed follows the system animator duration scale, defaulting to 1 when the setting
			// is absent.
			loadingAnimation.setSpeed(Settings.Global.getFloat(mActivity
					.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1));
		}
	}

	// performance optimize start
	private Handler mHandler = new Handler();
	/**
	 * Timeout path: after 30 seconds without a load, it shows an error toast and dismisses the
	 * dialog if the activity is still alive, which in turn runs cancelLoading. isDestroyed exists
	 * only from API 17, so older devices check isFinishing instead.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			ToastUtil.showShortToast(mActivity, R.string.giftbox_loadads_error);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!mActivity.isDestroyed()) {
						if (mLoadingDlg.isShowing()) {
							mLoadingDlg.dismiss();
						}
					}
				} else {
					if (!mActivity.isFinishing()) {
						if (mLoadingDlg.isShowing()) {
							mLoadingDlg.dismiss();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Performance optimization end

	private void loadAds() {

		OnEvent_2_34.onEvent(mActivity.getApplicationContext(), "ad_giftbox_request1", "ad_layer", "1");

		// Destroying the previous ad first keeps at most one InterstitialAds instance alive across
		// repeated clicks.
		destoryInterstitalAd();
		interstitialAds = new InterstitialAds(mActivity, mAdPosNum);
		interstitialAds.setListener(new InterstitialAdListener() {

			@Override
			public void onInterstitialLoaded() {
				// The ad is shown only if the loading dialog is still up; once the user or the
				// timeout has dismissed it, the loaded ad is not shown. The success event is
				// logged either way.
				if (interstitialAds != null) {
					if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
						mLoadingDlg.dismiss();
						if (interstitialAds.isLoaded()) {
							try {
								interstitialAds.show();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						}

					}
					OnEvent_2_34.onEvent(mActivity.getApplicationContext(), "ad_giftbox_load_succeed", "ad_layer", "1");
				}
			}

			@Override
			public void onInterstitialShown() {
			}

			@Override
			public void onInterstitialFailed(String errorMessage) {

			}

			@Override
			public void onInterstitialClicked() {
			}

			@Override
			public void onInterstitialDismissed() {
			}

			@Override
			public void onAdImpression() {
			}
		});
		interstitialAds.loadAd();
	}

	protected InterstitialAds interstitialAds = null;

	/**
	 * Returns true whenever the dialog exists. It does not dismiss the dialog itself; the callers
	 * and the dismiss listener handle that.
	 */
	protected boolean cancelLoading() {
		boolean ret = false;
		if (mLoadingDlg != null) {
			ret = true;
			// hide waiting meter
			loadingAnimation.cancelAnimation();
			// stop counting
			mHandler.removeCallbacks(mRunnable);
		}
		return ret;
	}

	public void onDestory() {
		destoryInterstitalAd();
		stopGiftBoxBtnAnimation();
	}

	private void destoryInterstitalAd() {
		if (interstitialAds != null) {
			interstitialAds.destroy();
			interstitialAds = null;
		}
	}

	public void stopGiftBoxBtnAnimation() {
		if (mBoxAdBtn != null) {
			mBoxAdBtn.clearAnimation();
		}
	}

	@Override
	public void onClick(View arg0) {
		// A tap while the dialog is showing just dismisses it, which cancels the timeout via
		// cancelLoading.
		if (!mActivity.isFinishing()) {
			if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
				mLoadingDlg.dismiss();
				return;
			}

			boolean isNetworkAvailable = Util
					.isNetworkAvailable(mActivity.getApplicationContext());
			OnEvent_2_20_B.onEventWithoutArgs(mActivity, "gallery_giftbox_click");
			OnEvent_2_34.onEvent(mActivity.getApplicationContext(), "ad_giftbox_click", "ad_network_state", isNetworkAvailable ? "on" : "off");

			// Offline clicks have already been logged with ad_network_state off before this toast.
			if (!isNetworkAvailable) {
				ToastUtil
						.showShortToast(mActivity, R.string.sns_msg_network_unavailable);
				return;
			}

			// reponse the click event
			mLoadingDlg.show();
			// start loading animation
			loadingAnimation.playAnimation();

			// performance optimise
			/**
			 * first count down, then cancelLoading release resources
			 **/
			mHandler.removeCallbacks(mRunnable);
			// Removing the pending callback first keeps repeated clicks from stacking timeouts; 30
			// * 1000 ms is 30 seconds.
			mHandler.postDelayed(mRunnable, 30 * 1000);

				try {
					// Stat errors are swallowed so they can't stop the ad load below.
					HashMap<String, String> eventParams = new HashMap<String, String>();
					StatApi.onEvent(mActivity, "giftbox_button_click", eventParams);
				} catch (Exception e) {
				}
				loadAds();
		}
	}

}
