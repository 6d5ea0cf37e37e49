/*
 * Gives every screen the same start-up order and a typed activityInfo field. Subclasses supply
 * only initLayout and initData2, and may override isInfoValid and refresh.
 */
package com.cydelor.challenge.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the challenge screens. onCreate reads the info that ActivityManager put into the intent,
 * asks the screen whether it can be shown (isInfoValid) and then lets it set its layout
 * (initLayout) and bind its views and data (initData2); a screen without valid info closes.
 * Each time the screen shows (onResume) it brings its views up to date (refresh).
 */
public abstract class BaseActivity<T extends BaseActivityInfo> extends AppCompatActivity {

    protected T activityInfo;
    /** true between onResume and onPause */
    protected boolean resumed = false;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            try {
                // T erases to BaseActivityInfo, so this cast only checks that bound. An extra of
                // an unrelated class throws and becomes null, but a different BaseActivityInfo
                // subclass passes unchecked.
                activityInfo = (T) getIntent().getSerializableExtra(ActivityManager.KEY_ACTIVITY_INFO);
            } catch (ClassCastException e) {
                activityInfo = null;
            }
        }
        // isInfoValid runs before any layout is set, so it must not touch views. Returning false
        // closes the screen and skips both init steps.
        if (!isInfoValid()) {
            finishWithoutAnim();
            return;
        }
        initLayout();
        initData2();
    }

    protected boolean isInfoValid() {
        return true;
    }

    protected abstract void initLayout();

    protected abstract void initData2();

    protected void refresh() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        refresh();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    public void finishWithoutAnim() {
        finish();
        overridePendingTransition(0, 0);
    }
}
