/*
 * Forwards each backend call to MobclickAgent, mapping the attribute-map begin and end calls to
 * its key-value event calls. The lifecycle callbacks are left empty, so StatApi's onStart,
 * onResume, onPause and onStop reach this backend and change nothing.
 */
package com.melmemex.stat;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/** The Umeng backend; with the beta hosts it reports in debug mode, apart from the real data. */
public class UmengStatApiImpl implements StatApiImpl {
    /**
     * Read only by init, so setUseBetaHost must be called before StatApi.init to take effect.
     */
    private static boolean sUseBetaHost = false;

    public static void setUseBetaHost(boolean useBetaHost) {
        sUseBetaHost = useBetaHost;
    }

    @Override
    public void init(Context context) {
        // Debug mode follows the beta-host flag. init then also requests the online parameters
        // that getConfigParams reads.
        MobclickAgent.setDebugMode(sUseBetaHost);
        MobclickAgent.updateOnlineConfig(context);
    }

    @Override
    public String getConfigParams(Context context, String key) {
        return MobclickAgent.getConfigParams(context, key);
    }

    @Override
    public void updateOnlineConfig(Context context) {
        MobclickAgent.updateOnlineConfig(context);
    }

    @Override
    public void onEventBegin(Context context, String event, String label) {
        MobclickAgent.onEventBegin(context, event, label);
    }

    @Override
    public void onEventEnd(Context context, String event, String label) {
        MobclickAgent.onEventEnd(context, event, label);
    }

    @Override
    public void onEventBegin(String event, Map<String, String> attributes) {
        // The map-based begin and end go to the key-value variants, not the label ones.
        MobclickAgent.onKVEventBegin(event, attributes);
    }

    @Override
    public void onEventEnd(Context context, String event, Map<String, String> attributes) {
        MobclickAgent.onKVEventEnd(context, event, attributes);
    }

    @Override
    public void onEvent(Context context, String event, Map<String, String> attributes) {
        MobclickAgent.onEvent(context, event, attributes);
    }

    @Override
    public void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onResume(Context context) {
        // the activity callbacks report resume and pause to MobclickAgent themselves
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void setDebugMode(Boolean enable) {
        // Overrides the debug mode that init set from sUseBetaHost.
        MobclickAgent.setDebugMode(enable);
    }

    @Override
    public void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    @Override
    public void onStop(Context context) {
    }

    @Override
    public void onStart(Context context) {
    }
}
