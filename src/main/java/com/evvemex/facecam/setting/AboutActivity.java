/*
 * Shows the about screen: the app version, rows that open social pages, a support email chooser,
 * and in-app web pages, plus a hidden gesture on the app icon that switches the API between beta
 * and formal hosts. onCreate builds the views in initView, and only then does initBackExLogic
 * attach the icon listeners. Both share state through static fields of ExuanConfig: long presses
 * arm mEnableSwitcher, and a plain tap flips BETA and pushes it to ApiManagerV2.
 */
package com.evvemex.facecam.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.ExuanConfig;
import com.evvemex.facecam.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.beautycontest.v2model.ApiManagerV2;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.ManifestUtil;
import com.melmemex.util.ToastUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private static final String SUPPORT_KEY = "mailto:support@appvendor.example";
    public static final String ABOUT_SERVICE = "http://res.appvendor.example/aboutus/src/Service.html";
    public static final String ABOUT_PRIVACY = "http://res.appvendor.example/aboutus/src/policy.html";
    private static final String ABOUT_HONOR ="http://res.appvendor.example/aboutus/src/honor.html";
    private static final String ABOUT_THANK = "http://res.appvendor.example/aboutus/src/thanks.html";
    /**
     * Extra names under which onClick passes each web page's title and address to
     * SettingWebActivity.
     */
    public static final String TEXT_KEY = "text";
    public static final String URL_KEY = "http";

    private RelativeLayout mFaceBook,mInstagram,mSupport,mThank,mService,mPravicy,mHonor;
    private ImageView mBack;

    private static final String FACEBOOK_KATANA = "com.facebook.katana";
    private static final String FACEBOOK_HTTP = "https://www.facebook.com/sample.page/";
    private static final String INSTAGRAM_HTTP = "https://www.instagram.com/sample_account/";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static final String INSTAGRAM_ID = "sample_account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start trace is stamped before super.onCreate so the measured launch time includes
        // the base class setup.
        AppStartTrace.setLauncherActivityOnCreateTime("com.evvemex.facecam.setting.AboutActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initView();
        initBackExLogic();
    }

    private void initBackExLogic() {
        View digView = findViewById(R.id.iv_about_app_icon);
        digView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!ExuanConfig.mEnableSwitcher) {
                    Log.e("debug", "initBackExLogic onLongClick " + ExuanConfig.mBackCount);
                    if (ExuanConfig.mBackCount++ == 3) {
                        ExuanConfig.mEnableSwitcher = true;
                        ExuanConfig.mBackCount = 0;
                    }
                }
                return true;
            }
        });

        digView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ExuanConfig.mEnableSwitcher) {
                    ExuanConfig.BETA = !ExuanConfig.BETA;
                    if (!ExuanConfig.BETA) {
                        ExuanConfig.mEnableSwitcher = false;
                    }
                    ToastUtil.showShortToast(AboutActivity.this.getApplicationContext(), "switch to " + (ExuanConfig.BETA ? "Beta" : "Formal") + " Mode");
                    // The toast uses the application context so it does not hold this activity.
                    // The host is set after BETA has been flipped, so ApiManagerV2 always gets the
                    // new mode.
                    ApiManagerV2.getInstance().setUseBetaHost(ExuanConfig.BETA);
                }
            }
        });
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.setting_back_btn);
        mBack.setOnClickListener(this);
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mBack.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        TextView tvVersion = (TextView) findViewById(R.id.set_version_txt);
        tvVersion.setText((getString(R.string.update_version)) + "  "
                + ManifestUtil.getVersionName(AboutActivity.this));
        mFaceBook = (RelativeLayout) findViewById(R.id.model_facebook_rl);
        mInstagram = (RelativeLayout) findViewById(R.id.model_instagram_rl);
        mSupport = (RelativeLayout) findViewById(R.id.model_support_rl);
        mThank = (RelativeLayout) findViewById(R.id.model_thank_rl);
        mService = (RelativeLayout) findViewById(R.id.model_service_rl);
        mPravicy = (RelativeLayout) findViewById(R.id.model_pravicy_rl);
        mHonor = (RelativeLayout) findViewById(R.id.model_honor_rl);


        // Sizes the bottom area to fill whatever height the scroll view and top bar leave. For
        // example, a screen height of 1920 minus a scroll height of 1400 and a top height of 150
        // gives 370.
        int fullHeight;
        fullHeight = mConfig.screenHeight;
        ScrollView mScrollView = (ScrollView) findViewById(R.id.s);       //scrollview 的高度
        // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural content height
        // before the real layout pass has run.
        mScrollView.measure(0, 0);
        int mScrollheight = mScrollView.getMeasuredHeight();
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_set_rl);
        topLayout.measure(0, 0);
        int mTopheight = topLayout.getMeasuredHeight();       //view的高度

        RelativeLayout otherLl = (RelativeLayout) findViewById(R.id.other);
        RelativeLayout.LayoutParams otherParams = (RelativeLayout.LayoutParams)otherLl.getLayoutParams();
        otherParams.height = fullHeight - mScrollheight - mTopheight;

        // Changing the height in the params has no effect until a new layout pass; asking the
        // parent for one applies it.
        otherLl.getParent().requestLayout();

        mFaceBook.setOnClickListener(this);
        mInstagram.setOnClickListener(this);
        mSupport.setOnClickListener(this);
        mThank.setOnClickListener(this);
        mService.setOnClickListener(this);
        mPravicy.setOnClickListener(this);
        mHonor.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.evvemex.facecam.setting.AboutActivity");
        super.onResume();
    }

    @Override
    protected void onStart(){
        AppStartTrace.setLauncherActivityOnStartTime("com.evvemex.facecam.setting.AboutActivity");
        super.onStart();
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        Resources resources = getResources(); // 资源句柄
        switch (v.getId()) {
            case R.id.setting_back_btn:
                finish();
                break;
            case R.id.model_facebook_rl:
                CommonUtil.jumpToFbtHomgPage(AboutActivity.this);
                break;
            case R.id.model_instagram_rl:
                CommonUtil.jumpToInstHomgPage(AboutActivity.this, INSTAGRAM_ID);
                break;
            case R.id.model_support_rl:
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The CC,
                // subject and body extras are set to empty values.
                Uri uri = Uri.parse(SUPPORT_KEY);
                String[] email = {""};
                intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_CC, email);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, ""));
                break;
            case R.id.model_thank_rl:
                // Each of the four web rows sends the same kind of intent to SettingWebActivity,
                // differing only in its title string and page address. CLEAR_TOP reuses an
                // instance that is already in the back stack instead of stacking another copy on
                // top of it.
                intent = new Intent(getApplicationContext(), SettingWebActivity.class);
                intent.putExtra(TEXT_KEY, resources.getString(R.string.about_thank));
                intent.putExtra(URL_KEY, ABOUT_THANK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.model_service_rl:
                intent = new Intent(getApplicationContext(), SettingWebActivity.class);
                intent.putExtra(TEXT_KEY, resources.getString(R.string.about_service));
                intent.putExtra(URL_KEY, ABOUT_SERVICE);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.model_pravicy_rl:
                intent = new Intent(getApplicationContext(), SettingWebActivity.class);
                intent.putExtra(TEXT_KEY, resources.getString(R.string.about_privacy));
                intent.putExtra(URL_KEY, ABOUT_PRIVACY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.model_honor_rl:
                intent = new Intent(getApplicationContext(), SettingWebActivity.class);
                intent.putExtra(TEXT_KEY, resources.getString(R.string.about_honor));
                intent.putExtra(URL_KEY, ABOUT_HONOR);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }
}
