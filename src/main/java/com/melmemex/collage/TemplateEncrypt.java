/*
 * Loads template files that are stored encrypted. Each stream the parent opens is decrypted in
 * full into memory with CipherUtil and returned as an in-memory stream, so callers of openStream
 * receive plain bytes.
 */
package com.melmemex.collage;

import android.content.Context;

import com.melmemex.util.CipherUtil;
import com.melmemex.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @brief 模板加密文件加载接口
 */
public class TemplateEncrypt extends Template {
    private CipherUtil mCipherUtil = null;

    public TemplateEncrypt(Context context, String pathName) {
        super(context, pathName);
        mCipherUtil = new CipherUtil();
    }

    /* (non-Javadoc)
     * @see com.melmemex.collage.Template#openStream(java.lang.String)
     */
    @Override
    protected InputStream openStream(String fileName) {
        InputStream inputStream = super.openStream(fileName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            mCipherUtil.decrypt(inputStream, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        CommonUtil.closeSilently(out);
        CommonUtil.closeSilently(inputStream);
        // Both streams are closed before returning. If decryption throws, the result holds only
        // the bytes written before the failure.
        return new ByteArrayInputStream(out.toByteArray());
    }
}
