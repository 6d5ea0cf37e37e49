/*
 * Subclass of Template that passes its context and root path straight through and adds no
 * behavior.
 */
package com.cydelor.stamp;

import android.content.Context;

/**
 * Abstraction of application templates.
 */
public class TemplateEncrypt extends Template {

    public TemplateEncrypt(Context context, String path) {
        super(context, path);
    }


}
