/*
 * Sells two consumable in-app products through InAppBillingManager: super likes and cancels. It
 * records each purchase with the challenge server and only then consumes it. The constructor reads
 * a public key from a decrypted asset, and if none is read, billing stays off and most entry
 * points return at once. launchPurchase stores the product type and starts the flow, and the host
 * activity must pass its results to onBuyActivityResult. onPurchaseFinished then sends the order
 * to requestPurchaseSuperLike or requestPurchaseCancel, and these report a BUY_STATUS code to the
 * onBuyResultListener. syncOrder queries the inventory, which loads product details and resends
 * owned purchases that were never consumed.
 */
package com.cydelor.challenge.manager;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.utils.CipherUtil;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * iab 购买管理类
 */

public class GooglePayManager {

    public static final String SKU_LIKE = "";
    /**
     * Product ids used for the purchase flow, the details query and consumption.
     */
    public static final String SKU_SUPER_LIKE = "1000_superlike10";
    public static final String SKU_CANCEL = "1000_rewind10";

    /**
     * Passed as the second argument of onBuyResult. A 303 means billing took payment but the
     * server did not confirm it, so the purchase stays unconsumed and a later inventory query
     * resends it.
     */
    public static final int BUY_STATUS_SUCCESS = 200;
    public static final int BUY_STATUS_GOOGLE_INVAILD = 301;
    public static final int BUY_STATUS_BUY_FAIL = 302;
    public static final int BUY_STATUS_BUY_SUCCESS_BUT_SYNC_SERVER_FAIL = 303;

    private static final String TAG = "GooglePayManager";

    /**
     * Stays null when no public key could be read.
     */
    private InAppBillingManager inAppBillingManager;
    /**
     * Becomes true only when billing setup reports success. destroy clears it, and every check of
     * mEnable then turns later calls into no-ops.
     */
    private boolean mEnable = false;
    private onBuyResultListener mBuyResultListener;
    private Activity mActivity;
    /**
     * Type of the purchase in progress: 1002 for super like, 1003 for cancel. launchPurchase sets
     * it and onPurchaseFinished reads it to choose the server call. Being a single field, it
     * tracks one purchase at a time.
     */
    private int mType;
    /**
     * Keyed by product id and filled by getAllProduct's runnable after each successful inventory
     * query.
     */
    private Map<String, SkuDetails> mProductMap = new HashMap<>(); // sku-detail


    /**
     * type is the 1002 or 1003 purchase type. The second argument, despite its name, carries one
     * of the BUY_STATUS codes.
     */
    public interface onBuyResultListener{
        void onBuyResult(int type, int isSuccess);
    }

    public GooglePayManager(final Activity mActivity) {
        this.mActivity = mActivity;
        String base64EncodedPublicKey = getBase64EncodedPublicKey(mActivity);
        // A missing key leaves inAppBillingManager null and mEnable false, so the guards in the
        // public methods keep the null manager from being used.
        if(StringUtils.isEmpty(base64EncodedPublicKey)){
            mEnable = false;
            return;
        }
        inAppBillingManager = new InAppBillingManager(mActivity.getApplicationContext(), base64EncodedPublicKey,
                new InAppBillingManager.OnAppBillingListener() {
            @Override
            public void onInitFinished(boolean isSuccess) {
                mEnable = isSuccess;
                LogUtils.d(TAG, "init finish result: " + isSuccess);
            }

            @Override
            public void onQueryInventoryFinished(boolean isSuccess, Inventory inv) {
                if (isSuccess) {
                    // Each successful inventory query refreshes the product details and then
                    // resends pending orders.
                    getAllProduct(); //初始化后获取所有商品
                    // Owned purchases are resent with retryToast false, so the listener hears
                    // about a successful sync but not about a failed one.
                    pushOrderToServer(inv);
                    if (inv == null) return;
                    for (Purchase purchase : inv.getAllPurchases()) {

                        if (purchase != null) {
                            purchase.isAutoRenewing();
                            purchase.getPurchaseTime();
                            purchase.getPurchaseState();
                        }
                    }
                }
            }

            @Override
            public void onConsumeAsyncFinished(boolean isSuccess, Purchase purchase) {

            }

            @Override
            public void onPurchaseFinished(boolean isSuccess, Purchase purchase) {
                LogUtils.d(TAG, "purchase finish result : " + isSuccess);
                if (isSuccess) {
                    // 验证支付信息，发送后台
                    if (purchase == null) return;
                    LogUtils.d(TAG, "purchase finish, " + purchase.getOriginalJson());
                    if (purchase.getPurchaseState() == 0 &&
                            purchase.isAutoRenewing()) {
                    }
                    // 支付成功后同步到后台
                    if (purchase.getPurchaseState() == 0) {
                        if (mType == 1002) {
                            requestPurchaseSuperLike(purchase, true);
                        }else if(mType == 1003){
                            requestPurchaseCancel(purchase, true);
                        }
                    }
                } else {
                    // A cancelled or failed purchase flow is reported as BUY_STATUS_BUY_FAIL.
                    if (mBuyResultListener != null) {
                        mBuyResultListener.onBuyResult(1002, BUY_STATUS_BUY_FAIL);
                    }
                }
            }
        });
    }

    /**
     * Checks the inventory for each of the two products and resends any owned purchase. The
     * server's answer decides whether it gets consumed.
     */
    public void pushOrderToServer(Inventory inventoryIn){
        if(!mEnable){
            return;
        }
        Inventory inventory = inventoryIn;
        //没支付成功的情况去查下成功的记录（消费失败会造成下次无法购买，慎用）
        if(inventory != null && inventory.getPurchase(GooglePayManager.SKU_SUPER_LIKE) != null){
            requestPurchaseSuperLike(inventory.getPurchase(
                    GooglePayManager.SKU_SUPER_LIKE), false);
        }
        if(inventory != null && inventory.getPurchase(GooglePayManager.SKU_CANCEL) != null){
            requestPurchaseCancel(inventory.getPurchase(
                    GooglePayManager.SKU_CANCEL), false);
        }
    }


    /**
     * Loads product details through a Runnable handed to UIUtils.postToSub. mEnable is checked
     * again inside the runnable, because destroy may run before it starts.
     */
    private void getAllProduct(){
        if(!mEnable){
            return;
        }
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                if (!mEnable) {
                    return;
                }
                ArrayList<String> moreItemSkus = new ArrayList<>();
                moreItemSkus.add(SKU_SUPER_LIKE);
                moreItemSkus.add(SKU_CANCEL);
                // "inapp" is the billing API's product type for one-time items, which is what the
                // two ids are queried as.
                List<SkuDetails> result = inAppBillingManager.getSkuDetails(mActivity.getPackageName(), "inapp", moreItemSkus);
                if(!ArrayUtils.isEmpty(result)){
                    for(SkuDetails skuDetails : result){
                        mProductMap.put(skuDetails.getSku(), skuDetails);
                    }
                }
            }
        });
    }

    public void setmBuyResultListener(onBuyResultListener mBuyResultListener) {
        this.mBuyResultListener = mBuyResultListener;
    }

    public InAppBillingManager getInAppBillingManager(){
        return this.inAppBillingManager;
    }

    /**
     *  拉起支付
     */
    public void launchPurchase(int type){
        // When billing is off, the request is dropped without any listener callback.
        if(!mEnable){
            return;
        }
        // Stored before the flow starts, because the purchase result comes back later through
        // onActivityResult and has to be routed by this value.
        mType = type;
        switch (type){
            case 1002:
                // The request code equals the type and is the code the billing manager matches
                // when the activity result is forwarded. The account uid is passed along with the
                // product id.
                inAppBillingManager.launchPurchaseFlow(mActivity,
                        SKU_SUPER_LIKE,
                        UserManager.getInstance().getMyAccount().uid,
                        1002);
                break;
            case 1003:
                inAppBillingManager.launchPurchaseFlow(mActivity,
                        SKU_CANCEL,
                        UserManager.getInstance().getMyAccount().uid,
                        1003);
                break;
            default:
                LogUtils.e("pay", "type is error , please check and try again");
                break;
        }
    }

    /**
     * The host activity must call this from its onActivityResult. It returns false when billing is
     * off, or otherwise whatever the billing manager reports for the result.
     */
    public boolean onBuyActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        if(!mEnable){
            return false;
        }
        return inAppBillingManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the package name, product id, purchase token, uid and a signature of the endpoint
     * path. With code 200 and data true, it consumes the purchase and reports BUY_STATUS_SUCCESS
     * even when retryToast is false. Code 1002 consumes silently. With a null body, code 200 and
     * data false, any other code, or a network failure, it reports 303 only when retryToast is
     * true.
     */
    private void requestPurchaseSuperLike(Purchase purchase, boolean retryToast){
        UserInfo userInfo = UserManager.getInstance().getMyAccount();
        LogUtils.d(TAG, "request Purchase SuperLike start");
        ChallengeAPIService apiService = ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class);
        apiService.buySuperLike(mActivity.getPackageName(),
                purchase.getSku(), purchase.getToken(), userInfo.uid, UserManager.sign("/snsActApi/buySuperLike"))
                .enqueue(new Callback<UserBaseModel<Boolean>>() {
            @Override
            public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                LogUtils.logNetData(response);
                if( response == null || response.body() == null){
                    if(mBuyResultListener != null && retryToast) {
                        mBuyResultListener.onBuyResult(1002, BUY_STATUS_BUY_SUCCESS_BUT_SYNC_SERVER_FAIL);
                    }
                    return;
                }
                if(response.body().code == 200){
                    if(response.body().data){
                        // Consuming only after the server confirms keeps an unsynced purchase in
                        // the inventory, where pushOrderToServer can find it again on the next
                        // query.
                        inAppBillingManager.consumeAsync(SKU_SUPER_LIKE);
                        if(mBuyResultListener != null) {
                            mBuyResultListener.onBuyResult(1002, BUY_STATUS_SUCCESS);
                        }
                    }else{
                        if(mBuyResultListener != null && retryToast) {
                            mBuyResultListener.onBuyResult(1002, BUY_STATUS_BUY_SUCCESS_BUT_SYNC_SERVER_FAIL);
                        }
                    }
                }else if(response.body().code == 1002){
                    // The server already holds this order, so the leftover local purchase is
                    // consumed to free the product for buying again, and no callback is made.
                    inAppBillingManager.consumeAsync(SKU_SUPER_LIKE);

                }else{
                    if(mBuyResultListener != null && retryToast) {
                        mBuyResultListener.onBuyResult(1002, BUY_STATUS_BUY_SUCCESS_BUT_SYNC_SERVER_FAIL);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable t) {
                if(mBuyResultListener != null && retryToast) {
                    mBuyResultListener.onBuyResult(1002, BUY_STATUS_BUY_SUCCESS_BUT_SYNC_SERVER_FAIL);
                }
            }
        });
    }

    private void requestPurchaseLike(Purchase purchase){
        UserInfo userInfo = UserManager.getInstance().getMyAccount();
        ChallengeAPIService apiService = ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class);
        apiService.buyLike(mActivity.getPackageName(),
                purchase.getSku(), purchase.getToken(), userInfo.uid, UserManager.sign("/snsActApi/buyLike"))
                .enqueue(new Callback<UserBaseModel<Boolean>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                        if( response != null && response.body() != null && mBuyResultListener != null){

                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable t) {

                    }
                });
    }

    /**
     * Follows the same response rules as requestPurchaseSuperLike, using the cancel endpoint,
     * SKU_CANCEL and type 1003 in callbacks.
     */
    private void requestPurchaseCancel(Purchase purchase, boolean retryToast){
        UserInfo userInfo = UserManager.getInstance().getMyAccount();
        ChallengeAPIService apiService = ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class);
        apiService.buyCancel(mActivity.getPackageName(),
                purchase.getSku(), purchase.getToken(), userInfo.uid, UserManager.sign("/snsActApi/buyCancel"))
                .enqueue(new Callback<UserBaseModel<Boolean>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                        LogUtils.logNetData(response);
                        if( response == null || response.body() == null){
                            if(mBuyResultListener != null && retryToast) {
                                mBuyResultListener.onBuyResult(1003, BUY_STATUS_BUY_SUCCESS_BUT_SYNC_SERVER_FAIL);
                            }
                            return;
                        }
                        if(response.body().code == 200){
                            if(response.body().data){
                                // 同步购买结果成功消费 Token
                                inAppBillingManager.consumeAsync(SKU_CANCEL);
                                // 通知结果
                                if(mBuyResultListener != null) {
                                    mBuyResultListener.onBuyResult(1003, BUY_STATUS_SUCCESS);
                                }
                            }else{
                                if(mBuyResultListener != null && retryToast){
                                    mBuyResultListener.onBuyResult(1003, BUY_STATUS_BUY_SUCCESS_BUT_SYNC_SERVER_FAIL);
                                }
                            }
                        }else if (response.body().code == 1002){
                            //服务器认为该订单已经完成, 本地有之前一次的支付没有消费
                            inAppBillingManager.consumeAsync(SKU_CANCEL);
                        }else{
                            if(mBuyResultListener != null && retryToast){
                                mBuyResultListener.onBuyResult(1003, BUY_STATUS_BUY_SUCCESS_BUT_SYNC_SERVER_FAIL);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable t) {
                        if(mBuyResultListener != null && retryToast){
                            mBuyResultListener.onBuyResult(1003, BUY_STATUS_BUY_SUCCESS_BUT_SYNC_SERVER_FAIL);
                        }
                    }
                });
    }

    /**
     * Starts an asynchronous inventory query. Its result arrives in onQueryInventoryFinished,
     * which loads product details and resends pending orders.
     */
    public void syncOrder(){
        inAppBillingManager.queryInventoryAsync();
    }


    public void destroy(){
        // Tears down only once: later calls find mEnable false and do nothing. Clearing the flag
        // first also makes a pending getAllProduct runnable return.
        if (mEnable){
            mEnable = false;
            inAppBillingManager.destroy();
        }
    }

    /**
     * Reads the whole decrypted asset as characters, 512 at a time, and returns it as the key. Any
     * exception gives null, which makes the constructor leave billing off.
     */
    private String getBase64EncodedPublicKey(Activity activity) {
        StringBuilder result = null;

        InputStream is = null;
        InputStreamReader isr = null;
        try {
            is = openFileInputStream(activity, "a");
            isr = new InputStreamReader(is);
            result = new StringBuilder();
            char[] data = new char[512];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = isr.read(data)) > 0) {
                result.append(data, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a failed read yields no key
            result = null;
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result == null ? null : result.toString();
    }

    /**
     * An absolute path is opened as a plain file without decryption. If that file is missing, or
     * the path is relative, the path is opened as an asset and decrypted fully into memory. Errors
     * are only printed, so the caller gets whatever bytes were written, possibly none.
     */
    private InputStream openFileInputStream(Activity activity, String path) {
        CipherUtil mCipherUtil = new CipherUtil();
        if (path.startsWith("/")) {
            try {
                return new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        InputStream is = null;
        try {
            is = activity.getApplication().getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mCipherUtil.decrypt(is, bos, "YOUR_CIPHER_PASSWORD");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (bos != null) {
                bos.close();
            }
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // toByteArray still returns the buffered bytes after close, because closing a
        // ByteArrayOutputStream has no effect.
        return new ByteArrayInputStream(bos.toByteArray());
    }
}
