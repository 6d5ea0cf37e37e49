/*
 * Image asset of a native ad: a URL with a pixel width and height fixed at construction, plus an
 * optional view that can be attached later. The view is null until setView is called.
 */
package com.torrobex.sdk;

import android.view.View;

public class CEImage {
    private String url;
    private int width;
    private int height;
    private View view;

    public CEImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
