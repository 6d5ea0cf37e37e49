/*
 * Collects form fields and files into multipart form-data parts for a Retrofit request. All state
 * lives in static fields. newBuilder returns the one shared instance and starts a fresh
 * MultipartBody.Builder, the add methods append to it, and bulider returns the finished parts.
 * newBuilder must run before any add method, since mBuilder starts null, and calling it again
 * discards parts that were not yet built.
 */
package com.cydelor.common.network;

import android.text.TextUtils;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class HttpParameterBuilder {
    private static HttpParameterBuilder mParameterBuilder = null;
    private static MultipartBody.Builder mBuilder = null;

    private HttpParameterBuilder() {
    }

    public static HttpParameterBuilder newBuilder() {
        if (mParameterBuilder == null) {
            mParameterBuilder = new HttpParameterBuilder();
        }
        // The builder is replaced on every call, so only one parameter set can be under
        // construction at a time.
        mBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        return mParameterBuilder;
    }

    public HttpParameterBuilder addParameter(String key, String value) {

        // A pair with an empty or null key or value is dropped without notice.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mBuilder.addFormDataPart(key, value);
        }
        return this;
    }

    public HttpParameterBuilder addParameter(String key, String value, Boolean allowEmpty) {
        // With allowEmpty, only the key must be non-empty, and a null value is sent as an empty
        // string.
        if (allowEmpty) {
            if (!TextUtils.isEmpty(key)) {
                mBuilder.addFormDataPart(key, TextUtils.isEmpty(value) ? "" : value);
            }
        } else {
            addParameter(key, value);
        }
        return this;
    }

    public HttpParameterBuilder addImages(String key, List<String> paths) {
        if (!TextUtils.isEmpty(key) && paths != null) {
            // Each path becomes a separate part under the same key, named after the file, so the
            // server receives repeated fields.
            for (int i = 0; i < paths.size(); i++) {
                final File file = new File(paths.get(i));
                final RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                mBuilder.addFormDataPart(key, file.getName(), requestBody);
            }
        }
        return this;
    }

    public HttpParameterBuilder addImage(String key, String path) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(path)) {
            final File file = new File(path);
            final RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            mBuilder.addFormDataPart(key, file.getName(), requestBody);
        }
        return this;
    }

    public HttpParameterBuilder addFile(String key, File file) {
        if (!TextUtils.isEmpty(key) && file != null) {
            final RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            mBuilder.addFormDataPart(key, file.getName(), requestBody);
        }
        return this;
    }

    public List<MultipartBody.Part> bulider() {
        // OkHttp's build() throws if no part was added, because a multipart body needs at least
        // one part.
        return mBuilder.build().parts();
    }
}
