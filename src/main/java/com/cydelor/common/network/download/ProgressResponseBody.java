/*
 * Wraps another body and forwards the type and length to it. The first source() call wraps the
 * inner source in a counting ForwardingSource and buffers it. Later calls return that same
 * buffered source, so one count spans the whole read. The listener gets the url as a key, the
 * bytes read so far and the inner body's length.
 */
package com.cydelor.common.network.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/** A response body that tells its listener how many bytes were read as it is read. */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody mBody;
    private final DownloadProgressListener mListener;
    private final String mUrl;
    private BufferedSource mSource;

    public ProgressResponseBody(ResponseBody body, DownloadProgressListener listener, String url) {
        mBody = body;
        mListener = listener;
        mUrl = url;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Made once, because a second counting wrapper would start its total again at 0.
        if (mSource == null) {
            mSource = Okio.buffer(counting(mBody.source()));
        }
        return mSource;
    }

    private Source counting(Source source) {
        return new ForwardingSource(source) {
            long total = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                if (read != -1) {
                    total += read;
                }
                // Also called on the end-of-stream read (-1) with the total unchanged. The length
                // passed is -1 when the server sends none.
                if (mListener != null) {
                    mListener.onUpdate(mUrl, total, mBody.contentLength());
                }
                return read;
            }
        };
    }
}
