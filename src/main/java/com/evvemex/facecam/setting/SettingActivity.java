package com.evvemex.facecam.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.setting.feedback.FeedbackActivity;

/**
 * The settings screen that the home screen opens: its entries open the watermark, feedback and
 * about screens.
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
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_back) {
            finish();
        } else if (id == R.id.setting_watermark_rl) {
            startActivity(new Intent(this, SettingWaterMarkActivity.class));
        } else if (id == R.id.setting_feedback_rl) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.setting_about_rl) {
            startActivity(new Intent(this, AboutActivity.class));
        }
    }
}
