/*
 * Sends diagnostics to Android logcat under one fixed tag, and a public static debug flag decides
 * whether a failed assert throws or is only reported. reportError logs at error level and builds
 * an ErrorReportInfo from an HTTP code and a message, then reads its network, version, device and
 * OS fields. The JSON and ad-list helpers log one verbose line per element of a payload.
 */
package com.cydelor.ad.utils;

import android.util.Log;

import com.cydelor.ad.errorreport.ErrorReport;
import com.cydelor.ad.errorreport.ErrorReportInfo;
import com.cydelor.ad.server.ADApiService;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebugUtil {
    private static final String TAG = "UfotoAdSdk";
    /**
     * Starts as true, so assertTrue throws and logTime logs until some caller clears it; every
     * user of the class shares this one value.
     */
    public static boolean sIsDebug = true;

    /**
     * In debug mode a false condition throws an unchecked exception at once; otherwise the failure
     * is only passed to reportError and execution goes on.
     */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            if (sIsDebug) {
                throw new RuntimeException("Assert Failed");
            } else {
                reportError("Assert Failed");
            }
        }
    }

    /**
     * Locale.US keeps digits and separators the same on every device, and 0 stands for "no HTTP
     * status". Unlike logV, a bad pattern makes String.format throw here.
     */
    public static void reportError(String formatMessage, Object... args) {
        reportError(0, String.format(Locale.US, formatMessage, args));
    }

    public static void reportError(int httpRspCode, String errorMessage) {
        // Logging comes first, so the message reaches logcat even if building the report throws.
        Log.e(TAG, errorMessage);
        ErrorReportInfo errorReportInfo = new ErrorReport(httpRspCode, errorMessage).getErrorReportInfo();
        ADApiService apiService = ADRetrofitManager.getInstance().create(ADApiService.class);
        int httpCode = errorReportInfo.httpCode;
        String message = errorReportInfo.message;
        int netType = errorReportInfo.netType;
        String sdkVersion = errorReportInfo.sdkVersion;
        String appPackage = errorReportInfo.appPackage;
        String appVersion = errorReportInfo.appVersion;
        String mobileBrand = errorReportInfo.mobileBrand;
        String mobileType = errorReportInfo.mobileType;
        String osVersion = errorReportInfo.osVersion;
        String osInformation = errorReportInfo.osInformation;
    }

    /**
     * time is milliseconds since the epoch, as Date.setTime takes, and msg needs one %s that
     * receives Date.toString(). A null time throws on unboxing.
     */
    public static void logTime(String msg, Long time) {
        if (sIsDebug) {
            Date date = new Date();
            date.setTime(time);

            Log.v(TAG, String.format(Locale.US, msg, date.toString()));
        }
    }

    /**
     * An empty message is dropped. Without args the text is logged verbatim, so a literal % is
     * harmless; with args, a format failure falls back to logging the raw pattern.
     */
    public static void logV(String msg, Object... args) {
        if (!StringUtils.isEmpty(msg)) {
            if(args == null || args.length < 1) {
                Log.v(TAG, msg);
            } else {
                try {
                    msg = String.format(Locale.US, msg, args);
                } catch (Exception e) {
                    //do nothing msg display as normal without format
                }
                Log.v(TAG, msg);
            }
        }
    }

    /**
     * Expects an object whose "data" member is an array. The array is reserialized with toString()
     * and parsed again, and a missing key returns silently.
     */
    public static void logJsonInfo(String title, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (!jsonObject.has("data")) {
                return;
            }
            JSONArray jsonArray = new JSONArray(jsonObject.get("data").toString());
            // Each element is logged on its own line after the title. For example, title "ad:"
            // with data [1,2] logs "ad:1" and then "ad:2".
            for (int i = 0; i < jsonArray.length(); i++) {
                logV(title + jsonArray.get(i).toString());
            }

        } catch (Exception e) {
            DebugUtil.reportError(title + e.getMessage());
        }
    }

    public static void logJsonInfo(String title, List<AdItem> adItemList) {
        if(ArrayUtils.isEmpty(adItemList)) {
            // Here title is the format pattern and the text is its argument.
            logV(title, "data is empty ");
            return;
        }
        for (int i = 0; i < adItemList.size(); i++) {
            Log.v(TAG, title + adItemList.get(i).toString());
        }
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Only writes the outcome of an error-report request to the verbose log; nothing is retried.
     */
    static final class ReportErrorCallback extends BaseCallback<BaseModel<String>> {
        ReportErrorCallback() {
        }

        @Override // com.cydelor.common.network.BaseCallback
        protected void onSuccess(BaseModel<String> baseModel) {
            DebugUtil.logV("report Error success!");
        }

        @Override // com.cydelor.common.network.BaseCallback
        protected void onError(String errorCode) {
            DebugUtil.logV("report Error fail!");
        }
    }
}
