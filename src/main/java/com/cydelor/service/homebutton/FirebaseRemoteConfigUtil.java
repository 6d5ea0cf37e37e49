package com.cydelor.service.homebutton;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;

public class FirebaseRemoteConfigUtil {
	private static FirebaseRemoteConfigUtil mConfig = null;
	private static final String TAG = "FirebaseRemoteConfig";
	private String[] mStatusGoup = {
			"5",
			"6",
			"7",
			"995",
			"90",
			"996",
			"989",
			"988",
	};
	private FirebaseDataResultListeren mListeren = null;

	public static FirebaseRemoteConfigUtil getInstance() {
		if (mConfig == null) {
			mConfig = new FirebaseRemoteConfigUtil();
		}
		return mConfig;
	}

	public ArrayList<HomeButtonInfo> defBtnInfos = new ArrayList<HomeButtonInfo>();
	public ArrayList<HomeButtonInfo> firebaseBtnInfos = new ArrayList<HomeButtonInfo>();

	/**
	 * Seeds defBtnInfos with one closed entry per status, then starts the fetch. Calling it again
	 * appends a second set of defaults, because the list is never cleared.
	 */
	public void initConfig(Context mContext, FirebaseDataResultListeren listeren) {
		mListeren = listeren;
		for (int i = 0; i < mStatusGoup.length; i++) {
			HomeButtonInfo info = new HomeButtonInfo();
			info.mHomeStatus = mStatusGoup[i];

			//change "999" type to open by default
			if(mStatusGoup[i].equals("999")){
				info.mType="1";
			}else{
				info.mType = "0";
			}
			defBtnInfos.add(info);
		}
		init(mContext);
	}

	public interface FirebaseDataResultListeren {
		void onDataResult(List<HomeButtonInfo> list);
	}

	private FirebaseRemoteConfig mFirebaseRemoteConfig;

	/**
	 * The listener fires asynchronously on completion. On failure, both the complete and failure
	 * callbacks may run, so the listener can receive the defaults twice.
	 */
	public void init(Context mContext) {
		FirebaseApp.initializeApp(mContext);
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setDeveloperModeEnabled(false)
				.build();
		mFirebaseRemoteConfig.setConfigSettings(configSettings);

		// cache expiration of one day, in seconds
		mFirebaseRemoteConfig.fetch(86400L)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (task.isSuccessful()) {
							Log.d(TAG, "fetch onComplete success");
							// Activation must happen before getConfig, or the reads return
							// previously active values.
							mFirebaseRemoteConfig.activateFetched();
							// Builds one entry per status in a fixed order. Only the thumb, name,
							// link or type fields for that button are filled, and the others stay
							// at their defaults.
							ArrayList<HomeButtonInfo> list = new ArrayList<HomeButtonInfo>();
							HomeButtonInfo info1 = new HomeButtonInfo();
							info1.mHomeStatus = "5";
							info1.mThumbUrl = getConfig(FirebaseConfigMode.CAMERA_BTN_THUMB);
							list.add(info1);
							HomeButtonInfo info2 = new HomeButtonInfo();
							info2.mHomeStatus = "7";
							info2.mThumbUrl = getConfig(FirebaseConfigMode.EDITOR_BTN_THUMB);
							list.add(info2);
							HomeButtonInfo info3 = new HomeButtonInfo();
							info3.mHomeStatus = "90";
							info3.mThumbUrl = getConfig(FirebaseConfigMode.MAKEUP_BTN_THUMB);
							list.add(info3);
							HomeButtonInfo info4 = new HomeButtonInfo();
							info4.mHomeStatus = "6";
							info4.mThumbUrl = getConfig(FirebaseConfigMode.COLLAGE_BTN_THUMB);
							list.add(info4);
							HomeButtonInfo info5 = new HomeButtonInfo();
							info5.mHomeStatus = "996";
							info5.mThumbUrl = getConfig(FirebaseConfigMode.SHOP_BTN_THUMB);
							info5.mText = getConfig(FirebaseConfigMode.SHOP_BTN_NAME);
							list.add(info5);
							HomeButtonInfo info6 = new HomeButtonInfo();
							info6.mHomeStatus = "995";
							info6.mThumbUrl = getConfig(FirebaseConfigMode.RECOMMEND_BTN_THUMB);
							info6.mText = getConfig(FirebaseConfigMode.RECOMMEND_BTN_NAME);
							info6.mDestUrl=getConfig(FirebaseConfigMode.RECOMMEND_BTN_LINK);
							list.add(info6);
							HomeButtonInfo info7 = new HomeButtonInfo();
							info7.mHomeStatus = "989";
							info7.mType = getConfig(FirebaseConfigMode.VALENTINE_HOME_BTN_STATUS);
							list.add(info7);
							HomeButtonInfo info8 = new HomeButtonInfo();
							info8.mHomeStatus = "988";
							info8.mType = getConfig(FirebaseConfigMode.VALENTINE_CAMERA_BTN_STATUS);
							list.add(info8);
							// Replaces the list reference rather than mutating it, so earlier
							// holders keep the old list.
							firebaseBtnInfos = list;
							if (mListeren != null) {
								mListeren.onDataResult(list);
							}
						} else {
							Log.d(TAG, "fetch onComplete fail");
							// On failure, firebaseBtnInfos and defBtnInfos become the same list
							// object.
							firebaseBtnInfos = defBtnInfos;
							if (mListeren != null) {
								mListeren.onDataResult(defBtnInfos);
							}
						}
					}
				}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				Log.d(TAG, "fetch onFailure:" + e.toString());
				firebaseBtnInfos = defBtnInfos;
				if (mListeren != null) {
					mListeren.onDataResult(defBtnInfos);
				}
			}
		});
	}

	/**
	 * Returns null when init has not run or the key is empty. Otherwise it returns the Remote
	 * Config string, which may be empty for an unset key.
	 */
	public String getConfig(String key) {
		String data = null;
		if (mFirebaseRemoteConfig != null && !TextUtils.isEmpty(key)) {
			data = mFirebaseRemoteConfig.getString(key);
			Log.d(TAG, key + ":" + data);
		}
		return data;
	}
}
