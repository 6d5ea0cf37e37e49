/*
 * Wires each settings entry to its action in one click handler. Entries open the watermark,
 * feedback and about screens, show the rating dialog, or share a text with the app's store link,
 * and back closes the screen. The screen keeps no state of its own.
 */
package com.evvemex.facecam.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.setting.feedback.FeedbackActivity;
import com.melmemex.util.SelfieUtil;

/**
 * The settings screen that the home screen opens: its entries open the watermark, feedback and
 * about screens, the rating dialog, and the system's share sheet with the app's store link.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.setting_watermark_rl).setOnClickListener(this);
        findViewById(R.id.setting_feedback_rl).setOnClickListener(this);
        findViewById(R.id.setting_about_rl).setOnClickListener(this);
        findViewById(R.id.setting_rate_rl).setOnClickListener(this);
        findViewById(R.id.setting_share_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The ids are compared in an if-chain, so the handler also works when resource ids are not
        // compile-time constants.
        int id = v.getId();
        if (id == R.id.setting_back) {
            // Back just finishes, returning to the screen that opened settings.
            finish();
        } else if (id == R.id.setting_watermark_rl) {
            startActivity(new Intent(this, SettingWaterMarkActivity.class));
        } else if (id == R.id.setting_feedback_rl) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.setting_about_rl) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.setting_rate_rl) {
            SelfieUtil.showLikeAppDialog(this, false);
        } else if (id == R.id.setting_share_rl) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The shared text is the app's share string, a newline, then a store link built from
            // getPackageName(), so the link follows the installed package name.
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_share_app_text) + "\n"
                    + "https://play.google.com/store/apps/details?id=" + getPackageName());
            // createChooser shows the picker every time, titled with share_send_to, instead of
            // using a default app.
            startActivity(Intent.createChooser(share, getText(R.string.share_send_to)));
        }
    }
}
