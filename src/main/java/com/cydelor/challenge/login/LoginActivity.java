/*
 * Shows a login screen whose banner pages, terms and privacy line and app flag come from a JSON
 * file in assets, and routes Facebook and Google login through UfotoLoginManager, whose callbacks
 * come back to this activity. onCreate picks the asset folder from the "config" extra, then
 * loadConfig fills the banner list and the agreement fields before initViewPager wires the pager,
 * the dot indicator and a three-second Timer. loadConfig and initViewPager use mViewPager,
 * mIndicatorView and mTvBottom, which are only looked up in initData2, so that lookup has to run
 * before onCreate reaches loadConfig. Touch flags shared by the pager's touch listener and the
 * timer task stop the auto-advance from fighting the user, and onDestroy cancels the timer and the
 * login manager.
 */
package com.cydelor.challenge.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvemex.facecam.route.Activity;
import com.evvemex.facecam.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UfotoLoginManager;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.LoginAppFlag;
import com.cydelor.login.thirdLogin.LoginCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The route path registers this screen with the same Router that PrivacyPolicyClickTextSpan uses
 * to open SettingWebActivity by name.
 */
@Activity(path = "login")
public class LoginActivity extends BaseActivity implements LoginCallback {
    private ViewPager mViewPager;
    private BannerPagerAdapter mBannerPagerAdapter;
    private IndicatorView mIndicatorView;
    /**
     * One Timer per activity drives the banner auto-scroll; it is cancelled in onDestroy.
     */
    private Timer mTimer = new Timer();
    /**
     * mOnViewPagerTouched is set on ACTION_DOWN and cleared by the next timer tick, which then
     * skips one advance; mOnViewPagerMoving stays true from the first ACTION_MOVE until ACTION_UP
     * or ACTION_CANCEL, and no advance happens while it is true.
     */
    private boolean mOnViewPagerTouched = false, mOnViewPagerMoving = false;
    private Dialog mLoadingDialog;

    private String mRootPath;
    private TextView mTvBottom = null;
    /**
     * These four stay null unless the config has "about_service" or "about_privacy"; they are
     * passed as extras when a link in the bottom text is tapped.
     */
    private String privacyPolicyHttp;
    private String termOfUseHttp;
    private String privacyPolicyText;
    private String termOfUseText;


    /**
     * Stays OTHER unless the config carries a recognised "appFlag"; it is passed to both login
     * calls.
     */
    private LoginAppFlag mLoginAppFlag = LoginAppFlag.OTHER;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Records the launch timing for Firebase Performance before the base class does its own
        // setup.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.login.LoginActivity");
        super.onCreate(savedInstanceState);

        // 获取配置路径
        Intent intent = getIntent();
        // The extra names an assets folder; config.json and every banner image path are resolved
        // inside it.
        mRootPath = intent.getStringExtra("config");
        if (TextUtils.isEmpty(mRootPath)) {
            mRootPath = "login";
        }

        // 初始化Facebook/Google登录
        UfotoLoginManager.init(this, this);

        // 读取config.json，设置Banner
        List<BannerItem> bannerList = new ArrayList<>();
        // True only when the whole config parsed; on any failure there is no banner, though fields
        // set before the failure keep their values.
        boolean showBanner = loadConfig(bannerList);
        if (showBanner) {
            initViewPager(bannerList);
        }
    }

    /**
     * Fills bannerList in place and sets the agreement, link and app flag fields from the keys
     * "BannerItem", "TermsOfUseAndPrivacyPolicy", "about_service", "about_privacy" and "appFlag",
     * each optional.
     */
    private boolean loadConfig(List<BannerItem> bannerList) {
        boolean ret = false;
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            is = getAssets().open(mRootPath + "/config.json");
            isr = new InputStreamReader(is);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[512];
            int readCount;
            // Reads the whole file in 512-char chunks until read reports the end of the stream.
            while ((readCount = isr.read(buffer)) > 0) {
                sb.append(buffer, 0, readCount);
            }
            JSONObject jo = new JSONObject(sb.toString());
            if (jo.has("BannerItem")) {
                JSONArray jArr = new JSONArray(jo.get("BannerItem").toString());
                for (int i = 0; i < jArr.length(); ++i) {
                    JSONObject bannerObject = jArr.getJSONObject(i);
                    // The image path is joined to the root folder, so with root "login" and
                    // bannerRes "a.png" the asset opened is "login/a.png"; tipRes is a string
                    // resource name, and an IOException from this constructor aborts the whole
                    // load.
                    BannerItem bannerItem = new BannerItem(getApplicationContext(),
                            mRootPath + File.separator + bannerObject.getString("bannerRes"),
                            bannerObject.getString("tipRes"));
                    bannerList.add(bannerItem);
                }
            }

            if (jo.has("TermsOfUseAndPrivacyPolicy")) {
                //用户协议，登录协议
                JSONObject uAgreeObject = new JSONObject(jo.get("TermsOfUseAndPrivacyPolicy").toString());
                // Each value is a string resource name; an unknown name makes getIdentifier return
                // 0, getString then throws Resources.NotFoundException, and the catch below marks
                // the load as failed.
                String termofuse = getStringByResName(uAgreeObject.getString("termsofuseRes"));
                String privacypolicy = getStringByResName(uAgreeObject.getString("privacypolicyRes"));
                String template = getStringByResName(uAgreeObject.getString("fullStrFormatRes"));
                initTermsOfUseAndPrivacyPolicy(termofuse, privacypolicy, template);

            } else {
                // Without an agreement block the bottom line is removed from the layout entirely.
                mTvBottom.setVisibility(View.GONE);
            }

            if (jo.has("about_service")) {
                JSONObject termObj = new JSONObject(jo.get("about_service").toString());
                termOfUseText = getStringByResName(termObj.get("textRes").toString());
                termOfUseHttp = termObj.get("http").toString();
            }

            if (jo.has("about_privacy")) {
                JSONObject privacyObj = new JSONObject(jo.get("about_privacy").toString());
                privacyPolicyText = getStringByResName(privacyObj.get("textRes").toString());
                privacyPolicyHttp = privacyObj.get("http").toString();
            }

            // The number is matched against each enum constant's appFlag value; any other number
            // falls back to OTHER.
            if (jo.has("appFlag")) {
                int appFlag = jo.getInt("appFlag");
                if (appFlag == LoginAppFlag.APP_SOCIAL.appFlag) {
                    mLoginAppFlag = LoginAppFlag.APP_SOCIAL;
                } else if (appFlag == LoginAppFlag.APP_SWEET_SOCIAL.appFlag) {
                    mLoginAppFlag = LoginAppFlag.APP_SWEET_SOCIAL;
                } else if (appFlag == LoginAppFlag.APP_SWEET_CHL.appFlag) {
                    mLoginAppFlag = LoginAppFlag.APP_SWEET_CHL;
                } else {
                    mLoginAppFlag = LoginAppFlag.OTHER;
                }
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtils.Assert(false);
        } finally {
            // Closes the reader and then the stream; errors from closing are ignored so the result
            // already computed is still returned.
            try {
                if (null != isr) {
                    isr.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (Throwable th) {
            }
        }
        return ret;
    }

    private void initViewPager(List<BannerItem> bannerList) {
        mBannerPagerAdapter = new BannerPagerAdapter(bannerList);
        mViewPager.setAdapter(mBannerPagerAdapter);
        // Returning false lets the pager handle the touch normally, so this listener only updates
        // the two flags.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        mOnViewPagerMoving = true;
                        break;
                    case MotionEvent.ACTION_DOWN: {
                        mOnViewPagerTouched = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mOnViewPagerMoving = false;
                        break;
                }
                return false;
            }
        });

        // Selection is reported for both swipes and timer moves, keeping the highlighted dot in
        // step with the page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                mIndicatorView.setIndex(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        mBannerPagerAdapter.notifyDataSetChanged();
        // The dot count must follow the adapter count, because setIndex only has a dot to mark
        // when this size matches the pages.
        mIndicatorView.setSize(mBannerPagerAdapter.getCount());
        // The first tick fires after three seconds and then every three seconds; TimerTask runs on
        // the Timer's own thread, so the page change is posted to the UI thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mOnViewPagerMoving) {
                            if (mOnViewPagerTouched) {
                                mOnViewPagerTouched = false;
                            } else {
                                int nextPage = 0;
                                int currentPage = mViewPager.getCurrentItem();
                                nextPage = currentPage + 1;
                                // Wraps around, so with three pages a tick on page 2 computes 3,
                                // which equals the count, and scrolls back to page 0.
                                if (nextPage == mBannerPagerAdapter.getCount()) {
                                    nextPage = 0;
                                }
                                mViewPager.setCurrentItem(nextPage, true);
                            }
                        }
                    }
                });
            }
        }, 3 * DateUtils.SECOND_IN_MILLIS, 3 * DateUtils.SECOND_IN_MILLIS);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initData2() {
        mViewPager = (ViewPager) findViewById(R.id.vp_banner);
        // The banner height is the screen width scaled by 300/360 plus 50dp, so a 1080 px wide
        // screen gives 1080 * 300 / 360 = 900 px plus 50dp in pixels.
        mViewPager.getLayoutParams().height = UIUtils.getScreenWidth(getApplicationContext()) * 300 / 360 + UIUtils.dp2px(getApplicationContext(), 50);
        mIndicatorView = (IndicatorView) findViewById(R.id.iv_indicator_view);
        mTvBottom = (TextView) findViewById(R.id.tv_bottom);
        // For this one package name the security message is hidden but still takes its space,
        // since INVISIBLE keeps it in the layout.
        if ("com.cam001.selfie".equals(getPackageName())) {
            findViewById(R.id.tv_login_security_msg).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void refresh() {
    }


    public void onFaceBookLoginClick(View view) {
        // Passes the app flag read from config so the login manager knows which app is signing in.
        UfotoLoginManager.loginFaceBook(mLoginAppFlag);
    }

    public void onGoogleLoginClick(View view) {
        UfotoLoginManager.loginGoogle(mLoginAppFlag);
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        Toast.makeText(LoginActivity.this, R.string.str_login_success, Toast.LENGTH_SHORT).show();
        UserManager.getInstance().updateMyAccount(userInfo);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void loginThirdPartSuccess(UserInfo userInfo) {
        mLoadingDialog = DialogUtil.getLoadingDialog(this);
        mLoadingDialog.show();
    }

    @Override
    public void cancel() {
    }

    @Override
    public void loginFail(int errorCode, String msg) {
        Toast.makeText(LoginActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
        DialogUtil.close(mLoadingDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the login manager so sign-in flows that report through
        // activity results can finish.
        UfotoLoginManager.OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UfotoLoginManager.destroy();
        mTimer.cancel();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.login.LoginActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.login.LoginActivity");
        super.onStart();
    }

    // translate string from res by name
    private String getStringByResName(String resName) {
        // Looks up a string resource by its name in this package, which lets the JSON config refer
        // to strings by name.
        return getResources().getString(getResources().getIdentifier(resName, "string", getPackageName()));
    }

    /**
     * Builds the bottom line from the template and colours or links each part; the spans assume
     * both names appear in the formatted text, in the order terms then privacy.
     */
    @SuppressLint("StringFormatInvalid")
    private void initTermsOfUseAndPrivacyPolicy(String termofuse, String privacypolicy, String fullStrFormat) {
        String fullStr;
        String lan = Locale.getDefault().getLanguage();
        // Arabic uses the template as is, so that template must already contain both names
        // literally for indexOf below to find them.
        if (lan.equalsIgnoreCase("ar")) {// 阿语不做格式化，直接使用模板
            fullStr = fullStrFormat;
        } else {
            fullStr = String.format(fullStrFormat, termofuse, privacypolicy);
        }


        SpannableString spannableString = new SpannableString(fullStr);
        int termofuse_index = fullStr.indexOf(termofuse);
        int privacypolicy_index = fullStr.indexOf(privacypolicy);


        // The four spans cover the text end to end: plain before the terms name, the terms link,
        // plain between, and a privacy link from its name to the end, so any text after the
        // privacy name is also tappable.
        spannableString.setSpan(new PrivacyPolicyNormalSpan(), 0, termofuse_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacyPolicyClickTextSpan(PrivacyPolicyType.TERM_OF_USE), termofuse_index, termofuse_index + termofuse.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new PrivacyPolicyNormalSpan(), termofuse_index + termofuse.length(), privacypolicy_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacyPolicyClickTextSpan(PrivacyPolicyType.PRIVACY_POLICY), privacypolicy_index, fullStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvBottom.setText(spannableString);
        // LinkMovementMethod is what makes ClickableSpan taps reach onClick, and a transparent
        // highlight hides the tap background.
        mTvBottom.setMovementMethod(LinkMovementMethod.getInstance());
        mTvBottom.setHighlightColor(Color.TRANSPARENT);

    }

    enum PrivacyPolicyType {
        TERM_OF_USE, PRIVACY_POLICY
    }

    /**
     * Extends ClickableSpan only to style the plain parts as grey 12dp text without underline; its
     * onClick does nothing.
     */
    class PrivacyPolicyNormalSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#333333"));
            ds.setTextSize(UIUtils.dp2px(getApplicationContext(), 12));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        }
    }


    /**
     * Styles a link as bold blue 12dp text and, when tapped, opens SettingWebActivity through
     * Router with the text and URL that loadConfig read for its type, using request code 0.
     */
    class PrivacyPolicyClickTextSpan extends ClickableSpan {
        PrivacyPolicyType type;

        public PrivacyPolicyClickTextSpan(PrivacyPolicyType type) {
            this.type = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#4285F4"));
            ds.setFakeBoldText(true);
            ds.setTextSize(UIUtils.dp2px(getApplicationContext(), 12));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            switch (type) {
                case TERM_OF_USE:
                    Router.getInstance().build("SettingWebActivity").putExtra("text", termOfUseText).putExtra("http", termOfUseHttp).exec(LoginActivity.this, 0);
                    break;
                case PRIVACY_POLICY:
                    Router.getInstance().build("SettingWebActivity").putExtra("text", privacyPolicyText).putExtra("http", privacyPolicyHttp).exec(LoginActivity.this, 0);
                    break;
            }
        }
    }


    /**
     * Keeps one dot ImageView per banner page in dots, in the same order as its child views,
     * reusing existing dots when the size changes.
     */
    public static class IndicatorView extends LinearLayout {
        final List<ImageView> dots = new ArrayList<>();

        public IndicatorView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        /**
         * A count of 0 or 1 clears all dots so a single page shows no indicator; otherwise dots
         * are added or removed at the end until the count matches, then the first dot is selected.
         */
        public void setSize(int count) {
            if (count <= 1) {
                this.dots.clear();
                this.removeAllViews();
                return;
            }
            while (this.dots.size() < count) {
                ImageView dot = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LayoutParams(UIUtils.dp2px(getContext(), 8), UIUtils.dp2px(getContext(), 8));
                params.setMargins(UIUtils.dp2px(getContext(), 3), 0, UIUtils.dp2px(getContext(), 3), 0);
                dot.setLayoutParams(params);
                this.dots.add(dot);
                addView(dot);
            }
            while (this.dots.size() > count) {
                removeView(this.dots.get(this.dots.size() - 1));
                this.dots.remove(this.dots.size() - 1);
            }
            setIndex(0);
        }

        /**
         * Marks only the dot at index as pressed; an index outside the list leaves every dot
         * normal.
         */
        public void setIndex(int index) {
            for (int i = 0; i < this.dots.size(); i++) {
                if (i == index) {
                    this.dots.get(i).setImageResource(R.drawable.shape_login_indicator_dot_press);
                } else {
                    this.dots.get(i).setImageResource(R.drawable.shape_login_indicator_dot_normal);
                }
            }
        }
    }

    /**
     * Pages are views built ahead of time by BannerItem, so instantiateItem adds the item's view
     * and returns that same view as the key, and isViewFromObject compares by identity.
     */
    protected static class BannerPagerAdapter extends PagerAdapter {
        final List<BannerItem> items;

        BannerPagerAdapter(List<BannerItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(items.get(position).itemView);
            return items.get(position).itemView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED tells the pager to keep its existing pages when
            // notifyDataSetChanged is called.
            return POSITION_UNCHANGED;
        }
    }

    /**
     * Inflates one banner page, decodes its image from assets and sets its tip text from a string
     * resource name.
     */
    private static class BannerItem {
        View itemView;
        ImageView bannerImage;
        TextView tipText;

        BannerItem(Context context, String bannerRes, String tipRes) throws IOException {
            itemView = View.inflate(context, R.layout.item_login_banner, null);
            bannerImage = (ImageView) itemView.findViewById(R.id.iv_banner);
            try {
                // An OutOfMemoryError while decoding leaves the image empty but keeps the page; an
                // IOException from opening the asset is thrown on to loadConfig.
                Bitmap image = BitmapFactory.decodeStream(context.getAssets().open(bannerRes));
                bannerImage.setImageBitmap(image);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            tipText = (TextView) itemView.findViewById(R.id.tv_tips);
            // The resource name is turned into an id and set through setText(int).
            tipText.setText(context.getResources().getIdentifier(tipRes, "string", context.getPackageName()));
        }
    }
}
