/*
 * Wraps IabHelper for Google Play in-app billing and reports every outcome to a single
 * OnAppBillingListener as a success flag plus data. The constructor starts setup asynchronously.
 * Only a successful setup sets mInitSucceed, registers the purchases-updated receiver and fires a
 * first inventory query, so purchase, consume and query calls made before that report failure at
 * once. The purchase and consume paths first run a synchronous inventory query to reject SKUs that
 * are already owned or not owned, then hand off to async helper calls whose listeners relay the
 * results. destroy unregisters the receiver and nulls the helper, so callbacks that arrive late
 * return silently.
 */
package com.cydelor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.cydelor.billing.util.IabBroadcastReceiver;
import com.cydelor.billing.util.IabException;
import com.cydelor.billing.util.IabHelper;
import com.cydelor.billing.util.IabResult;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @desp 应用内购管理器
 */
public class InAppBillingManager implements IabBroadcastReceiver.IabBroadcastListener {

    private static final String TAG = "InAppBilling";

    private Context mContext;
    /**
     * Set to null by destroy; every callback checks for null first, so results that arrive after
     * teardown are dropped.
     */
    private IabHelper mHelper;
    /**
     * 应用内支付监听器
     */
    private OnAppBillingListener mOnAppBillingListener;
    /**
     * 支付初始化成功
     */
    private boolean mInitSucceed;
    /**
     * 交易更新广播接收器
     */
    private IabBroadcastReceiver mBroadcastReceiver;

    /**
     * 查看当前的私有产品已购的情况
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.v(TAG, "Query inventory finished.");
            // A null helper means destroy has already run, so the result is dropped without
            // notifying the listener.
            if (mHelper == null) return;
            if (result.isFailure()) {
                // On failure the listener gets false along with whatever inventory object the
                // helper handed over.
                mOnAppBillingListener.onQueryInventoryFinished(false, inventory);
                Log.v(TAG, "Failed to query inventory: " + result);
            } else {
                Log.v(TAG, "Query inventory was successful.");
                mOnAppBillingListener.onQueryInventoryFinished(true, inventory);
            }
        }
    };

    /**
     * 私有产品购买回调
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                    // Same teardown guard as the inventory callback.
                    if (mHelper == null) return;

                    // The three branches are exclusive and each notifies the listener exactly
                    // once: a helper failure, then the payload check, then success.
                    if (result.isFailure()) {
                        mOnAppBillingListener.onPurchaseFinished(false, purchase);
                        Log.v(TAG, "Error purchasing: " + result);
                        return;
                    } else if (!verifyDeveloperPayload(purchase)) {
                        Log.v(TAG, "Error purchasing. Authenticity verification failed.");
                        mOnAppBillingListener.onPurchaseFinished(false, purchase);
                        return;
                    } else {
                        Log.d(TAG, "Purchase successful.");
                        mOnAppBillingListener.onPurchaseFinished(true, purchase);
                        return;
                    }
                }
            };

    /** 私有产品消耗回调 */
    IabHelper.OnConsumeFinishedListener consumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                    // Consumption results after destroy are dropped the same way.
                    if (mHelper == null) return;

                    // The listener gets the consumed purchase together with the outcome, so it can
                    // grant or withhold the item.
                    if (result.isSuccess()) {
                        mOnAppBillingListener.onConsumeAsyncFinished(true, purchase);
                        Log.d(TAG, "Consumption successful. Provisioning.");
                    } else {
                        mOnAppBillingListener.onConsumeAsyncFinished(false, purchase);
                        Log.d(TAG, "Error while consuming: " + result);
                    }
                    Log.d(TAG, "End consumption flow.");
                }
            };

    /**
     * 初始化内购支付
     * @param context           the context
     * @param publicKey         Google Play Console 产生的公钥
     * @param mOnAppBillingListener
     */
    public InAppBillingManager(Context context, String publicKey, OnAppBillingListener mOnAppBillingListener) {
        // The listener is stored before setup starts because the setup callback uses it, on
        // failure as well as on success.
        mContext = context;
        mHelper = new IabHelper(mContext, publicKey);
        this.mOnAppBillingListener = mOnAppBillingListener;

        //可以打开此变量来控制Log的调试开关
        mHelper.enableDebugLogging(false);

        Log.v(TAG, "Starting setup.");
        // Setup completes asynchronously; everything in the callback runs later, not before the
        // constructor returns.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                Log.v(TAG, "Setup finished.");

                // Failure is reported before the null check, so the listener still hears about it
                // even if destroy has already run.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    mOnAppBillingListener.onInitFinished(false);
                    Log.v(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }
                if (mHelper == null) return;

                // Set before the receiver is registered; destroy relies on this flag to know that
                // there is a receiver to unregister.
                mInitSucceed = true;
                // 接收关于购买和其他交易更新的广播
                mBroadcastReceiver = new IabBroadcastReceiver(InAppBillingManager.this);
                // Broadcasts with this action reach receivedBroadcast through the
                // IabBroadcastReceiver built above.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

                mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);

                mOnAppBillingListener.onInitFinished(true);
                Log.v(TAG, "Setup successful. Querying inventory.");
                // The result of this first query reaches the listener through
                // queryInventoryFinishedListener.
                queryInventoryAsync();
            }
        });
    }

    /**
     * 收到广播
     */
    @Override
    public void receivedBroadcast() {
        // 收到交易更新后重新查询库存
        if (mHelper == null) return;
        // There is no mInitSucceed check here because the receiver only exists after a successful
        // setup.
        Log.v(TAG, "Received broadcast notification. Querying inventory.");
        try {
            // The helper runs one async operation at a time; if one is already in progress this
            // refresh is skipped, and only a log line records it.
            mHelper.queryInventoryAsync(queryInventoryFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.v(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * 释放支付
     */
    public void destroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, and
        // registration only happens after a successful setup, hence the guard.
        if (mInitSucceed) {
            if (mBroadcastReceiver != null) {
                mContext.unregisterReceiver(mBroadcastReceiver);
            }

            // 销毁 helper.
            Log.v(TAG, "Destroying helper.");
            if (mHelper != null) {
                // disposeWhenFinished lets a running async operation finish; nulling the field
                // afterwards makes the callbacks and public methods treat the manager as shut
                // down.
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        }
    }

    /**
     * 确认开发人员payload是正确的。
     * 实施提示:
     * 通过将此方法实现为以下假设之一，可以使此操作安全：
     * A. 如果您是应用程序的唯一用户，则不需要验证，也不需要编写代码。
     * B. 您可以计算在购买时创建的字符串的签名，并将其作为开发人员payload。
     * 则在此处验证它。有关生成签名和验证签名的详细信息，请参阅Base64和Signature类中的文档。
     * C. 您可以通过将开发payload的任何内容都设置为对应于局部或服务器的交易记录来购买客户。
     * 您可以在此方法中进行验证，以确定交易是否为已授权的用户购买的，例如查找本地或服务器数据库
     * 以查找开发payload的匹配交易。
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        /*
         * TODO：验证payload。
         * 这将是购买时传递的相同字符串
         */
        return true;
    }

    /**
     * Must be forwarded from the hosting Activity so the helper can finish a purchase flow it
     * launched.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Returns false before setup so that the caller handles the result itself.
        if (!mInitSucceed) return false;
        // 将结果交给 Helper 处理
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 启动购买流程（私有产品）
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode) {
        // Fails fast with a null purchase, so the listener must accept null here.
        if (!mInitSucceed || mHelper == null) {
            mOnAppBillingListener.onPurchaseFinished(false, null);
            return;
        }
        try {
            // Synchronous query; an SKU that is already owned is reported as a failure with a null
            // purchase instead of opening the purchase UI.
            Inventory inventory = mHelper.queryInventory();
            if (!inventory.hasPurchase(sku)) {
                String payload = "payload";
                mHelper.launchPurchaseFlow(activity, sku, requestCode, mPurchaseFinishedListener, payload);
            } else {
                mOnAppBillingListener.onPurchaseFinished(false, null);
                Log.v(TAG, "onPurchase failed," + sku + " has already Purchased");
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            // When another async operation is running, or the query throws, nothing is reported to
            // the listener; only a log or a stack trace records it.
            Log.v(TAG, "Error launching purchase flow. Another async operation in progress.");
        } catch (IabException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动购买流程（私有产品）
     */
    public void launchPurchaseFlow(Activity activity, String sku, String uid, int requestCode) {
        if (!mInitSucceed || mHelper == null) {
            mOnAppBillingListener.onPurchaseFinished(false, null);
            return;
        }
        try {
            Inventory inventory = mHelper.queryInventory();
            if (!inventory.hasPurchase(sku)) {
                // Same flow as the overload above, except that the payload embeds the uid in a
                // small JSON-style string.
                String payload = "{\"uid\": \" " + uid + "\"}" ;
                mHelper.launchPurchaseFlow(activity, sku, requestCode, mPurchaseFinishedListener, payload);
            } else {
                mOnAppBillingListener.onPurchaseFinished(false, null);
                Log.v(TAG, "onPurchase failed," + sku + " has already Purchased");
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.v(TAG, "Error launching purchase flow. Another async operation in progress.");
        } catch (IabException e) {
            e.printStackTrace();
        }
    }

    /**
     * 消耗一件商品
     */
    public void consumeAsync(String sku) {
        // Uses the same fail-fast convention as purchasing, reporting a null purchase.
        if (!mInitSucceed || mHelper == null) {
            mOnAppBillingListener.onConsumeAsyncFinished(false, null);
            return;
        }
        try {
            Inventory inventory = mHelper.queryInventory();
            // Only a purchase found in the current inventory can be consumed; the outcome arrives
            // through consumeFinishedListener.
            if (inventory.hasPurchase(sku)) {
                mHelper.consumeAsync(inventory.getPurchase(sku), consumeFinishedListener);
            } else {
                Log.v(TAG, "consume failed," + sku + " has not Purchase");
                mOnAppBillingListener.onConsumeAsyncFinished(false, null);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Both exceptions end without a listener callback.
            e.printStackTrace();
        } catch (IabException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动订阅流程
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode) {
        if (!mInitSucceed || mHelper == null) {
            mOnAppBillingListener.onPurchaseFinished(false, null);
            return;
        }
        try {
            Inventory inventory = mHelper.queryInventory();
            // A new subscription is started unless the SKU is owned and auto-renewing, so an owned
            // subscription that no longer renews can be bought again.
            if (!(inventory.hasPurchase(sku) && inventory.getPurchase(sku).isAutoRenewing())) {
                String payload = "payload";
                mHelper.launchSubscriptionPurchaseFlow(activity, sku, requestCode, mPurchaseFinishedListener, payload);
            } else {
                Log.v(TAG, "onSubscriptionPurchase failed," + sku + " has already SubscriptionPurchase");
                mOnAppBillingListener.onPurchaseFinished(false, null);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.v(TAG, "Error launching purchase flow. Another async operation in progress.");
        } catch (IabException e) {
            e.printStackTrace();
        }
    }


    /**
     * 查看当前的私有产品已购的情况
     */
    public void queryInventoryAsync() {
        // Unlike the broadcast refresh, this checks mInitSucceed and reports false with a null
        // inventory when billing is not ready.
        if (!mInitSucceed || mHelper == null) {
            mOnAppBillingListener.onQueryInventoryFinished(false, null);
            return;
        }
        try {
            mHelper.queryInventoryAsync(queryInventoryFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.v(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * 查看当前的私有产品的所有产品情况
     */
    public Inventory queryInventory() {
        // Returns null both when billing is not ready and when the query throws, so null does not
        // tell the two cases apart.
        if (!mInitSucceed || mHelper == null) {
            return null;
        }
        try {
            return mHelper.queryInventory();
        } catch (IabException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取商品详情
     * @param mPackageName
     * @param itemType
     * @param mProductList
     */
    public List<SkuDetails> getSkuDetails(String mPackageName, String itemType, ArrayList<String> mProductList) {
        // Returns null before setup; the same null also comes back on a non-zero response code or
        // a RemoteException.
        if (!mInitSucceed || mHelper == null) {
            return null;
        }
        List<SkuDetails> mProductListDetails = null;
        try {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", mProductList);
            // Queries the billing service with API version 3, passing the SKU ids under the
            // ITEM_ID_LIST key.
            Bundle skuDetails = mHelper.getSkuDetails(3, mPackageName, itemType, querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            // A response code of 0 is the billing API's OK code; any other value leaves the result
            // null.
            if (response == 0) {
                // The list is created before parsing, so a JSONException partway through returns
                // the entries parsed so far rather than null.
                mProductListDetails = new ArrayList<>();
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                for (String thisResponse : responseList) {
                    // Each DETAILS_LIST entry is a JSON string that is parsed into SkuDetails of
                    // the requested item type.
                    mProductListDetails.add(new SkuDetails(itemType, thisResponse));
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mProductListDetails;
    }

    /**
     * 应用内支付监听器
     */
    public interface OnAppBillingListener {
        /**
         * Called once, after setup finishes, with its outcome; the other calls only proceed after
         * a true result.
         */
        void onInitFinished(boolean succeed);
        /**
         * 私有产品购买回调接口
         */
        void onPurchaseFinished(boolean succeed, Purchase purchase);
        /**
         * 私有产品消耗回调接口
         */
        void onConsumeAsyncFinished(boolean succeed, Purchase purchase);
        /**
         * 查看当前的私有产品已购的情况回调接口
         */
        void onQueryInventoryFinished(boolean succeed, Inventory inventory);
    }
}
