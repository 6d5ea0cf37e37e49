/*
 * Sends the content held in a WebShareItemInfo to a chosen target app. Facebook with a non-empty
 * link goes through FacebookTool. The "more" sentinel sends an ACTION_SEND intent with no package
 * set. Any other package gets the same intent pinned to that package if it is installed; otherwise
 * a toast names the missing app.
 */
package com.melmemex.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvemex.facecam.R;
import com.cydelor.share.module.tools.FacebookTool;
import com.cydelor.share.utils.CommonUtils;
import com.cydelor.share.utils.ToastUtil;

public class ShareWebUtil {

	private static ShareWebUtil instance = null;
	/**
	 * These values serve as package names for installation checks and setPackage. MORE is a
	 * sentinel that is never passed to either.
	 */
	public static String INSTAGRAM = "com.instagram.android";
	public static String FACEBOOK = "com.facebook.katana";
	public static String WHATSAPP = "com.whatsapp";
	public static String MESSENAGER = "com.facebook.orca";
	public static String MORE = "more";

	public static ShareWebUtil getInstance() {
		// Each call creates a new object and overwrites the static field. The object keeps no
		// state, so callers just use the returned value.
		instance = new ShareWebUtil();
		return instance;
	}
	
	/*抽象成本地分享*/
	public void shareItem(final Activity activity, WebShareItemInfo info, String packageName){
		// A null info shows only the generic share error toast.
		if(info==null) {
			ToastUtil.showShortToast(activity, R.string.web_share_error);
			return ;
		}
		// Facebook without a link falls through to the generic branch and is shared through an
		// intent pinned to the Facebook package, like the others.
		if (packageName.equals(FACEBOOK) && info.link != null && !info.link.isEmpty()) {
			FaceBook(activity,info);
		}else if(packageName.equals(MORE)){//more
			More(activity,info);
		} else {
			boolean isInstalled = CommonUtils.isAppInstalled(activity, packageName);
			if (isInstalled) {
				Intent share = new Intent(Intent.ACTION_SEND);
				if (info.mThumbUri != null) {
					share.setType("image/*");
					share.putExtra(Intent.EXTRA_STREAM, info.mThumbUri);
				} else {
					share.setType("text/plain");
				}

				// The text is the title, a fixed tag and a newline, then the link. For example,
				// title "Hi" and link "x" give "Hi", the tag, a newline, then "x". With neither
				// set the text stays empty and no EXTRA_TEXT is added.
				String title = "";
				if(info.title != null) {
					title = info.title +"#SweetSelfie\n";
				}
				if(info.link != null) {
					title += info.link;
				}
				if (!title.equals("")) {
					share.putExtra(Intent.EXTRA_TEXT, title);
				}
				share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Pinning the package is why installation is checked first; otherwise
				// startActivity would have no matching target.
				share.setPackage(packageName);
				activity.startActivity(share);
			} else {
				showShortToast(activity, packageName);
			}
		}
	}
	
	private void FaceBook(Activity activity,WebShareItemInfo info) {
		FacebookTool.shareWebOurAppLink(activity, info.thumbUriPath, info.link, info.title);
	}
	
	/**
	 * Builds the same intent as the generic branch but without a package, so any app that accepts
	 * ACTION_SEND can take it.
	 */
	public void More(Activity activity,WebShareItemInfo info) {
		Intent intentShare = new Intent(Intent.ACTION_SEND);
		if (info.mThumbUri != null) {
			intentShare.setType("image/*");
			intentShare.putExtra(Intent.EXTRA_STREAM, info.mThumbUri);
		} else {
			intentShare.setType("text/plain");
		}

		String title = "";
		if(info.title != null) {
			title = info.title +"#SweetSelfie\n";
		}
		if(info.link != null) {
			title += info.link;
		}
		if (!title.equals("")) {
			intentShare.putExtra(Intent.EXTRA_TEXT, title);
		}
		intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intentShare);
	}

	/**
	 * Maps a package to its not-installed message; a package not listed here shows nothing. Toasts
	 * use the application context.
	 */
	private static void showShortToast(Context context, String packageName) {
		if (packageName.equals(INSTAGRAM)) {
			ToastUtil.showShortToast(context.getApplicationContext(),
					context.getString(R.string.instagram_notinstall_alert));
		} else if (packageName.equals(WHATSAPP)) {
			ToastUtil.showShortToast(context.getApplicationContext(),
					context.getString(R.string.whatsapp_notinstall_alert));
		} else if (packageName.equals(MESSENAGER)) {
			ToastUtil.showShortToast(context.getApplicationContext(),
					context.getString(R.string.messenger_notinstall_alert));
		} else if (packageName.equals(FACEBOOK)) {
			ToastUtil.showShortToast(context.getApplicationContext(),
					context.getString(R.string.facebook_notinstall_alert));
		} 
	}
}
