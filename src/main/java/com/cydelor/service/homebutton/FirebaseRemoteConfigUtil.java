/*
 * Builds the list of home button entries from Firebase Remote Config and hands it to one
 * registered listener. initConfig stores the listener, prepares a default list with every entry's
 * type set to "0", then calls init, which sets up Firebase and starts a fetch with a one-day cache
 * expiration. When the fetch succeeds the fetched values are activated and eight entries are
 * filled from config keys through getConfig; when it fails the defaults are delivered instead.
 * Whichever list is delivered is also kept in firebaseBtnInfos.
 */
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
	/**
	 * Created lazily by getInstance and shared by all callers, so the listener and both lists
	 * persist between calls.
	 */
	private static FirebaseRemoteConfigUtil mConfig = null;
	private static final String TAG = "FirebaseRemoteConfig";
	/**
	 * Home status codes for the default entries; they match the camera, collage, gallery,
	 * recommend, makeup, shop and two valentine constants in HomeButtonService.
	 */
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

	/**
	 * Filled by initConfig and delivered whenever the fetch does not succeed.
	 */
	public ArrayList<HomeButtonInfo> defBtnInfos = new ArrayList<HomeButtonInfo>();
	/**
	 * Replaced, not appended to, by each fetch outcome: the fresh list on success or defBtnInfos
	 * on failure.
	 */
	public ArrayList<HomeButtonInfo> firebaseBtnInfos = new ArrayList<HomeButtonInfo>();

	/**
	 * The listener must be set here before init, because the fetch callbacks read mListeren when
	 * they run.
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

	/**
	 * Null until init runs, and getConfig returns null while it is.
	 */
	private FirebaseRemoteConfig mFirebaseRemoteConfig;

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
							// Activating first makes the getConfig calls below read the values
							// just fetched rather than the previously active ones.
							mFirebaseRemoteConfig.activateFetched();
							// Each entry pairs a fixed home status with its config values; for
							// example the shop entry "996" takes both a thumbnail and a button
							// name, while the valentine entries only get an mType.
							ArrayList<HomeButtonInfo> list = new ArrayList<HomeButtonInfo>();
							HomeButtonInfo cameraInfo = new HomeButtonInfo();
							cameraInfo.mHomeStatus = "5";
							cameraInfo.mThumbUrl = getConfig(FirebaseConfigMode.CAMERA_BTN_THUMB);
							list.add(cameraInfo);
							HomeButtonInfo editorInfo = new HomeButtonInfo();
							editorInfo.mHomeStatus = "7";
							editorInfo.mThumbUrl = getConfig(FirebaseConfigMode.EDITOR_BTN_THUMB);
							list.add(editorInfo);
							HomeButtonInfo makeupInfo = new HomeButtonInfo();
							makeupInfo.mHomeStatus = "90";
							makeupInfo.mThumbUrl = getConfig(FirebaseConfigMode.MAKEUP_BTN_THUMB);
							list.add(makeupInfo);
							HomeButtonInfo collageInfo = new HomeButtonInfo();
							collageInfo.mHomeStatus = "6";
							collageInfo.mThumbUrl = getConfig(FirebaseConfigMode.COLLAGE_BTN_THUMB);
							list.add(collageInfo);
							HomeButtonInfo shopInfo = new HomeButtonInfo();
							shopInfo.mHomeStatus = "996";
							shopInfo.mThumbUrl = getConfig(FirebaseConfigMode.SHOP_BTN_THUMB);
							shopInfo.mText = getConfig(FirebaseConfigMode.SHOP_BTN_NAME);
							list.add(shopInfo);
							HomeButtonInfo recommendInfo = new HomeButtonInfo();
							recommendInfo.mHomeStatus = "995";
							recommendInfo.mThumbUrl = getConfig(FirebaseConfigMode.RECOMMEND_BTN_THUMB);
							recommendInfo.mText = getConfig(FirebaseConfigMode.RECOMMEND_BTN_NAME);
							recommendInfo.mDestUrl=getConfig(FirebaseConfigMode.RECOMMEND_BTN_LINK);
							list.add(recommendInfo);
							HomeButtonInfo valentineHomeInfo = new HomeButtonInfo();
							valentineHomeInfo.mHomeStatus = "989";
							valentineHomeInfo.mType = getConfig(FirebaseConfigMode.VALENTINE_HOME_BTN_STATUS);
							list.add(valentineHomeInfo);
							HomeButtonInfo valentineCameraInfo = new HomeButtonInfo();
							valentineCameraInfo.mHomeStatus = "988";
							valentineCameraInfo.mType = getConfig(FirebaseConfigMode.VALENTINE_CAMERA_BTN_STATUS);
							list.add(valentineCameraInfo);
							firebaseBtnInfos = list;
							if (mListeren != null) {
								mListeren.onDataResult(list);
							}
						} else {
							Log.d(TAG, "fetch onComplete fail");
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
	 * Returns null when init has not run or the key is empty, and logs each key with its value
	 * otherwise.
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
