/*
 * Keeps the app's subscription state as a singleton. It caches whether a subscription is owned,
 * persists the owning purchase as an object in shared preferences, and rebuilds that record from a
 * billing inventory. It also records the date of the last sync so callers can limit syncs to one
 * per calendar day. It loads the billing public key from an encrypted asset, or from a plain file
 * when given an absolute path.
 */
package com.evvemex.facecam.subscribe;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

import com.evvemex.facecam.AppConfig;
import com.melmemex.util.CipherUtil;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.SharedPreferencesUtil;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.common.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 订阅相关 管理
 */
public class SubscribeManager {
    private static volatile SubscribeManager _instance = null;

    private static final String SP_SUBSCRIBE = "sp_subscribe";
    private static final String PURCHASE_KEY = "purchase_key";
    private static final String SYNC_TIME = "sync_time";
    /**
     * This day-level pattern lets isNeedUpdate compare a single day and no finer.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
    private boolean isSubscribe = false;
    /**
     * The first isSubscribe call reads from storage. After that, the cached flag is returned, and
     * putPurChase keeps it current.
     */
    private boolean needUpdate = true;

    public static SubscribeManager getInstance() {
        if (_instance == null) {
            synchronized (SubscribeManager.class) {
                _instance = new SubscribeManager();
            }
        }
        return _instance;
    }

    public boolean isSubscribe() {
        return isSubscribe(AppConfig.getInstance().appContext);
    }
    
    /**
     * The first call loads the persisted purchase through hasPurchase and clears needUpdate. Later
     * calls skip the read, so the answer depends on putPurChase having run for any new purchase.
     */
    public boolean isSubscribe(Context context) {
        LogUtils.d("SubscribeManager", "needUpdate=" + needUpdate);
        if (needUpdate) {
            isSubscribe = hasPurchase(context);
            needUpdate = false;
        }
        return isSubscribe;
    }

    private boolean hasPurchase(Context ctx) {
        Purchase purchase = SharedPreferencesUtil.getObject(ctx, PURCHASE_KEY, Purchase.class);
        LogUtils.d("SubscribeManager", "purchase=" + purchase);
        return purchase != null && purchase.hasPurchased();
    }

    /**
     * The record is overwritten even with null, and the cached flag is set to match, so a failed
     * sync or an empty match clears the subscription.
     */
    public void putPurChase(Context ctx, Purchase purchase) {
        SharedPreferencesUtil.putObject(ctx, PURCHASE_KEY, purchase);
        if (purchase != null && purchase.hasPurchased()) {
            isSubscribe = true;
        } else {
            isSubscribe = false;
        }
    }

    /**
     * A null inventory changes nothing. Otherwise the stored record is replaced by the last
     * purchased entry whose SKU matches one of the listed SKUs, or by null when none matches.
     */
    public void sync(Inventory inventory) {
        LogUtils.d("SubscribeManager", "start sync");
        if (inventory != null) {
            List<Purchase> purchases = inventory.getAllPurchases();
            Purchase target = null;
            // A later match in the list replaces an earlier one, so the last matching purchase is
            // the one kept.
            for (Purchase p : purchases) {
                if (p != null
                        && (p.getSku().equals("1000d")
                        || p.getSku().equals(SubscribeActivity.SKU_1)
                        || p.getSku().equals(SubscribeActivity.SKU_2)
                        || p.getSku().equals(SubscribeActivity.SKU_3))
                        && p.hasPurchased()) {
                    target = p;
                }
            }
            LogUtils.d("SubscribeManager", "p not null");
            getInstance().putPurChase(AppConfig.getInstance().appContext, target);
        }
    }

    /**
     * This returns true whenever the stored date differs from today's formatted date, including
     * when no date has been saved yet.
     */
    public boolean isNeedUpdate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_SUBSCRIBE, Context.MODE_PRIVATE);
        String time = sp.getString(SYNC_TIME, "");
        if (!time.equals(getCurrentTime())) {
            return true;
        }
        return false;
    }

    public void saveSyncTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_SUBSCRIBE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SYNC_TIME, getCurrentTime());
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so an
        // immediate isNeedUpdate already sees today's date.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static String getCurrentTime() {
        return format.format(new Date());
    }

    /**
     * This reads the stream from openFileInputStream in 512-character chunks with the platform
     * default charset. It returns null if any step throws, and the streams are closed in every
     * case.
     */
    public String getBase64EncodedPublicKey(final Context mContext) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        String publicKey = null;
        try {
            inputStream = openFileInputStream(mContext, "a");
            inputStreamReader = new InputStreamReader(inputStream);
            StringBuilder builder = new StringBuilder();
            char[] buf = new char[512];
            int readLen = 0;
            while ((readLen = inputStreamReader.read(buf)) > 0) {
                builder.append(buf, 0, readLen);
            }
            publicKey = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeSilently(inputStreamReader);
            CommonUtil.closeSilently(inputStream);
        }
        return publicKey;
    }

    /**
     * An absolute path is opened directly and returned unmodified with no decryption. If that file
     * is missing, the same path is tried as an asset instead. Asset content is decrypted entirely
     * into memory and returned as a byte-array stream.
     */
    private InputStream openFileInputStream(final Context context, final String path) {
        CipherUtil cipherUtil = new CipherUtil();
        if (path.startsWith("/")) {
            try {
                return new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            cipherUtil.decrypt(inputStream, baos, "<CIPHER_PASSWORD>");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        CommonUtil.closeSilently(baos);
        CommonUtil.closeSilently(inputStream);
        // The returned stream holds whatever decrypt wrote before any failure, because exceptions
        // are only printed here.
        return new ByteArrayInputStream(baos.toByteArray());
    }
}
