/*
 * Supplies home button entries to mUpdateListeren from three sources: a Firebase Remote Config
 * fetch, the list cached by BaseManager, and a server request. getHomeButtonInfoJson may first
 * delete the cached file, starts the Firebase fetch, reports the cached list, and then calls
 * checkConfigUpdate. fetchConfig requests the server config, saves the parsed entries and passes
 * them to updateHomeBtnData. Whether an image is ready is checked per thumbnail URL through
 * hasDownloadedBmp.
 */
package com.cydelor.service.homebutton;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.service.BaseButtonInfo;
import com.cydelor.service.BaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * manage the logic of the home buttons.
 */
public class HomeButtonManager extends BaseManager {

    public static final String KEY_HOME_BUTTON_CONFIG_DATA = "homeButtonConfigDataKey";

    public static final String SAVE_FILE_NAME = "homeButtonFile";

    private static String TAG="HomeButtonManager";

    public HomeButtonManager() {
        super(KEY_HOME_BUTTON_CONFIG_DATA, SAVE_FILE_NAME);
    }

    @Override
    protected void fetchConfig(Context context) {
        // The request completes before getHomeButtonConfig returns; a null or failed config is
        // only logged and saveConfig is not called.
        HomeButtonService service = new HomeButtonService(context);
        HomeButtonConfig config = service.getHomeButtonConfig();
        if(config != null && config.isSuccess()) {
            HomeButtonInfo[] infos = config.getInfo();
            // Saved even when infos is null, while the listener is only told about a non-null
            // array.
            saveConfig(context, infos);
            if (mUpdateListeren != null && infos != null) {
                // the new buttons' pictures are fetched ahead of the next start
                mUpdateListeren.updateHomeBtnData(java.util.Arrays.asList(infos));
            }
        }
        else {
            Log.e(TAG, "getHomeButtonConfig response failed");
        }
    }

    public List<HomeButtonInfo> getHomeButtonInfoJson(Context context) {

        // Runs before loadConfigList so that a cleared file cannot be loaded below.
        clearLocalFileLogic(context);
        List<HomeButtonInfo> homeButtonInfos = null;
        try {
            // The Firebase result arrives through this callback rather than the return value; it
            // reports only whether every thumbnail is already downloaded, passing null as the
            // list.
            FirebaseRemoteConfigUtil.getInstance().initConfig(context, new FirebaseRemoteConfigUtil.FirebaseDataResultListeren() {
                @Override
                public void onDataResult(List<HomeButtonInfo> list) {
                    boolean hasDownloadedBmp = true;
                    for (int i = 0; i < list.size(); i++) {
                        BaseButtonInfo info = list.get(i);
                        HomeButtonInfo operationInfo = new HomeButtonInfo();
                        operationInfo.mThumbUrl = info.mThumbUrl;
                        // A URL that is null, empty or the text "null" counts as no image and
                        // cannot clear the flag.
                        if (info.mThumbUrl != null && !TextUtils.isEmpty(info.mThumbUrl) && !info.mThumbUrl.equalsIgnoreCase("null")) {
                            if (mUpdateListeren != null && !mUpdateListeren.hasDownloadedBmp(info.mThumbUrl)) {
                                hasDownloadedBmp = false;
                            }
                        }
                    }
                    if (mUpdateListeren != null) {
                        mUpdateListeren.getHomeBtnData(null, hasDownloadedBmp);
                    }
                }
            });

            // A null cached list makes the method return null, while an empty one returns an empty
            // list without notifying the listener.
            List<BaseButtonInfo> loadList = loadConfigList(context);
            if (loadList != null) {
                homeButtonInfos = new ArrayList<HomeButtonInfo>();
                if(loadList != null && loadList.size() > 0) {
                    boolean hasDownloadedBmp = true;
                    for(int i = 0; i < loadList.size(); i++) {
                        BaseButtonInfo info = loadList.get(i);
                        HomeButtonInfo operationInfo = new HomeButtonInfo();
                        operationInfo.mThumbUrl = info.mThumbUrl;
                        if (info.mThumbUrl != null && !TextUtils.isEmpty(info.mThumbUrl) && !info.mThumbUrl.equalsIgnoreCase("null")) {
                            if(mUpdateListeren != null && !mUpdateListeren.hasDownloadedBmp(info.mThumbUrl)) {
                                hasDownloadedBmp = false;
                            }
                        }
                        operationInfo.mText = info.mText;
                        operationInfo.mHomeStatus = info.mHomeStatus;
                        operationInfo.mType = info.mType;
                        operationInfo.mDestUrl = info.mDestUrl;
                        homeButtonInfos.add(operationInfo);
                    }
                    if(mUpdateListeren != null) {
                        mUpdateListeren.getHomeBtnData(homeButtonInfos, hasDownloadedBmp);
                    }
                }
            }
            checkConfigUpdate(context);
        }
        catch (Exception e) {
            homeButtonInfos = null;
        }
        return  homeButtonInfos;
    }

    /**
     * Deletes the file named SAVE_FILE_NAME plus "config" when the listener allows clearing for
     * "homebutton".
     */
    private void clearLocalFileLogic(Context context) {
        if (mUpdateListeren != null && mUpdateListeren.canClearConfigFile("homebutton") ) {
            context.deleteFile(SAVE_FILE_NAME+"config");
        }
    }
}
