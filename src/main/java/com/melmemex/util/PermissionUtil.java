/*
 * Checks and requests Android runtime permissions for camera, external storage and location, and
 * shows a notice dialog that either asks for a permission again or sends the user to the app's
 * system settings page. The request methods are asynchronous. Each returns true only when the
 * permission is already held; otherwise it calls ActivityCompat.requestPermissions and returns
 * false, and the user's answer later reaches the activity's permission-result callback under the
 * request code passed. showAskDialog ties the pieces together: its confirm button calls
 * requestCameraPermission, requestExternalStoragePermission or getAppDetailSettingIntent. Every
 * method reads its state from the given Activity, and the class keeps no state of its own.
 */
package com.melmemex.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.evvemex.facecam.dialog.NoticeDialog;
import com.melmemex.common.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Request code sent with the storage request. requestTotalPermission reuses it, so a result
     * carrying code 10 may also cover camera and location, not just storage.
     */
    public final static int EXTERNAL_STORAGE_REQ_CODE = 10;

    /**
     * Returns true at once when write access to external storage is already granted. Otherwise it
     * starts the system request with code 10 and returns false, so the caller learns the user's
     * choice from the activity's result callback, not from this return value.
     */
    public static boolean requestExternalStoragePermission(Activity activity) {

        boolean result;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            }

            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQ_CODE);
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Passes the caller's permissions and code straight to the system. A null array is ignored and
     * no request is made.
     */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        if (permissions != null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Asks the system on every call rather than caching, so it reflects changes the user made in
     * settings since the last check.
     */
    public static boolean isPermissionGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Makes no request. It returns true only when both camera and storage write are granted, and
     * false if either is missing.
     */
    public static boolean requestOpenCameraPermission(Activity activity) {
        if (!isPermissionGranted(activity, Manifest.permission.CAMERA) ||
                !isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when at least one of camera, storage write, coarse location or fine location is
     * missing, and false only when all four are granted. A true result therefore means a request
     * is still needed, for example through requestTotalPermission.
     */
    public static boolean isOpenTotalPermission(Activity activity) {
        if (!isPermissionGranted(activity, Manifest.permission.CAMERA) ||
                !isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !isPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                !isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                ) {
            return true; //任一权限未被允许则返回true
        }
        return false;
    }

    public static void requestTotalPermission(Activity activity) {
        // Collects only the permissions not yet granted, so the system prompt covers just the
        // missing ones. For example, with camera granted and the other three denied, the list
        // holds three entries; with all four granted it is empty.
        List<String> permissionList = new ArrayList<String>();
        if (!isPermissionGranted(activity, Manifest.permission.CAMERA)) {
            permissionList.add(Manifest.permission.CAMERA);
        }

        if (!isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!isPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Copies the list into the String[] that requestPermissions takes. Its length equals the
        // number of missing permissions.
        String[] permissions = new String[permissionList.size()];
        for (int i = 0; i < permissionList.size(); i++) {
            permissions[i] = permissionList.get(i);
        }

        ActivityCompat.requestPermissions(activity, permissions, EXTERNAL_STORAGE_REQ_CODE);
    }

    /**
     * Request code for the camera-only request. It shares the value 1 with
     * FLAG_REQ_PERMISSION_CAMERA, but one is a request code and the other a showAskDialog type, so
     * they are never compared with each other.
     */
    public final static int CAMERA_REQ_CODE = 1;

    /**
     * Same flow as the storage request: true if the camera is already granted, otherwise a request
     * with code 1 is started and false is returned.
     */
    public static boolean requestCameraPermission(Activity activity) {

        boolean result;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA)) {
            }

            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQ_CODE);
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    public final static int LOCATION_REQ_CODE = 2;

    public static boolean requestLocationPermission(Activity activity) {

        boolean result;
        // The request fires only when both location permissions are denied. If either coarse or
        // fine is already granted, the method returns true without asking; for example, coarse
        // granted and fine denied yields true and no prompt.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, LOCATION_REQ_CODE);
            result = false;
        } else {
            result = true;
        }

        return result;
    }


    public static final int CODE_REQ_PERMISSION = 1100;
    /**
     * Dialog types for showAskDialog. Types 1 and 2 ask the system for camera or storage again in
     * place, and types 3 and 4 open the app's settings page.
     */
    public static final int FLAG_REQ_PERMISSION_CAMERA = 1;
    public static final int FLAG_REQ_PERMISSION_STORE = 2;
    public static final int FLAG_REQ_SETTING_CAMERA = 3;
    public static final int FLAG_REQ_SETTING_STORE = 4;

    /**
     * Shows a dialog whose text and buttons depend on type. For the two request types the cancel
     * button is hidden, leaving confirm, which triggers the system request again. For the two
     * setting types confirm shows the settings label and cancel stays visible. An unrecognised
     * type keeps the layout's default text, and its confirm only dismisses.
     */
    public static void showAskDialog(final Activity activity, final int type) {
        Dialog dialog = NoticeDialog
                .showNormalAlterDialog(activity, null, null, null);
        // Back presses and outside touches cannot close the dialog, so it ends only through one of
        // its buttons.
        dialog.setCancelable(false);
        // These ids must exist in the layout NoticeDialog inflates; otherwise findViewById returns
        // null and the later setText or setVisibility calls throw.
        TextView text = (TextView) dialog
                .findViewById(R.id.alter_dialog_main_text);
        final TextView ok = (TextView) dialog
                .findViewById(R.id.alter_dialog_confirm);
        TextView cancel = (TextView) dialog
                .findViewById(R.id.alter_dialog_cancel);

        if (type == FLAG_REQ_PERMISSION_STORE) {// 请求打开 存储卡
            text.setText(R.string.request_storage_show_tips);
            cancel.setVisibility(View.GONE);

        } else if (type == FLAG_REQ_PERMISSION_CAMERA) {// 请求打开相机
            text.setText(R.string.request_camera_show_tips);
            cancel.setVisibility(View.GONE);

        } else if (type == FLAG_REQ_SETTING_CAMERA) {// 前往设置 相机
            text.setText(R.string.request_setting_camera_permission);
            ok.setText(activity.getString(R.string.setting));
        } else if (type == FLAG_REQ_SETTING_STORE) { // 前往设置 存储卡
            text.setText(R.string.request_setting_storage_permission);
            ok.setText(activity.getString(R.string.setting));
        }

        // Final copy so both anonymous listeners can capture the dialog and dismiss it.
        final Dialog finalDialog = dialog;
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == FLAG_REQ_PERMISSION_CAMERA) {
                    requestCameraPermission(activity);
                } else if (type == FLAG_REQ_PERMISSION_STORE) {
                    requestExternalStoragePermission(activity);
                } else if (type == FLAG_REQ_SETTING_STORE
                        || type == FLAG_REQ_SETTING_CAMERA) {

                    getAppDetailSettingIntent(activity);
                }
                // The dialog is dismissed after the chosen action has been started, for every
                // type.
                finalDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finalDialog.dismiss();
                // Cancel is visible only for the setting types, where declining also ends the
                // calling activity.
                activity.finish();
            }
        });

    }

    /**
     * 跳转到权限设置界面
     */
    private static void getAppDetailSettingIntent(Activity activity) {
        Intent localIntent = new Intent();
        // NEW_TASK lets the settings screen start in a task of its own.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two version checks together cover every SDK level, so exactly one branch fills the
        // intent. API 9 and up opens the standard app-details screen for a package: URI of this
        // app. Older levels target the settings app's component and pass the package name as an
        // extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivity(localIntent);
    }

}
