/*
 * Shows a text-entry screen over a blurred copy of the editor's original image. It reads starting
 * text from the "extra_text_string" extra. Confirming returns the edited text in the same extra
 * with RESULT_OK; cancelling just closes. When EditorHistory has no original image, the screen
 * closes before any buttons are wired. It also has a dialog helper that either asks for storage
 * permission or sends the user to the app's settings page. It reports the create, start and resume
 * times of the activity to Firebase Performance.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.faceeditor.R;
import com.melmemex.util.PermissionUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.cydelor.editor.util.BitmapBlurTool;

public class TextEditBlurActivity extends BaseActivity {

    /**
     * The two dialog modes that showAskDialog accepts.
     */
    private static final int FLAG_REQ_PERMISSION = 0x01;
    private static final int FLAG_REQ_SETTING = 0x02;

    private boolean isResume = true;

    private EditText mEditText;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The timestamp is recorded before super.onCreate, so it marks the start of creation.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ixtanex.hz.selfportrait.editor.TextEditBlurActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_edit_blur);

        String textString = getIntent().getStringExtra("extra_text_string");
        mEditText = (EditText) findViewById(R.id.edittext);
        if (!TextUtils.isEmpty(textString)){
            mEditText.setText(textString);
            // Puts the cursor after the last character of the prefilled text.
            mEditText.setSelection(textString.length());
        }

        if (EditorHistory.getInstance().original(false) == null) {
            finish();
        } else {
            // If blurring returns null, the image view keeps the image from its layout.
            Bitmap bitmap = BitmapBlurTool.blur(getApplicationContext(), EditorHistory.getInstance().original(false));
            if (bitmap != null) {
                ImageView imageView = (ImageView) findViewById(R.id.image);
                imageView.setImageBitmap(bitmap);
            }
            findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();

                }
            });
            findViewById(R.id.btn_crop_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // setResult keeps this same Intent object, so the extra added on the next line
                    // is still in the result delivered when finish runs.
                    setResult(RESULT_OK, intent);
                    // Appending "" turns the Editable into a String; an empty field returns "".
                    intent.putExtra("extra_text_string", mEditText.getText() + "");
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ixtanex.hz.selfportrait.editor.TextEditBlurActivity");
        super.onResume();
    }

    /**
     * Builds a dialog that can't be dismissed by back or outside taps. In permission mode only the
     * confirm button shows, and it requests storage permission. In setting mode, confirm is
     * relabelled and opens the app details screen, and a cancel button appears that closes both
     * the dialog and the activity. Any other type keeps the dialog's default texts.
     */
    private void showAskDialog(final int type) {
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(this, null, null, null);
        dialog.setCancelable(false);

        TextView mainText = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        TextView confirm = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancel = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        if (type == FLAG_REQ_PERMISSION) {
            mainText.setText(R.string.request_storage_show_tips);
            cancel.setVisibility(View.GONE);
        } else if (type == FLAG_REQ_SETTING) {
            mainText.setText(R.string.request_setting_storage_permission);
            confirm.setText(getString(R.string.setting));
            cancel.setVisibility(View.VISIBLE);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == FLAG_REQ_PERMISSION) {
                    PermissionUtil.requestExternalStoragePermission(TextEditBlurActivity.this);
                } else if (type == FLAG_REQ_SETTING) {
                    getAppDetailSettingIntent(TextEditBlurActivity.this);
                    isResume = true;
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * From Gingerbread on, opens the system details page for this package through a "package:"
     * URI. Older versions start the legacy settings component by class name. The two branches
     * together cover every SDK level. NEW_TASK lets the settings screen start in its own task.
     */
    private void getAppDetailSettingIntent(Context context) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ixtanex.hz.selfportrait.editor.TextEditBlurActivity");
        super.onStart();
    }
}
