/*
 * Keeps app-wide settings in one lazily created AppConfig instance. It holds the locale captured
 * at construction, screen and session flags as public fields, and values saved in the private
 * SharedPreferences file named by SP_NAME. The preference accessors open that file from appContext
 * on first use, so appContext must be assigned before any of them runs. Readers and writers meet
 * through shared key constants. The version-tracking methods compare stored values with the
 * installed versionCode, which is fetched from PackageManager on every call. Ad SDK setup and a
 * list of return Uris are also kept here.
 */
package com.evvemex.facecam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;

import com.melmemex.util.CommonConfig;
import com.melmemex.util.CompatibilityUtil;
import com.melmemex.util.LocationManager;
import com.cydelor.ad.AdSdk;

import java.util.ArrayList;
import java.util.Locale;

public class AppConfig {
	/**
	 * Every preference method here opens this one file, so renaming it would leave values saved
	 * under the old name unread.
	 */
	private static final String SP_NAME = "config_pref";

	public static final String LAST_LAUNCH_TIME = "LastLaunchTime";

	public static final int MODE_START_NORMALLY = 1;
	public static final int MODE_START_FROM_OTHER_APP = 2;
	/**
	 * Evaluated once when the class is initialised, so it keeps the external storage root path as
	 * it was at that moment.
	 */
	public static final String RES_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();;

	public static final String PAY_AD_INTENTACTION = "com.evvemex.facecam.pay.for.ad.success";

	private static final String KEY_CAMERA_DELAYTIME = "camera_delay_time_key";
	private static final String KEY_CAMERA_FLASH = "camera_flash_key";
	public static final String KEY_MAKEUP_HELP_VIEW = "key_simple_help_view";
	public static final String KEY_MAKEUP_GUIDE_VIEW = "key_simple_guide_view";
	public static final String CollageUnlock = "isCollageUnlocked";
	public static final String CollageFacebookShareUnLock = "isCollageFaceBookUnlocked";

	private static final String KEY_TOUCH_SCREEN = "camera_touch_screen_key";

	/**
	 * Filled by addReturnUri and emptied by clearReturnUri. getReturnUriList hands out this same
	 * list object, so holders see later additions and clears.
	 */
	private ArrayList<Uri> mReturnUriList = new ArrayList<Uri>();

	public boolean isSupportFalsh = false;

	public int screenWidth;

	public int screenHeight;

	public int mScreenW = 0;

	public int mScreenH = 0;

	public boolean isMainActivtyAlive = false;

	public boolean changeToPersonalWkList = false;

	public LocationManager mLocationManager = null;

	public boolean isFromHome = false;

	public Context appContext = null;

	/**
	 * Stays null until the first preference method opens it from appContext; it is reused after
	 * that.
	 */
	private SharedPreferences mPref = null;

	/**
	 * Filled by getVersionInfo. They keep null and -1 until a package lookup succeeds.
	 */
	private String versionName = null;
	private int versionCode = -1;

	/**
	 * Set through setStartMode with no check, so any int can end up here even though only the two
	 * MODE_ constants are declared.
	 */
	private int startMode = MODE_START_NORMALLY;

	private static AppConfig mAppConfig = null;
	public static final String LaunchCount = "launchCountIn7days";
	public static final String LastLaunchTime = "lastlaunchtime";
	public static final String LastFilterLaunchTime = "lastFilterLaunchTime";
	public static final String LimitCount = "limitlaunchlength";
	public static final String LikeApp = "likeapp20151130";
	public static final String ClickOk = "likeappOk";
	public static final String FilterLaunchCount = "launchFilterCount";
	public static final String FilterLaunchCountByDay = "launchFilterCountByDay";
	public static final String FilterShareUnlock = "filterShareToUnlock";

	public static final String TOTAL_LAUNCH_COUNT = "TotalLaunchCount";
	public static final String TOTAL_LAUNCH_DAY_COUNT = "TotalLaunchDayCount";
	public static final String TOTAL_CAPTURE_COUNT = "TotalCaptureCount";
	public int mFilterIndex = 1;
	/**
	 * Final and taken from the default Locale in the constructor, so it does not follow locale
	 * changes made after getInstance first ran.
	 */
	public final String mLanguage;
	public String mCountry = null;
	public String mSavePath =null;
	public boolean isHaveWaterMarker = true;
	public boolean isFirstStartWaterAnim = false;
	private boolean isMakeupOpen = true;
	public boolean isStartCapture = false;
	public boolean mBoolAlreadyInitSdk = false;
	/**
	 * A one-shot flag: setUseFilterResFromShop raises it and the read method clears it.
	 */
	private boolean isUseFilterResFromShop = false;
	
	public void setMakeUpOpen(boolean open){
		isMakeupOpen = open;
	}
	
	public boolean getMakeUpOpend(){
		return isMakeupOpen;
	}

	/**
	 * Creates the single instance on the first call and returns it on every later call. The
	 * constructor reads Locale.getDefault() only at that moment.
	 */
	public static AppConfig getInstance() {
		if (mAppConfig == null) {
			mAppConfig = new AppConfig();
		}
		return mAppConfig;
	}

	private AppConfig() {
		mLanguage = Locale.getDefault().getLanguage();
		mCountry = Locale.getDefault().getCountry();
	}

	/**
	 * Compares the country captured at construction with "TR". A null country gives false instead
	 * of throwing.
	 */
	public boolean isTRCountry() {
		return mCountry == null ? false : mCountry.equals("TR");
	}

	/**
	 * Writes with apply(), which updates the in-memory preferences at once and saves to disk in
	 * the background. A following read here sees the new value, but no write result is reported.
	 */
	public void setPreferenceValue(String key, boolean value) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		Editor edit = mPref.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}
	

	public void setPreferenceValue(String key, long value) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		Editor edit = mPref.edit();
		edit.putLong(key, value);
		edit.apply();
	}
	
	public void setPreferenceValue(String key, float value) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		Editor edit = mPref.edit();
		edit.putFloat(key, value);
		edit.apply();
	}	

	public void setPreferenceValue(String key, String value) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		Editor edit = mPref.edit();
		edit.putString(key, value);
		edit.apply();
	}

	public String getPreferenceValue(String key, String defValue) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getString(key, defValue);
	}

	/**
	 * Defaults to true while the key has never been written.
	 */
	public boolean getSettingRealTimeBeautyItemNewValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_SETTING_REALTIME_NEW_ITEM, true);
	}
	
	/**
	 * Acts as a use counter rather than a plain read. It returns the stored int (0 when absent)
	 * and stores that value plus one. For example, the first call returns 0 and leaves 1, and the
	 * second returns 1 and leaves 2.
	 */
	public int getPreference(String key) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		int i = mPref.getInt(key, 0);
		Editor edit = mPref.edit();
		edit.putInt(key, i + 1);
		edit.apply();
		return i;
	}

	public int getPreferenceValue(String key, int defValue) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getInt(key, defValue);
	}

	public float getPreferenceValue(String key, float defValue) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getFloat(key, defValue);
	}

	/**
	 * Reads any boolean key with a default of true, the same as the one-argument
	 * getPreferenceBooleanValue.
	 */
	public boolean getUser(String key) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(key, true);
	}

	/**
	 * Returns "" when SP_KEY_SET_CURRENTTIME has never been stored.
	 */
	public String getPreferenceDate() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getString(SP_KEY_SET_CURRENTTIME, "");
	}

	/**
	 * Defaults to 1 when SP_KEY_SET_OLYMPIC is absent. The value is written through the int
	 * setPreferenceValue.
	 */
	public int getPreferenceOlympic() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getInt(SP_KEY_SET_OLYMPIC, 1);
	}

	public void setPreferenceValue(String key, int value) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		Editor edit = mPref.edit();
		edit.putInt(key, value);
		edit.apply();
	}

	/**
	 * When the switch was never saved, the default is the negation of
	 * CompatibilityUtil.isToBChannel(appContext). Once a value is stored it wins over that
	 * default. getMirrorValue and getCameraTopMoreValue follow the same pattern.
	 */
	public boolean getWaterMakerValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		boolean bWarterMarkerOpen = !CompatibilityUtil
				.isToBChannel(appContext);
		return mPref.getBoolean(SP_KEY_SET_WATERMARSK, bWarterMarkerOpen);
	}
	
	public boolean getMirrorValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		boolean bMirrorOpen = !CompatibilityUtil
				.isToBChannel(appContext);
		return mPref.getBoolean(SP_KEY_SET_MIRROR, bMirrorOpen);
	}
	
	
	/**
	 * Whatever isToBChannel returns, the fallback becomes false before the read, so an unsaved
	 * switch reads as false.
	 */
	public boolean getFastSelfieValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		boolean bFastSelfieOpen = !CompatibilityUtil
				.isToBChannel(appContext);
		bFastSelfieOpen=false;
		return mPref.getBoolean(SP_KEY_SET_FASTSELFIE, bFastSelfieOpen);
	}
	
	public boolean getHomeNewIconChallengeValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_HOME_CHALLENGE_NEW, true);
	}
	
	public boolean getMirrorNewFlag() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_SET_MIRROR_NEW, true);
	}  
	
	/**
	 * Defaults to 1 and is paired with setWaterMarkIndex, which writes the same key.
	 */
	public int getWaterMarkIndex() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getInt(SP_KEY_WATERMARK_INDEX, 1);
	}

	public void setWaterMarkIndex(int index) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		Editor edit = mPref.edit();
		edit.putInt(SP_KEY_WATERMARK_INDEX, index);
		edit.apply();
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		Editor edit = mPref.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}

	/**
	 * Unlike the two-argument overload, an absent key reads as true here.
	 */
	public boolean getPreferenceBooleanValue(String key) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(key, true);
	}

	public boolean getPreferenceBooleanValue(String key, boolean Value) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(key, Value);
	}

	/**
	 * Returns true only while the key is absent or true, and stores false at the same moment.
	 * Every later call therefore returns false until the preference is removed.
	 */
	public boolean getWaterMarkFirstLoad() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		boolean first = mPref.getBoolean(SP_KEY_LOAD_WATERMARK, true);
		if (first) {
			Editor edit = mPref.edit();
			edit.putBoolean(SP_KEY_LOAD_WATERMARK, false);
			edit.apply();
		}
		return first;
	}

	// 保存美颜道具序号
	public void saveMakeUpItemIndex(String index) {
		// Stores the index as a string, so getMakeUpItemIndex returns it unchanged, or "" when
		// nothing was saved.
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		Editor edit = mPref.edit();
		edit.putString(SP_KEY_MAKEUP_USE_INDEX_PRE, index);
		edit.apply();
	}

	// 获取美颜道具序号
	public String getMakeUpItemIndex() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getString(SP_KEY_MAKEUP_USE_INDEX_PRE, "");
	}

	/**
	 * An unsaved value reads as false.
	 */
	public boolean getSaveOriginImageValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		boolean bOrigin = false;
		return mPref.getBoolean(SP_KEY_SAVE_ORIGIN, bOrigin);
	}

	public boolean getSettingHomeOpenValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_SETTING_HOME_OPEN, true);
	}

	public boolean getCollageIconHomeNewValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_COLLAGE_HOME_NEW_ICON, true);
	}

	public boolean getStartChannelAnimValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(START_CHANNEL_ANIM, true);
	}

	public boolean getSettingFastSelfieItemNewValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_SETTING_FASTSELFIE_NEW_ITEM, true);
	}

	public boolean getHallowmasActionNewValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_HALLOWMAS_ACTION_NEW_ICON, true);
	}

	public boolean getHomeMakeupNewValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_MAKEUP_HOME_NEW_ICON, true);
	}

	/**
	 * Compares the versionCode stored under key (0 when absent) with the installed one. On a
	 * mismatch it stores the current code and returns true. Example: stored 300 and installed 301
	 * gives true and stores 301, so the next call returns false.
	 */
	public boolean isFirstLoadAfterUpdate(String key) {
		boolean ret = false;
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		int lastver = mPref.getInt(key, 0);
		if (getVersionCode() != lastver) {
			ret = true;
			Editor edit = mPref.edit();
			edit.putInt(key, getVersionCode());
			edit.apply();
		}

		return ret;
	}

	public boolean isFirstLoadAfterUpdateLikeApp(String key) {
		boolean ret = false;
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		String lastver = mPref.getString(key + "LikeApp", "");
		String currentver = "." + getVersionCode();
		currentver = versionName.replace(currentver, "");
		if (!currentver.equals(lastver)) {
			ret = true;
			Editor edit = mPref.edit();
			edit.putString(key + "LikeApp", currentver);
			edit.apply();
		}

		return ret;
	}

	/**
	 * 获取更新后第一次使用后初始化默认标志位
	 */
	public boolean isFeatureUsedAfterUpdate(String key) {
		// Only the SP_KEY_FILTER_NEW key is checked; any other key returns false. It reads without
		// writing, so it keeps returning true until useFeature stores the current version code
		// under that key.
		boolean isBoolean = false;
		if (key == SP_KEY_FILTER_NEW) {
			if (mPref == null) {
				mPref = appContext.getSharedPreferences(SP_NAME,
						Context.MODE_PRIVATE);
			}
			int userfilter = mPref.getInt(key, 0);
			if (getVersionCode() != userfilter) {
				isBoolean = true;
			}
		}

		return isBoolean;
	}

	public boolean isOlympicEventNew() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_SET_OLYMPIC_EVENT_NEW, true);
	}

	/**
	 * Records the installed version code under key. This is the write that stops
	 * isFeatureUsedAfterUpdate and isFirstLoadAfterUpdate from reporting a change for this
	 * version.
	 */
	public void useFeature(String key) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		Editor edit = mPref.edit();
		edit.putInt(key, getVersionCode());
		edit.apply();
	}

	/**
	 * Asks PackageManager on every call instead of caching. If the lookup fails, the previous code
	 * is returned, which is -1 before any success.
	 */
	public int getVersionCode() {
		getVersionInfo();
		return versionCode;
	}

	/**
	 * On NameNotFoundException the stack trace is printed and both version fields keep their
	 * earlier values.
	 */
	private void getVersionInfo() {
		PackageManager pm = appContext.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(appContext.getPackageName(), 0);
			versionCode = pi.versionCode;
			versionName = pi.versionName;
		} catch (NameNotFoundException exc) {
			exc.printStackTrace();
		}
	}

	public void setStartMode(int iMode) {
		startMode = iMode;
	}

	public int getStartMode() {
		return startMode;
	}

	public void addReturnUri(Uri returnUri) {

		mReturnUriList.add(returnUri);
	}

	public void clearReturnUri() {

		mReturnUriList.clear();
	}

	public ArrayList<Uri> getReturnUriList() {

		return mReturnUriList;
	}

	/**
	 * Adds dgree to the angle stored for this facing and wraps it with %. Example: stored 270 plus
	 * 180 gives 450 % 360 = 90. Java's float remainder keeps the sign, so a sum of -90 stays -90.
	 * Each facing value gets its own key, "camera_rotate_degree_" followed by the number.
	 */
	public void saveRotateDegree(int keyFacing, float dgree) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		float rotateDgree = getRotateDegree(keyFacing);

		Editor edit = mPref.edit();
		edit.putFloat("camera_rotate_degree_" + keyFacing,
				(rotateDgree + dgree) % 360f);
		edit.apply();
	}

	/**
	 * Returns 0 for a facing that has never been rotated.
	 */
	public float getRotateDegree(int keyFacing) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getFloat("camera_rotate_degree_" + keyFacing, 0);
	}

	/**
	 * An unsaved real-time effect switch reads as true.
	 */
	public boolean getRealTimeEffectValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		boolean isRealTime = true;
		return mPref.getBoolean(SP_KEY_SET_REALTIMEEFFECT, isRealTime);
	}

	/**
	 * An unsaved push switch reads as true.
	 */
	public boolean getPushValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_PUSH_OPEN, true);
	}

	/**
	 * Reads the literal key "path", which has no constant in this class, and returns "" when it is
	 * absent.
	 */
	public String getPath() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getString("path", "");
	}

	public boolean getVoteAnimationValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_VOTE_ANIMATION_NEW, true);
	}

	/**
	 * Returns 0 when FROM_TYPE was never written.
	 */
	public int getType() {

		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getInt(FROM_TYPE, 0);
	}

	public boolean getCameraTopMoreValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		boolean isTopMore = !CompatibilityUtil.isToBChannel(appContext);
		return mPref.getBoolean(SP_KEY_CAMERA_TOP_MORE, isTopMore);
	}
	
	/**
	 * The flag is keyed by adId plus "_MAINAD" and defaults to false.
	 * setTodayMainFlashAdLoadedTrue is the writer here and stores only true.
	 */
	public boolean getTodayMainFlashAdLoaded(String adId) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		boolean isToday = mPref.getBoolean(adId  + "_MAINAD", false);
		return isToday ;
	}

	public void setTodayMainFlashAdLoadedTrue(String adId) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		Editor edit = mPref.edit();
		edit.putBoolean(adId +"_MAINAD", true);
		edit.apply();
	}
	
	/**
	 * Configures the AdSdk singleton in a fixed order. It passes 7 and null to setAdAppKey and
	 * sets the country code that CommonConfig gives for the activity's application context. It
	 * then calls init with the Application and finally sets debug mode. The activity is used only
	 * for its application objects.
	 */
	public void initAdSdk(Activity act, boolean debugMode){
		

		AdSdk.getInstance().setAdAppKey(7,null);
		AdSdk.getInstance();
		AdSdk.getInstance().setCounty(CommonConfig.getInstance(act.getApplicationContext()).getCountryCode());
		AdSdk.getInstance().init(act.getApplication());
		AdSdk.getInstance();
		AdSdk.setDebug(debugMode);
	}
	
	//是否超级会员过滤广告
	public boolean isVipAds() {
		// True when either the plain VIP flag or the point VIP flag is stored as true. Both
		// default to false.
		return getPreferenceBooleanValue(SP_KEY_VIP_ADS,false)
				||isPointVipAds();
	}
	
	public void setVipAds(boolean vipAds) {
		setPreferenceBooleanValue(SP_KEY_VIP_ADS,vipAds);
	}	
	
	public boolean isPointVipAds() {
		return getPreferenceBooleanValue(SP_KEY_POINT_VIP_ADS,false);
	}

	public void setPointVipAds(boolean vipAds) {
		setPreferenceBooleanValue(SP_KEY_POINT_VIP_ADS,vipAds);
	}		
	
	/**
	 * The key carries the version code as a suffix, for example "sp_key_logic_in_app_time_301".
	 * After a version change the value therefore starts again from 0 under a new key.
	 */
	public int getLogicInAppTime() {
		return  getPreferenceValue(SP_KEY_LOGIC_IN_APP_TIME + "_" + AppConfig.getInstance().getVersionCode(), 0);
	}
	
	public void setLogicInAppTime(int value) {
		setPreferenceValue(SP_KEY_LOGIC_IN_APP_TIME + "_" + AppConfig.getInstance().getVersionCode(), value);
	}
	
	public void setUseFilterResFromShop(boolean isFromShop){
		isUseFilterResFromShop = isFromShop;
	}
	
	// 读取后即复位为false
	public boolean isUseFilterResFromShop(){
		// Example: after setUseFilterResFromShop(true), the first call returns true and a second
		// call returns false.
		boolean isShopRes = isUseFilterResFromShop;
		isUseFilterResFromShop =false;
		return isShopRes;
	}
	
	
	/**资源付费详情界面解锁sp*/
	public static String getResourcePurchaseLockSpkey(){
		// Returns a fixed key string, so callers in other classes share the same preference entry.
		return "sp_key_respurchasedlg180415";
	}
	
	//editor开关+sp
	public static final String SP_KEY_SWITCH_EDITOR = "sp_key_editor_switch";
	//social开关+sp
	public static final String SP_KEY_SWITCH_SOCIAL = "sp_key_social_switch";
	
	/**
	 * Keys for the shop's new-resource marker. They are read and written through the generic
	 * preference methods.
	 */
	public static final String SP_KEY_SHOP_NEW_RES_TAG = "sp_key_shop_new_res_tag_mainact";
	public static final String SP_KEY_SHOP_NEW_RES_SHOW= "sp_key_shop_new_res_tag_hasshow";
	public static final String SP_KEY_SHOP_NEW_RES_REQUESTTIME= "sp_key_shop_new_res_tag_requesttime";
	public static final String SP_KEY_MAINEDITOR_STAMP_NEW_RES_TAG = "sp_key_editor_stamp_new_res_tag_mainact";
	
	public static final String SP_KEY_INAPP_PURCHASELIST = "sp_key_inapp_purchaselist";
	/**
	 * Both VIP keys are read by isVipAds and written by their own setters.
	 */
	public static final String SP_KEY_POINT_VIP_ADS ="sp_key_point_vip_ads";
	public static final String SP_KEY_VIP_ADS ="sp_key_vip_ads";
	
	/**
	 * The prefix for the per-version key built in getLogicInAppTime and setLogicInAppTime.
	 */
	public static final String SP_KEY_LOGIC_IN_APP_TIME="sp_key_logic_in_app_time";
	//shop新店铺图片显示
	public static final String SP_KEY_SHOP_NEW = "shop_AAA_new"; 
	//adchance试妆新店铺图片显示
	public static final String SP_KEY_ADCANCE_EDITOR_NEW = "adedit_new"; 
	
	/**
	 * Read by getCameraTopMoreValue, whose default depends on CompatibilityUtil.isToBChannel.
	 */
	public static final String SP_KEY_CAMERA_TOP_MORE = "camera_top_more"; 
	
	//拼图首页图标新标记
	public static final String SP_KEY_COLLAGE_HOME_NEW_ICON = "setting_home_new_icon2";
	//首页图标新标记
	public static final String SP_KEY_HOME_CHALLENGE_NEW = "home_challenge_new";
	
	
	public static final String SP_KEY_GOOGLE_INAPP_OBJ = "sp_key_google_inapp_obj";
	
	//万圣节首页图标新标记
	public static final String SP_KEY_HALLOWMAS_ACTION_NEW_ICON = "hallowmas_action_new_icon";
	//首页美妆图标新标记
	public static final String SP_KEY_MAKEUP_HOME_NEW_ICON = "simple_home_new_icon2";
	//美妆使用过的道具记录
	public static final String SP_KEY_MAKEUP_USE_INDEX_PRE = "simple_item_index_pre";  
	public static final String SP_KEY_PUSH_OPEN = "set_push_open"; 
	//水印是否打开
	public static final String SP_KEY_SET_WATERMARSK = "set_watermark"; 
	/**
	 * Shared by getWaterMarkIndex and setWaterMarkIndex.
	 */
	public static final String SP_KEY_WATERMARK_INDEX = "watermark_index";
	public static final String SP_KEY_SET_MIRROR = "set_mirror"; 
	public static final String SP_KEY_SET_MIRROR_NEW = "set_mirror_new";
	
	public static final String SP_KEY_SET_FASTSELFIE = "set_fastsimple";  
	
	public static final String SP_KEY_FIRST_BRIGHT_TIPS = "sp_key_first_bright_tips"; 

	
	/**
	 * One-shot key that getWaterMarkFirstLoad flips to false on its first read.
	 */
	public static final String SP_KEY_LOAD_WATERMARK = "load_watermark"; 
	
	public static final String SP_KEY_SET_REALTIMEEFFECT = "set_realtimeeffect"; 
	//看原片是否打开
	public static final String SP_KEY_SAVE_ORIGIN = "save_origin_image"; 
	public static final String SP_KEY_SET_OLYMPIC = "set_olympic"; 
	public static final String SP_KEY_SET_OLYMPIC_EVENT_NEW = "set_olympic_event_new"; 
	public static final String SP_KEY_MKCAMERA_GUIDE_FIRST = "mkcamera_guide_first";
	
	
	public static final String SP_KEY_SET_CURRENTTIME = "set_current_time"; 
	public static final String FROM_TYPE = "from_type"; 
	//升级版本后帮助痕迹
	public static final String SP_KEY_HELP_CAMERA = "help_camera";
	public static final String SP_KEY_VOTE_ANIMATION_NEW = "vote_animation_new";
	public static final String SP_KEY_COLLAGE_NEW = "collage_new";
	/**
	 * The one key for which isFeatureUsedAfterUpdate compares a stored version code.
	 */
	public static final String SP_KEY_FILTER_NEW = "filter_new";
	public static final String START_CHANNEL_ANIM = "start_channel_anim";
	public static final String SP_KEY_SETTING_REALTIME_NEW_ITEM = "setting_realtime_new_item";
	public static final String SP_KEY_SETTING_FASTSELFIE_NEW_ITEM = "setting_fastsimple_new_item";
	
	public static final String SP_KEY_CURRENT_DATA = "key_current_data";
	public static final String SP_KEY_SETTING_HOME_OPEN = "setting_home_open";
	public static final String SP_KEY_VALENTINE_DIALOG_ENTRY = "sp_key_valentinedlgentry";
	public static final String SP_KEY_VALENTINE_CAMERA_PAGE_ENTRY = "sp_key_valentinecamerapageentry";
	public static final String SP_KEY_VERSION_SHORTCUT_GALLERY = "SP_KEY_VERSION_SHORTCUT_GALLERY";

	public static final String SP_KEY_HOME_PAGER_PARTICLE_GUIDE = "sp_key_home_pager_particle_guide";
	public static final String SP_KEY_HOME_PAGER_POINT_GUIDE = "sp_key_home_pager_point_guide";
	
}
