/*
 * Builds its whole screen in code: a full-screen AdView becomes the content view. A new
 * ElviviaVidAiSdk is then configured from the launching intent's extras and told to render into
 * that view. The SDK reports back through this activity as its listener, and every callback only
 * logs. onDestroy calls flush on the SDK before the activity is torn down.
 */
package com.elvivia.tva.activities;

import android.os.Bundle;
import android.app.Activity;
import android.view.ViewGroup;

import com.elvivia.tva.sdk.AdView;
import com.elvivia.tva.sdk.ElviviaVidAiSdk;
import com.elvivia.tva.utils.ElviviaLog;

/**
 * The discover wall on a screen of its own: ElviviaVidAiSdk.displayAds opens it when no layout was
 * given, with the placement, package name and dynamic flag as extras, and it shows that
 * placement's ads in an AdView. defaultScale scales the screens' enter animations.
 */
public class DiscoverActivity extends Activity implements ElviviaVidAiSdk.ElviviaSdkListener {
    private static final String TAG = DiscoverActivity.class.getSimpleName();

    /**
     * A public, mutable static that is shared by every instance of this screen.
     */
    public static float defaultScale = 1f;

    private ElviviaVidAiSdk sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdView adView = new AdView(this);
        setContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Launching without extras still works: a missing placementId gives null, and
        // dynamicPlacement defaults to false.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        sdk = new ElviviaVidAiSdk(getApplication(), this);
        sdk.setPlacementId(extras.getString("placementId"));
        // Falls back to this app's own package name when the extra is absent.
        sdk.setPackageName(extras.getString("packageName", getPackageName()));
        sdk.setDynamicPlacement(extras.getBoolean("dynamicPlacement"));
        // The layout is set before displayAds is called, so the SDK has this screen's view to
        // render into.
        sdk.setAdViewLayout(adView);
        sdk.displayAds();
    }

    @Override
    protected void onDestroy() {
        // sdk is null only if onCreate did not get as far as creating it.
        if (sdk != null) {
            sdk.flush();
        }
        super.onDestroy();
    }

    @Override
    public void onFailure(String msg) {
        ElviviaLog.d(TAG, "onFailure " + msg);
    }

    @Override
    public void onSuccess(String msg, String placementId) {
        ElviviaLog.d(TAG, "onSuccess " + msg + " " + placementId);
    }

    @Override
    public void onRenderedAds(Boolean status, String placementId) {
        ElviviaLog.d(TAG, "onRenderedAds " + status);
    }

    @Override
    public void onDisplayAds(Boolean isDisplayed) {
        ElviviaLog.d(TAG, "onDisplayAds " + isDisplayed);
    }

    @Override
    public void onRenderingAds(Boolean status) {
        ElviviaLog.d(TAG, "onRenderingAds " + status);
    }
}
