/*
 * Assembles multipart form-data parts for an upload such as the Retrofit feedback call. newBuilder
 * returns the one shared instance and replaces the static MultipartBody.Builder, the add methods
 * append parts to it, and bulider returns the built parts. Because that builder is static, calling
 * newBuilder again discards the parts of any chain still in progress.
 */
package com.cydelor.service.retrofit;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class HttpParameterBuilder {
    private static HttpParameterBuilder mParameterBuilder;
    private static MultipartBody.Builder mBuilder;

    private HttpParameterBuilder() {

    }

    public static HttpParameterBuilder newBuilder() {
        if (mParameterBuilder == null) {
            mParameterBuilder = new HttpParameterBuilder();
        }
        mBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        return mParameterBuilder;
    }

    public HttpParameterBuilder addParameter(String name, String value) {
        // Null and empty values are skipped rather than sent as empty fields.
        if (value != null && !value.equals("")) {
            mBuilder.addFormDataPart(name, value);
        }
        return this;
    }

    /**
     * Each path becomes one file part under the same field name, with the file's own name as
     * filename and "multipart/form-data" as the part type.
     */
    public HttpParameterBuilder addImages(String name, List<String> filePathList) {
        for (int i = 0; i < filePathList.size(); i++) {
            File file = new File(filePathList.get(i));

            RequestBody parameter = RequestBody.create(MediaType.parse("multipart/form-data"), file);

            mBuilder.addFormDataPart(name, file.getName(), parameter);
        }

        return this;
    }

    public HttpParameterBuilder addFile(String name, File file) {
        if (file != null) {
            RequestBody parameter = RequestBody.create(MediaType.parse("multipart/form-data"), file);

            mBuilder.addFormDataPart(name, file.getName(), parameter);
        }

        return this;
    }

    /**
     * OkHttp's build throws IllegalStateException when no part was added, e.g. when every
     * addParameter value was empty.
     */
    public List<MultipartBody.Part> bulider() {
        return mBuilder.build().parts();
    }
}
