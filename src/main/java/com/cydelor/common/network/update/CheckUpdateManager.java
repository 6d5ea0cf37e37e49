/*
 * Checks for a newer app version at most once per calendar day and shows an upgrade dialog at most
 * once per server version code. checkForUpdate compares today's yyyyMMdd date with the stored
 * request date. If they differ, it starts the asynchronous requestUpdateVersion call, whose
 * callback stores the date, the JSON of the returned UpdateModel and a needUpdate flag. The same
 * call then reads what an earlier request stored, so today's result only affects later checks. All
 * state lives in the SharedPreferences file named after the package, which also holds one boolean
 * per version code once its dialog has been shown.
 */
package com.cydelor.common.network.update;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.R;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.CalendarUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.bitmap.BitmapUtils;

import java.util.Locale;

public class CheckUpdateManager {

    private static final String TAG = "update";

    /**
     * Both keys begin with a space. Every read and write goes through these constants, so the
     * strings must stay exactly as written or values saved earlier are no longer found.
     */
    private static final String STORAGE_KEY_LATEST_REQUEST_DATE = " latestRequestDate";
    private static final String STORAGE_KEY_UPDATE_DATA = " updateData";
    /**
     * Set to false when the server reports no newer version and to true when it returns one;
     * needUpdate also requires that the version has not been shown yet.
     */
    private static final String STORAGE_KEY_NEED_UPDATE = "needUpdate";

    /**
     * 初始化更新接口服务
     *
     * @param context 上下文
     */
    public static void requestUpdateVersion(Context context) {
        // The base URL is set on the shared manager before the service is created, so the relative
        // GET path in ApiService resolves against it.
        RetrofitManager.setmBaseUrl("http://app.example/");

        ApiService service = RetrofitManager.getInstance().create(ApiService.class);
        // enqueue returns at once and the callback runs later, so the caller's checkForUpdate
        // never sees this result, only later calls do.
        service.checkUpdate(getLanguage(), getVersionCode(context), context.getPackageName())
            .enqueue(new BaseCallback<BaseModel<UpdateModel>>() {
                @Override
                protected void onSuccess(BaseModel<UpdateModel> baseModel) {
                    LogUtils.d("update", "requestUpdateVersion onSuccess");
                    // The date is stored only on success, so after a failed request the next
                    // checkForUpdate on the same day requests again.
                    CheckUpdateManager.saveRequestDate(context);
                    // Null data means the installed version is current. saveUpdateData(null) then
                    // only sets needUpdate to false and leaves any earlier JSON in place.
                    if (baseModel.data == null) {
                        LogUtils.d("update", "this version is  latest");
                        CheckUpdateManager.saveUpdateData(context, null);
                    } else {
                        CheckUpdateManager.saveUpdateData(context, baseModel.data);
                    }
                }

                @Override
                protected void onError(String errorMsg) {
                    LogUtils.d("update", "requestUpdateVersion onFail");
                }
            });
    }

    /**
     * 保存最近一次请求更新的日期
     *
     * @param context 上下文
     */
    static void saveRequestDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores an eight-digit year-month-day string, the same pattern checkForUpdate compares
        // against.
        editor.putString(STORAGE_KEY_LATEST_REQUEST_DATE,
            CalendarUtils.getCalendarStringByPattern("yyyyMMdd"));
        LogUtils.d(TAG, "save request date :" + CalendarUtils.getCalendarStringByPattern("yyyyMMdd"));
        editor.apply();
    }

    /**
     * 保存升级获取到的版本信息
     *
     * @param context     上下文
     * @param updateModel 升级信息
     */
    static void saveUpdateData(Context context, UpdateModel updateModel) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (updateModel == null) {
            editor.putBoolean(STORAGE_KEY_NEED_UPDATE, false);
        } else {
            // The model is kept as JSON text so that getUpdateData can rebuild it with
            // JsonUtils.parseObject.
            editor.putString(STORAGE_KEY_UPDATE_DATA, JsonUtils.toJsonString(updateModel));
            editor.putBoolean(STORAGE_KEY_NEED_UPDATE, true);
        }
        // apply updates the in-memory values at once and writes to disk later, so a following read
        // in this process already sees them.
        editor.apply();
    }

    /**
     * 获取版本信息
     *
     * @param context 上下文
     * @return 更新信息
     */
    @SuppressWarnings("ConstantConditions")
    private static UpdateModel getUpdateData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String saveJson = prefs.getString(STORAGE_KEY_UPDATE_DATA, "");
        // Both a key that was never written and an empty stored string give null.
        if (StringUtils.isEmpty(saveJson)) {
            return null;
        }
        return JsonUtils.parseObject(saveJson, UpdateModel.class);
    }

    private static int getVersionCode(Context context) {
        // Sent to the server as the versionCode query parameter.
        return PackageUtils.getVersionCode(context);
    }

    private static String getLanguage() {
        // Only the language part of the default locale, such as "en" or "zh", is sent; the country
        // part is dropped.
        return Locale.getDefault().getLanguage();
    }

    public static boolean checkForUpdate(Context context, int resId) {
        // Uses the default dialog button colour and no click callbacks.
        return checkForUpdate(context, resId, R.color.color_text_dialog_button_normal, null, null);
    }

    public static boolean checkForUpdate(Context context, int resId,
                                         View.OnClickListener onPositiveClick, View.OnClickListener onNegativeClick) {
        return checkForUpdate(context, resId, R.color.color_text_dialog_button_normal, onPositiveClick, onNegativeClick);
    }

    /**
     * 检查更新并弹出对话框
     *
     * @param context         上下文
     * @param resId           默认
     * @param onPositiveClick 确定按钮的事件
     * @param onNegativeClick 取消按钮的事件
     * @return 需要更新时返回true
     */
    public static boolean checkForUpdate(Context context, int resId, int colorId,
                                         View.OnClickListener onPositiveClick, View.OnClickListener onNegativeClick) {
        String todayDate = CalendarUtils.getCalendarStringByPattern("yyyyMMdd");
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The fallback is a fixed past date, so the very first call always starts a request.
        String saveLastDate = prefs.getString(STORAGE_KEY_LATEST_REQUEST_DATE, "19700101");
        if (!todayDate.equals(saveLastDate)) {
            requestUpdateVersion(context);
        }
        // This reads data saved by an earlier request, not by the one just started.
        UpdateModel saveData = getUpdateData(context);
        if (saveData == null) {
            LogUtils.d(TAG, "update data is null");
        } else if (needUpdate(context, saveData)) {
            showUpdateDialog(context, saveData, resId, colorId, onPositiveClick, onNegativeClick);
            return true;
        }

        return false;
    }

    /**
     * 判断是否需要更新(升级信息存在&&该版本没弹出过)
     *
     * @param context     上下文
     * @param updateModel 升级信息
     * @return 是否需要升级
     */
    private static boolean needUpdate(Context context, UpdateModel updateModel) {
        // The shown-flag key is the version code as a decimal string, for example server version
        // 42 is looked up under "42".
        int versionCode = updateModel.information.versionCode;
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean isShow = prefs.getBoolean(versionCode + "", false);
        boolean needUpdate = prefs.getBoolean(STORAGE_KEY_NEED_UPDATE, false);

        LogUtils.d(TAG, "the version " + versionCode + "  show before :  " + isShow);
        LogUtils.d(TAG, "the version in json is " + versionCode + " this version is " + getVersionCode(context));
        // Requires both the stored needUpdate flag and no shown-flag for this version; the
        // installed version code is only logged.
        return needUpdate && !isShow;
    }

    /**
     * 显示了的记录保存一下
     *
     * @param context     上下文
     * @param versionCode 版本号
     */
    private static void saveShowStatus(Context context, int versionCode) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // These flags are never removed, so a version once shown stays suppressed until the
        // preferences are cleared.
        editor.putBoolean(versionCode + "", true);
        editor.apply();
    }

    /**
     * 显示更新对话框
     *
     * @param context         上下文
     * @param updateModel     更新信息
     * @param defaultTitle    默认标题
     * @param onPositiveClick 点击确定后的事件
     * @param onNegativeClick 点击取消后的事件
     */
    private static void showUpdateDialog(final Context context, UpdateModel updateModel, int defaultTitle, int colorId,
                                         final View.OnClickListener onPositiveClick, final View.OnClickListener onNegativeClick) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.layout_update_dialog);

        // Ripple backgrounds need API 21; older devices get a selector drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.findViewById(R.id.alter_dialog_confirm)
                .setBackgroundResource(R.drawable.ripple_bg);
            dialog.findViewById(R.id.alter_dialog_cancel)
                .setBackgroundResource(R.drawable.ripple_bg);
        } else {
            dialog.findViewById(R.id.alter_dialog_confirm)
                .setBackgroundResource(R.drawable.dialog_text_black_selector);
            dialog.findViewById(R.id.alter_dialog_cancel)
                .setBackgroundResource(R.drawable.dialog_text_black_selector);
        }

        ImageView topImage = (ImageView) dialog.findViewById(R.id.iv_check_update_top);
        // With no image URL, the resource passed in as resId is shown; otherwise BitmapUtils loads
        // the remote image into the view.
        if (StringUtils.isEmpty(updateModel.information.imgUrl)) {
            topImage.setImageResource(defaultTitle);
        } else {
            BitmapUtils.fillImageView(topImage, updateModel.information.imgUrl);
        }

        ((TextView) dialog.findViewById(R.id.tv_update_desc)).setText(updateModel.information.text);
        // Builds two lines: one label followed by a space and the server's versionName, then
        // another label followed by a space and the installed versionName.
        String versionDesc = String.format(
            context.getResources().getString(R.string.dialog_update_lastestversion) + " %s\n" + context.getResources().getString(R.string.dialog_update_localversion) + " %s",
            updateModel.information.versionName, PackageUtils.getVersionName(context));
        ((TextView) dialog.findViewById(R.id.tv_version_compare)).setText(versionDesc);

        TextView positiveTextView = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView negativeTextView = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        // colorId is a colour resource id, not a colour value; it is resolved here for both
        // buttons.
        positiveTextView.setTextColor(context.getResources().getColor(colorId));
        negativeTextView.setTextColor(context.getResources().getColor(colorId));
        positiveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The caller's listener runs before the store page opens. If no store app
                    // exists, it runs again on every tap.
                    if (onPositiveClick != null) {
                        onPositiveClick.onClick(view);
                    }

                    // Opens the store details page for this package. NEW_TASK is needed because
                    // context need not be an Activity.
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    dialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    // When no app handles the market URI, the dialog stays open and only a toast
                    // is shown.
                    Toast.makeText(context, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
                }
            }
        });

        negativeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onNegativeClick != null) {
                    onNegativeClick.onClick(view);
                }

                // Cancel always dismisses the dialog, after running the caller's listener.
                dialog.dismiss();
            }
        });
        dialog.show();

        // The version is marked as shown as soon as the dialog opens, whichever button is pressed
        // later, so it does not appear again for this version code.
        saveShowStatus(context, updateModel.information.versionCode);
    }
}
