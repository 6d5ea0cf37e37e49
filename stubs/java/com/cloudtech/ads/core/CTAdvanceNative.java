/*
 * Stand-in for the CloudMobi (cloudtech) SDK (not the real SDK): it has no ad to give, so every
 * request calls back onAdviewGotAdFail on the main thread with a "no fill" message, as the real SDK
 * does when no ad fills.
 */
package com.cloudtech.ads.core;

import android.content.Context;
import android.view.View;

/** A loaded native ad; never handed out by this stand-in, so its fields stay empty. */
public class CTAdvanceNative extends CTNative {
    public CTAdvanceNative(Context context) {
        super(context);
    }

    public void registeADClickArea(View view) {
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getButtonStr() {
        return null;
    }

    public String getDesc() {
        return null;
    }

    public String getAdChoiceIconUrl() {
        return null;
    }

    public String getAdChoiceLinkUrl() {
        return null;
    }
}
