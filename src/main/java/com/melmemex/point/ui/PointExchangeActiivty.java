/*
 * Shows one points-shop card chosen from the list and lets the user spend points on it. onCreate
 * reads the card's shop id, color tag, day name and point cost from the launching Intent, loads or
 * creates the points record for the logged-in user, styles the card and button, and wires the
 * exchange button. A click either asks CardItemExchangePresenterImpl to consume points, which
 * answers through onResult or onTokenInvalid, or opens a dialog that leads to MakePointActivity.
 * onResult deducts the cost from mPointUserInfo and saves it, and a login started from
 * onTokenInvalid refreshes mUserInfo in onActivityResult.
 */
package com.melmemex.point.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.evvemex.facecam.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.login.LoginManager;
import com.melmemex.onevent.OnEvent_2_70;
import com.melmemex.point.Impl.CardItemExchangePresenterImpl;
import com.melmemex.point.PointManager;
import com.melmemex.point.PointPageViewInterface;
import com.melmemex.point.presenter.PointUserInfo;
import com.melmemex.util.ToastUtil;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UserInfo;

public class PointExchangeActiivty extends BaseActivity implements PointPageViewInterface.ExchangePointResponse {

    private PointListCardItemView mCardView;
    private TextView mTvExchange;
    private PointUserInfo mPointUserInfo;
    private UserInfo mUserInfo;
    /**
     * -1 marks a missing "detail_point_shop_id" extra; while it stays -1 the exchange button does
     * nothing.
     */
    private int mShopId = -1;
    private CardItemExchangePresenterImpl mExchangePresenterImpl;
    //当前卡片折算成的积分数
    private int mCurrIntegralNum;
    /**
     * Kept in a field so either dialog button can dismiss it through hideDialog; replaced on each
     * click that finds too few points.
     */
    private Dialog mNoEnoughPointDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The start-trace timestamp is recorded before super.onCreate, as in the onStart and
        // onResume overrides.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.point.ui.PointExchangeActiivty");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_card_item_activity);
        // The presenter receives this activity as its ExchangePointResponse, so results arrive in
        // onResult and onTokenInvalid.
        mExchangePresenterImpl = new CardItemExchangePresenterImpl(this);

        // mUserInfo may be null for a logged-out user; the click handler then skips the exchange.
        mUserInfo = LoginManager.getIntance().getUserInfo(this);
        mPointUserInfo = PointManager.getInstance().getPointUserInfo(this, mUserInfo);
        if (mPointUserInfo == null) {
            //创建默认模型
            mPointUserInfo = new PointUserInfo();
            // After this block mPointUserInfo is never null, which onResult relies on when it
            // deducts points.
            PointManager.getInstance().savePointUserInfo(this, mPointUserInfo, mUserInfo);
        }
        findViewById(R.id.card_item_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCardView = (PointListCardItemView) findViewById(R.id.card_item_view);
        mTvExchange = (TextView) findViewById(R.id.exchange_btn_txt);
        mShopId = getIntent().getIntExtra("detail_point_shop_id", -1);
        String detailColor = getIntent().getStringExtra("detail_card_view_color");

        // The color tag is applied only when present, otherwise card and button keep their layout
        // defaults; only the four _BIG tags pick a button selector, so a small tag recolors the
        // card but not the button.
        if (!TextUtils.isEmpty(detailColor)) {
            mCardView.setBackgroundColor(detailColor);
            switch (detailColor) {
                case PointListCardItemView.COLOR_BLUE_BIG:
                    mTvExchange.setBackgroundResource(R.drawable.point_card_item_blue_selector);
                    break;
                case PointListCardItemView.COLOR_GREEN_BIG:
                    mTvExchange.setBackgroundResource(R.drawable.point_card_item_green_selector);
                    break;
                case PointListCardItemView.COLOR_YELLOW_BIG:
                    mTvExchange.setBackgroundResource(R.drawable.point_card_item_yellow_selector);
                    break;
                case PointListCardItemView.COLOR_RED_BIG:
                    mTvExchange.setBackgroundResource(R.drawable.point_card_item_red_selector);
                    break;
            }
        }
        String detailName = getIntent().getStringExtra("detail_point_name");
        mCurrIntegralNum = getIntent().getIntExtra("detail_point_integral_num", 0);

        // Both the card text and the instruction line depend on the name, so without it the point
        // cost is not shown either.
        if (!TextUtils.isEmpty(detailName)) {
            mCardView.setName(detailName, mCurrIntegralNum + "");
            TextView tvInstruction = (TextView) findViewById(R.id.product_instructions_item_1);
            tvInstruction.setText(String.format(getResources().getString(R.string.txt_point_card_instruction_1), detailName));
        }

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Width left after four 15dp gaps, e.g. a 1080px screen at density 3 gives 1080 - 4*45 =
        // 900, which keeps the drawable's own size.
        int realWidth = screenWidth - UIUtils.dp2px(this, 15) * 4;
        // With a 480px screen at density 1, realWidth is 480 - 60 = 420, so the image becomes 420
        // wide and (int)(420 / 2.1818182f) = 192 high.
        if (realWidth < 600) {//小于600px时按卡片比例缩放，否则用drawable源宽高
            mCardView.mIvBg.setLayoutParams(new RelativeLayout.LayoutParams(realWidth, (int) (realWidth / 2.1818182f)));
        }

        mTvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored true under "sp_key_vip_ads" ends the click with a toast, so no points
                // are spent.
                if (mConfig.getPreferenceBooleanValue("sp_key_vip_ads", false)) {
                    //已是付费VIP用户，直接去掉广告提示
                    ToastUtil.showShortToast(PointExchangeActiivty.this, R.string.setting_pay_for_ad_payed);
                    return;
                }
                // Missing user info or shop id makes the click a silent no-op; mPointUserInfo is
                // non-null after onCreate.
                if (mPointUserInfo != null && mUserInfo != null && mShopId != -1) {
                    // A balance equal to the cost is enough; the balance itself changes only in
                    // onResult after the server reports success.
                    if (mPointUserInfo.integralNum >= mCurrIntegralNum) {
                        mExchangePresenterImpl.consumePointResponse(mUserInfo.uid, mUserInfo.token, mShopId);
                        OnEvent_2_70.onEventWithArgs(PointExchangeActiivty.this, "point_custompage_item_custombtn_click", "productid", mShopId + "");
                    } else {//不足提示充值
                        OnEvent_2_70.onEventWithArgs(PointExchangeActiivty.this, "point_custompage_lesspointdlg", "action", "show");
                        mNoEnoughPointDialog = NoticeDialog.showNormalAlterDialogLikeSystemStyle(PointExchangeActiivty.this, getString(R.string.txt_point_not_enough),
                                getString(R.string.txt_point_dialog_btn_ok), getString(R.string.txt_point_dialog_btn_cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideDialog(mNoEnoughPointDialog);
                                        // RESULT_OK tells the launching PointListActivity to
                                        // finish as well, since it closes itself on that result
                                        // for its card request.
                                        setResult(RESULT_OK);
                                        OnEvent_2_70.onEventWithArgs(PointExchangeActiivty.this, "point_custompage_lesspointdlg", "action", "watchvideo");
                                        Intent intent = new Intent(PointExchangeActiivty.this, MakePointActivity.class);
                                        intent.putExtra("from_less_point", true);
                                        // CLEAR_TOP reuses a MakePointActivity already in the task
                                        // and drops the activities above it; this screen then
                                        // finishes without animation.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finishWithoutAnim();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideDialog(mNoEnoughPointDialog);
                                        OnEvent_2_70.onEventWithArgs(PointExchangeActiivty.this, "point_custompage_lesspointdlg", "action", "cancel");
                                    }
                                });
                    }
                }
            }
        });

    }

    /**
     * Dismisses only a showing dialog of a live activity: from API 17 isDestroyed is checked,
     * while older releases, which lack that call, check isFinishing and catch any exception from
     * dismiss.
     */
    private void hideDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!this.isDestroyed()) {
                    dialog.dismiss();
                }
            } else {
                if (!this.isFinishing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            ToastUtil.showShortToast(this, R.string.txt_point_exchange_success);
            // Deducts locally instead of re-reading the balance, e.g. 500 points minus a 300-point
            // card leaves 200, which is then saved for this user.
            mPointUserInfo.integralNum = mPointUserInfo.integralNum - mCurrIntegralNum;
            PointManager.getInstance().savePointUserInfo(this, mPointUserInfo, mUserInfo);
            //发广播去掉广告View
            sendBroadcast(new Intent("com.evvemex.facecam.pay.for.ad.success"));
            // Runs only on a true result, after the save, so a failed exchange never sets this
            // flag.
            AppConfig.getInstance().setPointVipAds(true);
        } else {
            // Any false result is reported as a network error and the points are left untouched.
            ToastUtil.showShortToast(this, R.string.common_network_error);
        }
    }

    @Override
    public void onTokenInvalid() {
        ToastUtil.showShortToast(this, R.string.str_login_tokeninvalid);
        // Request code 8 is matched in onActivityResult to reload the user after login.
        Router.getInstance().build("login").putExtra("config", "login/a").exec(PointExchangeActiivty.this, 8);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login refreshes mUserInfo; mPointUserInfo stays the record loaded in
        // onCreate.
        if (resultCode == RESULT_OK && requestCode == 8) {
            mUserInfo = LoginManager.getIntance().getUserInfo(this);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.point.ui.PointExchangeActiivty");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.point.ui.PointExchangeActiivty");
        super.onStart();
    }
}
