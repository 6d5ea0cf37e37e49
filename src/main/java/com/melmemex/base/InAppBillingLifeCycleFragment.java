/*
 * Keeps an in-app billing manager inside a fragment so that the manager lives and dies with its
 * host. initBilling builds a new manager only when the network is up, and hands it a key read from
 * an encrypted asset that is decrypted in memory. Activity results go to the manager first, and
 * onDestroy releases it. The manager sits in the inherited data field, and the init outcome is
 * kept apart through onInitFinished.
 */
package com.melmemex.base;

import android.content.Context;
import android.content.Intent;

import com.melmemex.util.CipherUtil;
import com.melmemex.util.CommonUtil;
import com.cydelor.billing.InAppBillingManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;

/**
 * 内购生命周期 Fragment
 */
public class InAppBillingLifeCycleFragment extends LifeCycleFragment<InAppBillingManager> {

    /**
     * 是否初始化成功
     */
    private boolean mIsInitSuccess = false;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must stay.
     */
    public InAppBillingLifeCycleFragment() {
    }

    /**
     * 初始化内购管理类
     */
    public InAppBillingManager initBilling(Context applicationContext,
                                           InAppBillingManager.OnAppBillingListener listener) {
        // With no network connection, nothing is built, any existing manager is kept, and null is
        // returned.
        if (CommonUtil.isNetworkAvailable(applicationContext)) {
            // The key is null if reading or decrypting the asset failed, and it is passed on as it
            // is.
            String base64EncodedPublicKey = getBase64EncodedPublicKey(applicationContext);
            // An earlier manager is destroyed before it is replaced, so a repeated call releases
            // it rather than just dropping the reference.
            if (data != null) {
                data.destroy();
                data = null;
            }
            data = new InAppBillingManager(applicationContext, base64EncodedPublicKey,
                    listener);
            return data;
        }
        return null;
    }

    /**
     * 获取 google 公钥加解密串
     */
    private String getBase64EncodedPublicKey(Context context) {
        // Any exception is printed and null is returned, because ret is assigned only after the
        // whole stream has been read.
        String ret = null;
        InputStream fis = null;
        InputStreamReader isr = null;
        try {
            // Read key from file
            fis = openFileInputStream(context, "a");
            isr = new InputStreamReader(fis);

            StringBuilder sb = new StringBuilder();
            final int len = 512;
            char[] buffer = new char[len];
            int n;
            while ((n = isr.read(buffer)) > 0) {
                sb.append(buffer, 0, n);
            }
            ret = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeSilently(isr);
            CommonUtil.closeSilently(fis);
        }
        return ret;
    }

    /**
     * Absolute paths are opened directly as plain files, without decryption; any other path, or an
     * absolute one that is not found, is read from the assets and decrypted.
     */
    private InputStream openFileInputStream(Context context, String filePath) {
        CipherUtil cipherUtil = new CipherUtil();
        if (filePath.startsWith("/")) {
            try {
                return new FileInputStream(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        InputStream encryptIn = null;
        try {
            encryptIn = context.getAssets().open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The decrypted bytes are buffered fully in memory; on a security or read error, the
        // exception is printed and whatever bytes were written by then, possibly none, are
        // returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            cipherUtil.decrypt(encryptIn, out, "<CIPHER_PASSWORD>");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        CommonUtil.closeSilently(out);
        CommonUtil.closeSilently(encryptIn);

        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * The fragment's own handling runs only when a manager exists and reports that it did not
     * consume the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (this.data != null && !this.data.onActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (data != null) {
            data.destroy();
            data = null;
        }
    }

    /**
     * Stores the outcome the caller reports; isInitSuccess reads false until this is called.
     */
    public void onInitFinished(boolean isSuccess) {
        mIsInitSuccess = isSuccess;
    }

    public boolean isInitSuccess() {
        return mIsInitSuccess;
    }
}
