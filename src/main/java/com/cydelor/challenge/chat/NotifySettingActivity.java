/*
 * Shows three switches, each tied to one notification setting kept by PushManager. The switches
 * start from the saved values and every toggle saves at once. There is no save button, and leaving
 * the screen keeps whatever was set.
 */
package com.cydelor.challenge.chat;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.common.push.PushManager;

/**
 * The chat list's settings: whether new messages, new matches and super likes are notified.
 */
public class NotifySettingActivity extends BaseActivity<NotifySettingActivity.ActivityBundleInfo> {

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_notify_setting);
    }

    @Override
    protected void initData2() {
        // Back only finishes the screen; each toggle has already been saved.
        findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Switch message = (Switch) findViewById(R.id.sw_notify_message);
        Switch match = (Switch) findViewById(R.id.sw_notify_match);
        Switch superLike = (Switch) findViewById(R.id.sw_notify_super_like);
        // Initial states are set before the listeners are attached, so loading them does not write
        // the same values back.
        message.setChecked(PushManager.getMessageNotificationSwitch(this));
        match.setChecked(PushManager.getMatchNotificationSwitch(this));
        superLike.setChecked(PushManager.getSuperLikeNotificationSwitch(this));
        // Each change is saved immediately with the switch's new state; the screen keeps no state
        // of its own.
        message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PushManager.saveMessageNotificationSwitch(NotifySettingActivity.this, isChecked);
            }
        });
        match.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PushManager.saveMatchNotificationSwitch(NotifySettingActivity.this, isChecked);
            }
        });
        superLike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PushManager.saveSuperLikeNotificationSwitch(NotifySettingActivity.this, isChecked);
            }
        });
    }

    /**
     * Empty info type, since this screen needs nothing from whoever starts it. isInfoValid is not
     * overridden, so the screen opens even with no info.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
    }
}
