/*
 * Routes every template file read through decryption. It overrides openStream so that the base
 * class's file-or-asset stream is decrypted in full by CipherUtil into memory and returned as a
 * byte-array stream. Because createBitmap, readText and the other readers all call openStream,
 * they receive plaintext with no further changes.
 */
package com.melmemex.template;

import android.content.Context;

import com.melmemex.util.CipherUtil;
import com.melmemex.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TemplateEncrypt extends Template {

    private CipherUtil mCipherUtil = null;
    
    public TemplateEncrypt(Context context, String path) {
		super(context, path);
		mCipherUtil = new CipherUtil();
	}

    @Override
    protected InputStream openStream(String fileName) {
        InputStream inputStream = super.openStream(fileName);
        if (inputStream == null) {
            CommonUtil.closeSilently(inputStream);
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // The whole file is decrypted into memory before returning. On IOException, whatever
            // output was produced so far is still returned as the stream.
            mCipherUtil.decrypt(inputStream, byteArrayOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        CommonUtil.closeSilently(byteArrayOutputStream);
        CommonUtil.closeSilently(inputStream);
        inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        return inputStream;
    }
}
