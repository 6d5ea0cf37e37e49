/*
 * Assembles multipart form parts for uploads through one shared, chainable builder. The caller
 * calls reset, adds text fields, files or in-memory images, then takes the finished part list from
 * bulider for a Retrofit @Part parameter. State persists between uses, so the order reset, add,
 * build matters.
 */
package com.melmemex.beautycontest.v2model;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class HttpParameterBuilder {

    /**
     * Created lazily with no locking. Every caller of newBuilder receives this same object and its
     * accumulated parts.
     */
    private static HttpParameterBuilder mParameterBuilder;

    private MultipartBody.Builder mBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

    private HttpParameterBuilder() {
    }

    /**
     * Returns the shared instance, not a fresh one, so the name promises more isolation than it
     * gives. Call reset before adding parts.
     */
    public static HttpParameterBuilder newBuilder() {
        if (mParameterBuilder == null) {
            mParameterBuilder = new HttpParameterBuilder();
        }
        return mParameterBuilder;
    }

    /**
     * Discards all previously added parts by swapping in a new form-type builder.
     */
    public HttpParameterBuilder reset() {
        mBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        return this;
    }

    public HttpParameterBuilder addParameter(String key, String value) {
        // Null and empty values are skipped silently, so an optional field is simply absent from
        // the request. Sending an empty value is not possible.
        if (value != null && !value.equals("")) {
            mBuilder.addFormDataPart(key, value);
        }

        return this;
    }

    /**
     * Adds one part per path, all under the same key, each named after the file's base name. A
     * null list throws on size().
     */
    public HttpParameterBuilder addImages(String key, List<String> filePath) {
        for (int i = 0; i < filePath.size(); i++) {
            File file = new File(filePath.get(i));
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), file);
            mBuilder.addFormDataPart(key, file.getName(), requestBody);
        }

        return this;
    }

    public HttpParameterBuilder addFile(String key, File file) {
        if (file != null) {
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), file);
            mBuilder.addFormDataPart(key, file.getName(), requestBody);
        }
        return this;
    }

    /**
     * Wraps the bytes as image/jpeg. The filePath string becomes the part's filename as given, so
     * the server sees the full path. Null bytes add nothing.
     */
    public HttpParameterBuilder addImage(String key, String filePath, byte[] bytes) {
        if (bytes != null) {
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("image/jpeg"), bytes);
            mBuilder.addFormDataPart(key, filePath, requestBody);
        }
        return this;
    }

    /**
     * Builds the multipart body only to take its parts. The builder stays as it is, so a second
     * call without reset returns the same parts again.
     */
    public List<MultipartBody.Part> bulider() {
        return mBuilder.build().parts();
    }


}
