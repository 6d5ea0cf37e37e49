/*
 * Opens a named resource as an input stream, reading from the file system when the name begins
 * with a slash and from the app's assets otherwise. While isJiami is true, the opened stream is
 * read fully through decrypt, which inverts every bit of each byte, and the result is returned as
 * an in-memory stream; otherwise the raw stream is returned. A name that cannot be opened is
 * logged and yields null.
 */
package com.cydelor.util;

import android.content.Context;

import com.melmemex.util.CommonUtil;
import com.melmemex.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResReadHelper {

    private static final String TAG = ResReadHelper.class.getSimpleName();
    private Context mContext;

    /**
     * When true, openResource buffers and bit-inverts the whole resource before returning it.
     */
    private boolean isJiami = true;

    public ResReadHelper(Context context) {
        mContext = context;
    }

    public InputStream open(String fileName) {
        return openResource(fileName);
    }

    /**
     * Opens an absolute file path or an asset, decrypting it into memory when encryption is enabled.
     */
    protected InputStream openResource(String fileName) {
        InputStream is = null;
        InputStream sourceStream = null;
        if (fileName.startsWith("/")) {
            try {
                sourceStream = new FileInputStream(fileName);
            } catch (FileNotFoundException e) {
                LogUtil.logE(TAG, "Warning: /data/data Can not find file: " + fileName);
            }
        } else {
            try {
                sourceStream = mContext.getAssets().open(fileName);
            } catch (IOException e) {
                LogUtil.logE(TAG, "Warning: Assets Can not find file: " + fileName);
            }
        }
        is = sourceStream;
        if (isJiami) {
            if (sourceStream != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    // If decrypt fails partway, the exception is only printed, and the bytes
                    // written so far still become the returned stream.
                    decrypt(sourceStream, baos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                CommonUtil.closeSilently(baos);
                CommonUtil.closeSilently(sourceStream);
                // Both streams are closed first; closing a ByteArrayOutputStream has no effect, so
                // toByteArray still returns the full content.
                ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray());
                is = bis;
            }
        }
        return is;
    }

    public void decrypt(InputStream inStream, OutputStream outStream) throws IOException {
        crypt(inStream, outStream);
    }

    private static void crypt(InputStream inStream, OutputStream outStream) throws IOException {
        byte[] buf = new byte[1024];
        while (true) {
            // Only the first len bytes of buf are valid after each read, so the loop and write
            // below are bounded by len, not buf.length.
            int len = inStream.read(buf);
            if (len == -1) {
                return;
            }
            for (int i = 0; i < len; i++) {
                // XOR with 0xFFFFFFFF flips all eight bits of the byte, e.g. 0x0F becomes 0xF0, so
                // running the same pass twice restores the input.
                buf[i] = (byte) (buf[i] ^ 0xFFFFFFFF);
            }
            outStream.write(buf, 0, len);
        }
    }

}
