/*
 * Template whose every file read is decrypted. openStream takes the raw stream from Template,
 * decrypts it fully into memory with CipherUtil and returns a byte stream over the result, so
 * every reader in the base class sees plain data.
 */
package com.cydelor.assets;

import android.content.Context;

import com.melmemex.util.CipherUtil;
import com.melmemex.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TemplateEncrypt extends Template {
	private CipherUtil mCipherUtil = null;

	public TemplateEncrypt(Context context, String root) {
		super(context, root);

		mCipherUtil = new CipherUtil();
	}

	@Override
	protected InputStream openStream(String path) {
		InputStream inStream = super.openStream(path);
		InputStream cryptStream = null;

		if (inStream == null) {
			CommonUtil.closeSilently(inStream);
			return null;
		} else {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				// On a decrypt error, whatever output was produced so far is still returned rather
				// than null.
				mCipherUtil.decrypt(inStream, os);
			} catch (IOException e) {
				e.printStackTrace();
			}
			CommonUtil.closeSilently(os);
			CommonUtil.closeSilently(inStream);

			cryptStream = new ByteArrayInputStream(os.toByteArray());
		}

		return cryptStream;
	}
}
