/*
 * Stand-in for the CloudMobi (cloudtech) SDK (not the real SDK): it has no ad to give, so every
 * request calls back onAdviewGotAdFail on the main thread with a "no fill" message, as the real SDK
 * does when no ad fills.
 */
package com.cloudtech.ads.core;

import android.content.Context;
import android.widget.FrameLayout;

public class CTNative extends FrameLayout {
    private String errorsMsg;

    public CTNative(Context context) {
        super(context);
    }

    void setErrorsMsg(String errorsMsg) {
        this.errorsMsg = errorsMsg;
    }

    public String getErrorsMsg() {
        return errorsMsg;
    }

    /** Never loaded. */
    public boolean isLoaded() {
        return false;
    }
}
