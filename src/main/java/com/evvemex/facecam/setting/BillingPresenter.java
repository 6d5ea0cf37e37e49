/*
 * Works out whether the user has already paid to remove ads, and if not, steers them toward the
 * subscription screen. The constructor runs checkVipStatus, which sets mProductStatus from a
 * stored preference or from the purchase inventory. After that, either the confirmation dialog in
 * showPayAdDialog or onBackPressed leads to payForNoneAd. The mIsShowed flag makes the back-press
 * prompt happen at most once for each presenter.
 */
package com.evvemex.facecam.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.bumptech.glide.util.Util;
import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.R;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.evvemex.facecam.subscribe.SubscribeActivity;
import com.melmemex.onevent.OnEvent_2_60;
import com.melmemex.util.SelfieUtil;
import com.melmemex.util.ToastUtil;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.shop.util.NetworkUtil;

public class BillingPresenter{
	private static final String TAG = "BillingPresenter";

	public static final String PAY_AD_INTENTACTION = "com.evvemex.facecam.pay.for.ad.success";
	private Inventory mInventory = null;
	private Activity mContext = null;

	public static final int CALLER_NONE = 0;
	public static final int CALLER_VIP = 1;
	public static final int CALLER_READY = 2;
	public static final int CALLER_FAIL = 4;
	public int mProductStatus = CALLER_NONE;
	public Handler mHandler = new Handler();
	public boolean mIsShowed = false;
	private Dialog mPayAdAlterDialog = null;
	private Dialog mLoadingDialog = null;
	private AppConfig mConfig;

	public BillingPresenter(Activity context){
		mContext = context;
		mConfig = AppConfig.getInstance();
		// The call is made for its side effect of setting mProductStatus and possibly the stored
		// VIP flag.
		if (checkVipStatus()) {

		}
	}

	protected boolean checkVipStatus(){
		boolean result = false;
		// The stored flag is checked first, so the inventory is only read when the flag is false
		// or missing.
		if(mConfig.getPreferenceBooleanValue("sp_key_vip_ads", false)){
			mProductStatus = CALLER_VIP;
			result = true;
			return result;
		}
		mInventory = SelfieUtil.getInventory(mContext);
		Purchase productBeauty = null;
		if(mInventory != null){
			productBeauty = mInventory.getPurchase("1000d");
		}
		// Any non-null record for this product marks VIP and returns true. The stored flag is
		// written from hasPurchased(), so later checks can skip the inventory.
		if(productBeauty != null){
			mConfig.setVipAds(productBeauty != null && productBeauty.hasPurchased() ? true : false);
			result = true;
			mProductStatus = CALLER_VIP;
		}else{
			result = false;
		}

		return result;
	}

	public void showPayAdDialog(){
		/*back tip payforads pop*/
		mPayAdAlterDialog = NoticeDialog.showNormalAlterDialogLikeSystemStyle(mContext, mContext.getResources().getString(R.string.home_exit_pay), mContext.getResources().getString(R.string.setting_pay_for), mContext.getResources().getString(R.string.dialog_cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnEvent_2_60.onEventWithoutArgs(mContext, "home_prompt_buy_click");
				// The dialog is dismissed before the network check, so it closes even when the
				// purchase cannot go ahead.
				if(mPayAdAlterDialog != null && mPayAdAlterDialog.isShowing()){
					try {
						mPayAdAlterDialog.dismiss();
					} catch (Exception e) {
					}
				}

				if (!NetworkUtil.isNetworkAvailable(mContext)) {
					showToast(R.string.common_network_error);
					return;
				}
				payForNoneAd();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mPayAdAlterDialog != null){
					try {
						mPayAdAlterDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}
		});

		// Showing a dialog on a destroyed or finishing activity throws, so the show is guarded.
		// isDestroyed exists only from API 17 on, and older versions fall back to isFinishing
		// inside a try.
		if (Build.VERSION.SDK_INT >= 17) {
			if(!mContext.isDestroyed()){
				mIsShowed = true;
				OnEvent_2_60.onEventWithoutArgs(mContext, "home_prompt_buy_show");
				mPayAdAlterDialog.show();
			}
		} else {
			if(!mContext.isFinishing()){
				try {
					mIsShowed = true;
					OnEvent_2_60.onEventWithoutArgs(mContext, "home_prompt_buy_show");
					mPayAdAlterDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean isShowLoading(){
		return (mLoadingDialog != null && mLoadingDialog.isShowing());
	}

	private void showLoading(){
		mLoadingDialog = NoticeDialog.showLoadingDlg(mContext);
	}

	private void hideLoading(){
		if(Util.isOnMainThread()){
			if(mLoadingDialog != null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
		}else{
			// mHandler was created with no looper argument, so it posts to the thread that built
			// the presenter. The posted call re-enters hideLoading, which then takes the
			// main-thread branch only if that thread is the main one.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					hideLoading();
				}
			});
		}
	}

	private void payForNoneAd(){
		if (mProductStatus == CALLER_VIP
				|| mConfig.getPreferenceBooleanValue("sp_key_vip_ads", false)){
			showToast(R.string.setting_pay_for_ad_pay_turn_payedlist_toast);
		} else {
			// mIsShowed is set before the subscription screen opens, so onBackPressed will not
			// redirect the user to it a second time.
			mIsShowed = true;
			Intent intent = new Intent(mContext, SubscribeActivity.class);
			intent.putExtra("from", "homequit");
			mContext.startActivity(intent);
		}
	}

	private void showToast(final int messageId){
		if(Util.isOnMainThread()){
			ToastUtil.showShortToast(mContext, messageId);
		}else{
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showShortToast(mContext, messageId);
				}
			});
		}
	}

	/**
	 * Returns true when the back press was used to open the subscription screen, and the caller
	 * should then not go on to exit. This happens only for a user who is not VIP and has not yet
	 * been prompted. For example, the first back press gives true and the second gives false.
	 */
	public boolean onBackPressed() {
		boolean result = false;
		if(!mIsShowed && mProductStatus != CALLER_VIP && !mConfig.getPreferenceBooleanValue("sp_key_vip_ads", false)){
			payForNoneAd();
			result = true;
		}

		return result;
	}
}
