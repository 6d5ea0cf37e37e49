/*
 * Subscription purchase screen that offers three plans, connects to in-app billing, shows live
 * prices and buys the selected plan. initControl builds the tiles with quarterly preselected.
 * initBilling runs only when the network is up, and its init callback fetches SKU details on a
 * background thread, then posts them to the main thread for display. An inventory callback records
 * the owned purchases, which the buy button checks before starting the purchase flow. The flow's
 * result comes back through onActivityResult to the billing manager. A successful purchase
 * persists the subscription, broadcasts it and closes the page, and closing always destroys the
 * billing manager.
 */
package com.evvemex.facecam.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.route.Activity;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.onevent.OnEvent_2_62;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.ToastUtil;
import com.melmemex.util.Util;
import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Activity(path = "subsribeact")
public class SubscribeActivity extends BaseActivity implements View.OnClickListener {

    private PurchaseItemView mMonthly;
    private PurchaseItemView mQuarterly;
    private PurchaseItemView mAnnual;
    /**
     * This holds the tile that currently shows as selected, so the next selection can clear it
     * first.
     */
    private PurchaseItemView mLastSelectItem;
    private TextView mPurchaseBtn;

    InAppBillingManager billingManager;

    //商品名称 需要与google商品管理中的一致
    public static final String SKU_1 = "vip_month";
    public static final String SKU_2 = "vip_month_3";
    public static final String SKU_3 = "vip_month_12";
    /**
     * This is the request code for the purchase flow. onActivityResult hands every result to the
     * billing manager, which decides whether the result belongs to it.
     */
    public static final int RC_REQUEST = 10001;
    SubscribeManager subscribeManager;

    /**
     * Stays false until the billing init callback reports success, and also when initBilling
     * skipped setup because the network was down. order refuses to buy while it is false.
     */
    private boolean isInitSuccess;

    /**
     * This static list holds the SKU identifiers requested in one getSkuDetails call.
     */
    public static ArrayList<String> skuList = new ArrayList<>();
    static {
        skuList.add(SKU_1);
        skuList.add(SKU_2);
        skuList.add(SKU_3);
    }
    private Inventory mInventory;
    /**
     * The default matches the quarterly tile that initControl preselects.
     */
    private String mSelectSku = SKU_2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.evvemex.facecam.subscribe.SubscribeActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        subscribeManager = SubscribeManager.getInstance();
        initControl();
        // initControl must run before initBilling, because the billing callbacks write prices into
        // the tiles it looks up.
        initBilling();
    }

    private void initControl() {
        mPurchaseBtn = (TextView) findViewById(R.id.tv_purchase);
        mPurchaseBtn.setOnClickListener(this);
        mMonthly = (PurchaseItemView) findViewById(R.id.pur_item_view_monthly);
        mQuarterly = (PurchaseItemView) findViewById(R.id.pur_item_view_quarterly);
        mAnnual = (PurchaseItemView) findViewById(R.id.pur_item_view_annual);

        mMonthly.setPurchaseData(PurchaseItemView.PURCHASE_MONTHLY, R.string.subscribe_monthly, "...", "");
        mMonthly.setOnClickListener(this);
        mQuarterly.setPurchaseData(PurchaseItemView.PURCHASE_QUARTERLY, R.string.subscribe_quarterly, "...", "");
        mQuarterly.setOnClickListener(this);
        // Quarterly starts selected, so its badge is set here directly rather than through a
        // click.
        mQuarterly.setPurchaseSelected(true);
        mQuarterly.setmTvMostPopular(PurchaseItemView.PURCHASE_QUARTERLY);
        mLastSelectItem = mQuarterly;
        // The annual tile's date field reuses the quarterly string resource.
        mAnnual.setPurchaseData(PurchaseItemView.PURCHASE_ANNUAL, R.string.subscribe_quarterly, "...", "");
        mAnnual.setOnClickListener(this);

        findViewById(R.id.pur_iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithoutAnim();
            }
        });

        findViewById(R.id.act_sub_rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithoutAnim();
            }
        });

        // An empty listener still makes the panel clickable, so taps on the panel are consumed
        // here instead of closing the page.
        findViewById(R.id.sub_context_rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // On narrow screens the panel width becomes the screen width minus dip2px(19) on each
        // side. Its height then wraps its content.
        if (mConfig.screenWidth <= 480) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.sub_context_rl);
            relativeLayout.getLayoutParams().width = mConfig.screenWidth - DensityUtil.dip2px(this, 19) * 2;
            relativeLayout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    private void initBilling() {
        // With no network the billing manager is never created, so billingManager stays null and
        // every later billing step is skipped.
        if (CommonUtil.isNetworkAvailable(this)) {
            String mKey = subscribeManager.getBase64EncodedPublicKey(this);
            billingManager = new InAppBillingManager(this, mKey, new InAppBillingManager.OnAppBillingListener() {
                @Override
                public void onInitFinished(boolean success) {
                    // Only a successful init leads to the price query.
                    isInitSuccess = success;
                    if (success) {
                        syncProductInfo();
                    }
                }

                @Override
                public void onQueryInventoryFinished(boolean success, Inventory inventory) {
                    if (success) {
                        // The inventory goes both to the shared manager, which persists the owned
                        // state, and to this field, which the buy button uses to skip plans
                        // already owned.
                        SubscribeManager.getInstance().sync(inventory);
                        mInventory = inventory;
                    }
                }

                @Override
                public void onPurchaseFinished(boolean success, Purchase purchase) {
                    Map<String, String> mMap = new HashMap<>();
                    String result = "buy";
                    // Only a successful result that includes a purchase with hasPurchased leads to
                    // onSubSuccess. The analytics event fires for every outcome, including
                    // failures.
                    if (success) {
                        if (purchase != null && purchase.hasPurchased()) {
                            onSubSuccess(purchase);
                            result = "recover";
                        }
                    }
                    OnEvent_2_61.onEventWithArgs(SubscribeActivity.this, "setting_ad_buy_click", "buy_or_recover", result);
                }

                @Override
                public void onConsumeAsyncFinished(boolean success, Purchase purchase) {

                }
            });
        }
    }

    /**
     * This stores the purchase, sets the VIP flag, tells any receivers through a broadcast and
     * then finishes, which also destroys the billing manager.
     */
    private void onSubSuccess(Purchase purchase) {
        Log.e("SubscribeActivity", "******onSubSuccess********");
        SubscribeManager.getInstance().putPurChase(this, purchase);
        AppConfig.getInstance().setVipAds(true);

        sendBroadcast(new Intent("com.evvemex.facecam.pay.for.ad.success"));
        finish();
    }

    private void syncProductInfo() {
        // getSkuDetails runs off the main thread. The views are updated only through postToMain,
        // and only when a list came back.
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                if (billingManager != null) {
                    String packageName = getPackageName();
                    // The "subs" type asks for subscription products, and all three SKUs are
                    // fetched at once.
                    final List<SkuDetails> skuDetailsList = billingManager.getSkuDetails(packageName, "subs", skuList);
                    if (skuDetailsList != null) {
                        UIUtils.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                showProductDetail(skuDetailsList);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The monthly tile shows the store price as is, with a per-month suffix. The quarterly and
     * annual tiles show the total divided by 3 or 12 per month, keeping the currency prefix. Each
     * also shows a saving label built from the SKU description, formatted into subscribe_btn_off
     * and uppercased.
     */
    private void showProductDetail(List<SkuDetails> skuDetailsList) {
        for (SkuDetails details : skuDetailsList) {
            if (SKU_1.equals(details.getSku())) {
                if (!TextUtils.isEmpty(details.getPrice())) {
                    mMonthly.setPrice(details.getPrice() + "/" + getString(R.string.subscribe_mo));
                    mMonthly.setSAVE("");
                }
            } else if (SKU_2.equals(details.getSku())) {
                if (!TextUtils.isEmpty(details.getPrice())) {
                    // Everything before the first digit is treated as the currency prefix. For
                    // example, "$29.99" gives index 1, prefix "$" and number "29.99".
                    int numericIndex = getNumericIndex(details.getPrice());
                    float price = getPrice(details.getPrice().substring(numericIndex), 3);
                    if (price != -1) {
                        String format = new DecimalFormat("##0.00").format(price);
                        mQuarterly.setPrice(details.getPrice().substring(0, numericIndex) + format + "/" + getString(R.string.subscribe_mo));
                    } else {
                        mQuarterly.setPrice(details.getPrice() + "/" + getString(R.string.subscribe_mo));
                    }
                }
                if (!TextUtils.isEmpty(details.getDescription())) {
                    mQuarterly.setSAVE(String.format(getString(R.string.subscribe_btn_off), "" + details.getDescription()).toUpperCase());
                }
            } else if (SKU_3.equals(details.getSku())) {
                if (!TextUtils.isEmpty(details.getPrice())) {
                    int numericIndex = getNumericIndex(details.getPrice());
                    // For example, "29.99" divided by 12 is about 2.499, which the "##0.00"
                    // pattern rounds to 2.50, so the tile reads "$2.50/" followed by the per-month
                    // string.
                    float price = getPrice(details.getPrice().substring(numericIndex), 12);
                    if (price != -1) {
                        String format = new DecimalFormat("##0.00").format(price);
                        mAnnual.setPrice(details.getPrice().substring(0, numericIndex) + format + "/" + getString(R.string.subscribe_mo));
                    } else {
                        mAnnual.setPrice(details.getPrice() + "/" + getString(R.string.subscribe_mo));
                    }
                }
                if (!TextUtils.isEmpty(details.getDescription())) {
                    mAnnual.setSAVE(String.format(getString(R.string.subscribe_btn_off), "" + details.getDescription()).toUpperCase());
                }
            }
        }
    }

    /**
     * This returns the parsed amount divided by number, or -1 when parsing throws, and callers
     * check for that sentinel.
     */
    private float getPrice(String substring, int number) {
        float price = -1;
        // The default-locale number format decides which decimal and grouping separators are
        // accepted. parse reads from the start of the string and stops at the first character it
        // cannot use, so trailing text is ignored.
        NumberFormat nf = NumberFormat.getNumberInstance();
        try {
            Float floatPrice = Float.valueOf(nf.parse(substring).floatValue());
            price = floatPrice / number;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return price;
    }

    /**
     * This returns the index of the first ASCII digit, or -1 when the string has none.
     */
    public int getNumericIndex(String str) {
        for (int i = 0; i < str.length(); i++) {
            if ("0123456789".indexOf(str.charAt(i)) != -1) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pur_item_view_monthly:
                setSelectItemView(mMonthly, PurchaseItemView.PURCHASE_MONTHLY);
                mSelectSku = SKU_1;
                break;
            case R.id.pur_item_view_quarterly:
                setSelectItemView(mQuarterly, PurchaseItemView.PURCHASE_QUARTERLY);
                mSelectSku = SKU_2;
                break;
            case R.id.pur_item_view_annual:
                setSelectItemView(mAnnual, PurchaseItemView.PURCHASE_ANNUAL);
                mSelectSku = SKU_3;
                break;
            case R.id.tv_purchase:
                // The analytics type names follow mSelectSku, and an unknown SKU is reported as
                // quarter.
                if (Util.isNetworkAvailable(this)) {
                    String type = "";
                    switch (mSelectSku) {
                        case SKU_1: {
                            type = "monty";
                            break;
                        }
                        case SKU_2: {
                            type = "quarter";
                            break;
                        }
                        case SKU_3: {
                            type = "year";
                            break;
                        }
                        default: {
                            type = "quarter";
                            break;
                        }
                    }
                    OnEvent_2_61.onEventWithArgs(this, "subscribe_page_buybtn_click", "type", type);
                    // A plan that the last inventory marks as already purchased starts no purchase
                    // flow and shows nothing. Without an inventory, the flow always starts.
                    boolean isPossessed = false;
                    if (mInventory != null) {
                        Purchase purchase = mInventory.getPurchase(mSelectSku);
                        if (purchase != null && purchase.hasPurchased()) {
                            isPossessed = true;
                        }
                    }

                    if (!isPossessed) {
                        order(mSelectSku);
                    }
                } else {
                    ToastUtil.showShortToast(this, R.string.common_network_error);
                }

        }
    }

    /**
     * The previous tile is cleared first, which also hides its badge. The new tile is then
     * selected and given the badge for its period.
     */
    private void setSelectItemView(PurchaseItemView itemview, String purchaseType) {
        if (mLastSelectItem != null) {
            mLastSelectItem.setPurchaseSelected(false);
        }
        mLastSelectItem = itemview;
        mLastSelectItem.setPurchaseSelected(true);
        mLastSelectItem.setmTvMostPopular(purchaseType);
    }

    /**
     * The network check is repeated here. A failed or skipped billing init shows the network error
     * toast, while a missing network with init done does nothing.
     */
    public void order(String sku) {
        if (CommonUtil.isNetworkAvailable(this)) {
            if (!isInitSuccess) {
                ToastUtils.showShortToast(this, R.string.common_network_error);
            } else {
                if (billingManager != null) {
                    billingManager.launchSubscriptionPurchaseFlow(this, sku, RC_REQUEST);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithoutAnim();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.evvemex.facecam.subscribe.SubscribeActivity");
        super.onResume();
        // Each time the page resumes with a non-empty "from" extra, a page-show event is logged,
        // so returning from the purchase flow logs it again.
        String from = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(from)) {
            Map<String, String> map = new HashMap<>();
            map.put("from", from);
            OnEvent_2_62.onEventWithArgs(this, "subscribe_page_show", map);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Releasing the manager in finish covers the close button, the background tap, back and a
        // successful purchase. Setting it to null stops later callbacks from using it.
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing manager gets the result first, and the superclass only sees requests the
        // manager did not handle.
        if (billingManager != null && !billingManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.evvemex.facecam.subscribe.SubscribeActivity");
        super.onStart();
    }
}
