/*
 * Base for adapters that each drive one network ad object. It copies the request parameters,
 * passes the first load outcome to the Callback at most once, and relays ad events to the
 * AdEventListener. Subclasses post the network request through postToMain and then call
 * deliverSuccess, deliverError or one of the report methods. The atomic flag in claimDelivery lets
 * only the first of these through, and the Callback runs on the handler from the params. Event
 * notifications run on the main thread and do not depend on that flag. release marks the adapter
 * destroyed and drops its references.
 */
package com.elderix.sdk.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.CustomEventError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomEventAdapter {

    /**
     * deliverSuccess nests the network's custom JSON inside the layout object under this key.
     */
    private static String EXTRA_KEY = "custom_event_extra";

    /**
     * These messages and codes cover failures the adapter detects itself. reportApiError and
     * reportReflectionError pair a message with its code, and reportError passes
     * undefinedErrorCode as its second value.
     */
    static String reflectionErrorMessage = "custom event reflection exception";
    static String apiErrorMessage = "custom event api exception";
    static String invalidViewMessage = "custom event return invalid view";
    static String invalidNativeAdMessage = "custom event return invalid native ad";
    static int reflectionErrorCode = 203;
    static int apiErrorCode = 204;
    static int undefinedErrorCode = 1;

    /**
     * Receives the single load result. It is cleared after use and on release.
     */
    private Callback callback = null;
    /**
     * The Callback methods run on this handler from the params. If it is null, claimDelivery
     * returns false and no result is ever delivered.
     */
    private Handler handler = null;
    private Boolean renderInline = false;
    /** A network that answered without an ad. */
    public static final CustomEventError NO_AD_ERROR = new CustomEventError(CustomEventError.NO_FILL);

    /**
     * Optional receiver of ad events. Each notify method checks it for null on the main thread, so
     * events that come before it is set are dropped.
     */
    private AdEventListener adListener;

    /**
     * The first claimDelivery call sets this flag and nothing resets it, so each adapter delivers
     * at most one result over its life.
     */
    private AtomicBoolean claimed = new AtomicBoolean(false);
    /**
     * Main-looper handler used by postToMain and by every notify method.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Subclasses pass this to ReflectUtil.newInstance, together with the interface class and the
     * unit id.
     */
    String sdkPackage = "com.torrobex.sdk";
    /**
     * release sets this flag, and the subclass listeners test it first so events after destroy are
     * ignored.
     */
    boolean destroyed = false;

    Context context;
    CEAdSize adSize;
    Map<String, Object> extras;
    Map<String, Object> localExtras;

    /**
     * Copies the server extras into extras and the local extras into localExtras as plain maps for
     * the network request. Both JSON objects are expected to be non-null. If one is null or a read
     * fails, copying stops, the error is logged and the maps keep only the keys copied so far. A
     * null server object leaves both maps empty.
     */
    public CustomEventAdapter(CustomEventParams params) {
        this.context = params.getContext();
        this.adSize = params.getAdSize();
        this.renderInline = params.isRenderInline();
        this.handler = params.getHandler();
        this.extras = new HashMap<String, Object>();
        this.localExtras = new HashMap<String, Object>();

        JSONObject serverExtra = params.getServerExtras();
        JSONObject localExtra = params.getLocalExtras();

        try {
            for (Iterator<String> ite = serverExtra.keys(); ite.hasNext(); ) {
                String key = ite.next();
                extras.put(key, serverExtra.get(key));
            }

            for (Iterator<String> ite = localExtra.keys(); ite.hasNext(); ) {
                String key = ite.next();
                localExtras.put(key, localExtra.get(key));
            }
        } catch(Exception e) {
            Logger.logException(e);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setAdListener(AdEventListener listener) {
        this.adListener = listener;
    }

    public abstract void loadAd();

    public abstract View getView();

    public abstract void destroy();

    /**
     * Claims delivery, then fails with code 101, undefinedErrorCode and msg. Force is true because
     * the claim is already taken, and a second claim inside deliverError would return false and
     * drop the error.
     */
    void reportError(String msg) {
        if (claimDelivery()) {
            CustomEventError err = new CustomEventError(
                    101,
                    undefinedErrorCode,
                    msg);
            deliverError(err, true);
        }
    }

    /**
     * Claims delivery and fails with code 204 and the api message. Force is true for the same
     * reason as in reportError.
     */
    void reportApiError() {
        if (claimDelivery()) {
            CustomEventError err = new CustomEventError(
                    apiErrorCode,
                    apiErrorMessage);
            deliverError(err, true);
        }
    }

    /**
     * Claims delivery and fails with code 203 and the reflection message. Loads, destroys and
     * shows without a network object use this.
     */
    void reportReflectionError() {
        if (claimDelivery()) {
            CustomEventError err = new CustomEventError(
                    reflectionErrorCode,
                    reflectionErrorMessage);
            deliverError(err, true);
        }
    }

    /**
     * Claims delivery, then builds the result on the callback handler. It starts from the layout,
     * or a new empty object if the layout is null, and adds custom under EXTRA_KEY when custom is
     * present. Example: an empty layout with custom {"a":1} is delivered as
     * {"custom_event_extra":{"a":1}}.
     */
    void deliverSuccess(final JSONObject layout, final JSONObject custom) {
        if (claimDelivery()) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject adLayout = layout != null ? layout : new JSONObject();
                        if (custom != null) {
                            try {
                                adLayout.put(EXTRA_KEY, custom);
                            } catch (JSONException e) {
                                // A failed put is only logged, and the layout is still delivered
                                // without the extra.
                                Logger.logException(e);
                            }
                        }

                        callback.onSucceeded(adLayout);
                        // The callback is cleared after its one call. If onSucceeded throws, the
                        // exception is logged and this line is skipped.
                        callback = null;
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }

    /**
     * With force true, the caller already holds the claim and the error is delivered as given.
     * With force false, the claim is taken here, so a failure after a success or after an earlier
     * failure is dropped.
     */
    void deliverError(final CustomEventError error, boolean force) {
        if (force || claimDelivery()) {
            // Example: a network code of 3 becomes a 101 error that carries 3 as its second value,
            // while 103 passes unchanged. Forced errors skip this mapping.
            int errorCode = error.getErrorCode();

            // Codes outside 101..105 reported by a custom event are wrapped as undefined
            final CustomEventError toDeliver = force ? error :
                    (errorCode < 101 ||
                    errorCode > 105 ?
                            new CustomEventError(
                                    101,
                                    errorCode,
                                    "Undefined error code") : error);

            postToHandler(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the params handler. Clearing the callback afterwards stops it
                        // from being reused.
                        callback.onFailed(toDeliver);
                        callback = null;
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Runs the network request on the main thread. If posting throws, the load fails once with the
     * api error instead of waiting for a result that would never come.
     */
    void postToMain(Runnable runnable) {
        try {
            mainHandler.post(runnable);
        } catch (Throwable e) {
            reportApiError();
            Logger.logException(e);
        }
    }

    /**
     * Posts to the params handler. An exception here is only logged, so the result that was
     * already claimed is never delivered.
     */
    private void postToHandler(Runnable runnable) {
        try {
            handler.post(runnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Lets only the first result (success or error) through to the callback
    private boolean claimDelivery() {
        // The flag is set before callback and handler are checked, so even a claim that delivers
        // nothing blocks every later result.
        return claimed.compareAndSet(false, true) && callback != null && handler != null;
    }

    /**
     * Called by each subclass's destroy after the network object's onDestroy. It marks the adapter
     * destroyed and drops context, size, handler, callback, both extras maps and the main handler.
     */
    public void release() {
        this.destroyed = true;
        this.context = null;
        this.adSize = null;
        this.handler = null;
        this.callback = null;

        this.extras.clear();
        this.extras = null;
        this.localExtras.clear();
        this.localExtras = null;

        this.mainHandler = null;
    }

    public boolean isRenderInline() {
        return this.renderInline;
    }

    /**
     * Each notify method posts to the main thread and calls the ad listener there if one is set.
     * Throwables from the listener are printed and swallowed, so a failing listener cannot break
     * the caller's thread. These calls may repeat and are not limited by the delivery flag.
     */
    protected void notifyAdFailed(final CustomEventError error) {
        mainHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdFailed(error);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    protected void notifyAdClicked() {
        mainHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    protected void notifyAdImpression() {
        mainHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdImpression();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    protected void notifyAdMute() {
        mainHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdMute();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    protected void notifyAdUnmute() {
        mainHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdUnmute();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    protected void notifyAdStart() {
        mainHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdStart();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    protected void notifyAdEnd() {
        mainHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdEnd();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    protected void notifyAdProgress(final long current, final long duration) {
        mainHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdProgress(current, duration);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Calls onShown, which by default forwards to onVideoStarted in AdEventListener.
     */
    protected void notifyAdShown() {
        mainHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onShown();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Calls onDismissed, which by default forwards to onAdClosed.
     */
    protected void notifyAdDismissed() {
        mainHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onDismissed();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Calls onCompleted, which by default forwards to onAdEnd.
     */
    protected void notifyAdCompleted() {
        mainHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onCompleted();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Receives the load outcome on the params handler. onSucceeded gets the layout with any custom
     * extra nested inside, and onFailed gets the error. At most one of the two is called per
     * adapter.
     */
    public interface Callback {

        void onFailed(CustomEventError error);

        void onSucceeded(JSONObject adLayout);
    }

}
