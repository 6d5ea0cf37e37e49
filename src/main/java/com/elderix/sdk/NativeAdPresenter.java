/*
 * Shows a native ad and forwards its events, both for ads the SDK renders itself and for ads
 * delivered through a third-party adapter. The constructor pulls the app key, campaign name and
 * device id from shared SDK state and prepares ad breaks for the placement. setAdListener wraps
 * the app's listener in an AdEventListener, and every later notification goes through that
 * wrapper. The text, icon and interaction methods first ask the NativeAdAdapter for a claimed
 * CEBaseNativeAd and fall back to the ad's own assets and click handling when none is claimed.
 * MediaViewController builds a BaseAdView renderer for a presenter in setNativeAd, puts it in a
 * container and routes renderer events to the presenter's tracking and the app listener.
 * setNativeAd must succeed before play, stop, mute or resize do anything.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.adapter.CustomEventAdapter;
import com.elderix.sdk.adapter.NativeAdAdapter;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.model.ad.Asset;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.ImageAsset;
import com.elderix.sdk.model.ad.TextAsset;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.ad.LayoutFactoryRegistry;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.ViewUtils2;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.CEBaseNativeAd;
import com.torrobex.sdk.CEImage;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.__AdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Controller for one native ad placement on top of BaseAdController; the base class supplies ad,
 * context, viewRef, adView, visibleRect and the tracking methods used by MediaViewController.
 */
public class NativeAdPresenter extends BaseAdController {

    /**
     * One click and touch handler shared by every view bound in registerViews; it stays null when
     * the constructor ran without a context.
     */
    private TouchClickHandler adEventListener = null;
    /**
     * Wrapper around the app's __AdListener, or null when no listener is set; every notification
     * path in this class checks it for null first.
     */
    private AdEventListener touchListenerRef = null;
    /**
     * Held weakly so this presenter does not keep the app's touch listener alive;
     * TouchClickHandler.onTouch delegates to it.
     */
    private WeakReference<View.OnTouchListener> touchListener = null;
    /**
     * Passed to the renderer only when MediaViewController.setNativeAd configures it, so later
     * changes do not reach a renderer that already exists.
     */
    private boolean autoControlVolume = true;
    /**
     * Defaults to true, is set through reportLoad and is read through performLoad when setNativeAd
     * passes it to renderer.onVisibilityChanged.
     */
    private boolean videoAutoRepeat = true;
    /**
     * Gates the three video callbacks in the wrapper; setAdListener only ever sets it to true, so
     * once set it stays true for listeners set later.
     */
    private boolean videoStartListened = false;

    public NativeAdPresenter(Context context, String placementId) {
        super(context, placementId, false);
        logTag = "NATIVE_AD";
        handler = new Handler(Looper.getMainLooper());

        // All setup below depends on the context kept by the base constructor; with a null context
        // only the log line runs, and adEventListener stays null.
        if (this.context != null) {
            appKey = StorageManager.getInstance(this.context).getAppKey();
            // sessionId takes the campaign group's name only when the core knows a group for this
            // placement; otherwise it keeps its earlier value.
            PlacementGroup placementGroup = sdkCore.getAdCampaign(this.placementId);
            if (placementGroup != null) {
                sessionId = placementGroup.getName();
            }
            adEventListener = new TouchClickHandler();
            adType = 1;
            sdkCore.setActivePlacement(this.placementId);
            keyPrefix = sdkCore.getDeviceUuid();
            testMode = SdkConfig.testMode;

            adBreakManager.prepare(this.placementId, null, 0L);

            Logger.i(logTag, this + "Native Ad init");
        } else {
            Logger.i(logTag, this + "init context is null");
        }
    }

    /**
     * Returns the current wrapper; setNativeAd captures it once, so a listener set after that call
     * does not reach that controller's video, mute or impression callbacks.
     */
    protected AdEventListener checkLoadable() {
        return touchListenerRef;
    }

    /**
     * Only stores the flag; it takes effect the next time setNativeAd configures a renderer, so
     * call this before then.
     */
    public void reportLoad(boolean autoRepeat) {
        Logger.i(logTag, this + "setIsVideoAutoRepeat " + autoRepeat);
        this.videoAutoRepeat = autoRepeat;
    }

    public boolean performLoad() {
        return this.videoAutoRepeat;
    }

    /**
     * Does nothing when either argument is null; the image URL is loaded through a handler on the
     * view's main looper, and for asset icons that URL is built by getIcon.
     */
    public static void loadImage(final NativeAd.Image image, final ImageView imageView) {
        if (image != null && imageView != null) {
            Context context = imageView.getContext();
            Handler mainHandler = new Handler(context.getMainLooper());
            ViewUtils2.loadImage(context, mainHandler, image.getUrl(), imageView, image.getUrl(), false);
        }
    }

    /**
     * Passing null clears the wrapper, which turns every notification into a no-op.
     */
    public void setAdListener(final __AdListener listener) {
        Logger.i(logTag, this + "setAdListener");

        if (listener == null) {
            touchListenerRef = null;
        } else {
            if (listener != null) {
                // video callbacks are only forwarded to listeners that declare onVideoStart
                Method[] methods = listener.getClass().getMethods();
                // getMethods lists public methods, inherited ones included, so an onVideoStart
                // declared on a superclass or interface of the listener also sets the flag.
                for (int i = 0, len = methods.length; i < len; i++) {
                    Method method = methods[i];
                    if (method.getName().equals("onVideoStart")) {
                        videoStartListened = true;
                        break;
                    }
                }
            }
            // Each callback catches and logs exceptions from the app's code, so a throwing
            // listener never breaks the SDK path that fired it.
            touchListenerRef = new AdEventListener() {

                @Override
                public void notifyError(AdError error) {
                    try {
                        listener.onError(error);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void notifyAdLoaded() {
                    try {
                        listener.onAdLoaded();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void notifyAdClicked() {
                    try {
                        listener.onAdClicked();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void notifyImpression() {
                    try {
                        listener.onAdImpression();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void notifyMute() {
                    try {
                        listener.onAdMute();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void notifyUnmute() {
                    try {
                        listener.onAdUnmute();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void notifyVideoStart() {
                    // The video start, end and progress callbacks are sent only when the listener
                    // class was seen to declare onVideoStart.
                    if (videoStartListened) {
                        try {
                            listener.onVideoStart();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }

                @Override
                public void notifyVideoEnd() {
                    if (videoStartListened) {
                        try {
                            listener.onVideoEnd();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }

                @Override
                public void notifyVideoProgress(int pos, int dur) {
                    if (videoStartListened) {
                        try {
                            listener.onVideoProgress(pos, dur);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            };

            // When an ad is already loaded, the new listener is told right away, so a listener
            // attached after loading still gets onAdLoaded.
            if (ad != null && touchListenerRef != null) {
                touchListenerRef.notifyAdLoaded();
            }
        }
    }

    @Override
    protected Object getAdListener() {
        return touchListenerRef;
    }

    @Override
    protected boolean loadView() {
        return true;
    }

    @Override
    protected void notifyAdLoaded() {
        if (touchListenerRef != null) {
            touchListenerRef.notifyAdLoaded();
        }
    }

    @Override
    protected void notifyError(AdError error) {
        if (touchListenerRef != null) {
            touchListenerRef.notifyError(error);
        }
    }

    /**
     * Builds a new InternalRequestInfo on each call and sets the placement before copying the
     * app's request data. Then it hands off to the base three-argument loadAd. Any Throwable,
     * Errors included, is only logged, so the caller gets neither an exception nor an error
     * callback from this path.
     */
    public void loadAd(long timeout, boolean autoRepeat, long autoRepeatInterval, RequestInfo requestInfo) {
        try {
            this.requestInfo = new InternalRequestInfo();
            this.requestInfo.setPlacement(placementId);
            this.requestInfo.getDataFromRequestInfo(requestInfo);
            loadAd(timeout, autoRepeat, autoRepeatInterval);
        } catch (Throwable throwable) {
            Logger.logException(throwable);
        }
    }

    /**
     * The same handler gets both roles, so its touch state and its click handling come from one
     * object.
     */
    private void bindClickListeners(View view) {
        view.setOnClickListener(adEventListener);
        view.setOnTouchListener(adEventListener);
    }

    /**
     * Depth-first walk that adds the parent before its children. It adds a MediaView but not its
     * children. For a root layout holding a TextView and a MediaView that wraps a video view, the
     * list is root, TextView, MediaView.
     */
    private void collectViews(List<View> views, View view) {
        views.add(view);
        if (view instanceof ViewGroup && !(view instanceof NativeAd.MediaView)) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, len = viewGroup.getChildCount(); i < len; i++) {
                collectViews(views, viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Claims any third-party delivery and drops the earlier own binding when there is none. It
     * then collects the whole tree under the view and passes it to registerViews, which claims the
     * delivery again and binds each view.
     */
    public void registerViewForInteraction(View view) {
        Logger.i(logTag, this + "registerViewForInteraction");
        CustomEventAdapter adapter = (ad == null) ? null : ad.getAdapter();
        CEBaseNativeAd data = (adapter != null && adapter instanceof NativeAdAdapter) ? ((NativeAdAdapter) adapter).claimDelivery() : null;
        if (data == null) {
            unregisterView();
        }

        if (view == null || ad == null) {
            Logger.i(logTag, this + "registerViewForInteraction but view == null or data == null");
        } else {
            List<View> viewsInvolved = new ArrayList<>();
            collectViews(viewsInvolved, view);
            registerViews(view, viewsInvolved);
        }

    }


    /**
     * Handles three cases. With a third-party delivery and an empty or null list it only logs.
     * With a delivery and views, it clears that object's earlier registration and registers each
     * View element. Without a delivery, it removes its own listeners, keeps the root weakly in
     * viewRef and binds the shared handler to each View element. List elements that are not Views
     * are skipped in all cases.
     */
    public void registerViews(View view, List list) {
        Logger.i(logTag, this + "registerViewForInteraction");
        CustomEventAdapter adapter = (ad == null) ? null : ad.getAdapter();
        CEBaseNativeAd data = (adapter != null && adapter instanceof NativeAdAdapter) ? ((NativeAdAdapter) adapter).claimDelivery() : null;

        if (data != null && (list == null || list.size() == 0)) {
            Logger.i(logTag, this + "CustomEventAdapter registerViewForInteraction but data = null || List size = 0");
        } else if (data != null) {
            data.unRegisterViewForInteraction();

            for (Object obj : list) {
                if (obj instanceof View) {
                    data.registerViewForInteraction((View) obj);
                }
            }
        } else {
            unregisterView();

            if (view == null || ad == null || list == null || list.size() == 0) {
                Logger.i(logTag, this + "registerViewForInteraction but view == null or data == null || List size== 0");
            } else {
                // unregisterView later unbinds by walking from this root, so listeners on listed
                // views outside the root's tree are not removed by it.
                viewRef = new WeakReference<View>(view);
                for (Object obj : list) {
                    if (obj instanceof View) {
                        bindClickListeners((View) obj);
                    }
                }

            }
        }
    }

    /**
     * Kept only weakly: the caller must hold its own reference, or the listener can be collected
     * and onTouch then returns false.
     */
    public void setTouchListener(View.OnTouchListener listener) {
        touchListener = new WeakReference<>(listener);
    }

    /**
     * Only unbinds while the registered root is still reachable.
     */
    public void unregisterView() {
        Logger.i(logTag, this + "unregisterView");
        if (viewRef != null && viewRef.get() != null) {
            unbindClickListeners(viewRef.get());
            viewRef = null;
        }
    }

    /**
     * Mirrors collectViews: clears both listeners on the whole tree but leaves a MediaView's
     * children untouched.
     */
    private void unbindClickListeners(View view) {
        view.setOnClickListener(null);
        view.setOnTouchListener(null);
        if (view instanceof ViewGroup && !(view instanceof NativeAd.MediaView)) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, len = viewGroup.getChildCount(); i < len; i++) {
                unbindClickListeners(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * A non-null third-party title wins, even an empty one. Otherwise the TITLE1 asset is cast to
     * TextAsset, so that slot must hold a text asset.
     */
    public String getTitle() {

        if (ad == null) {
            return null;
        } else {
            String cache = releaseCache("title");
            if (cache != null) {
                return cache;
            } else {
                Asset asset = ad.getAsset(AssetSlot.TITLE1);
                String title = null;
                if (asset != null) {
                    title = ((TextAsset) asset).getText();
                }
                return title;
            }
        }
    }

    /**
     * The third-party icon is used only when it has a view. Otherwise the ICON1 asset's file name
     * gets appKey as a prefix, so an appKey "A" and a file "b.png" give the URL "Ab.png", which
     * loadImage then fetches.
     */
    public NativeAd.Image getIcon() {
        if (ad == null) {
            return null;
        } else {
            CustomEventAdapter adapter = ad.getAdapter();

            if (adapter instanceof NativeAdAdapter) {
                CEBaseNativeAd data = ((NativeAdAdapter) adapter).claimDelivery();
                CEImage ceImage = (data != null) ? data.getAdIcon() : null;
                if (ceImage != null && ceImage.getView() != null) {
                    return new NativeAd.Image(ceImage.getView(), ceImage.getWidth(), ceImage.getHeight());
                }
            }

            Asset asset = ad.getAsset(AssetSlot.ICON1);
            NativeAd.Image image = null;
            if (asset != null) {
                ImageAsset ia = (ImageAsset) asset;
                image = new NativeAd.Image(appKey + ia.getFileName(), ia.getWidth(), ia.getHeight());
            }
            return image;
        }
    }

    /**
     * Same lookup order as getTitle, using the third-party call-to-action and then the
     * CALL_TO_ACTION text asset.
     */
    public String getCallToAction() {
        if (ad == null) {
            return null;
        } else {
            String cache = releaseCache("call_to_action");
            if (cache != null) {
                return cache;
            } else {
                Asset asset = ad.getAsset(AssetSlot.CALL_TO_ACTION);
                String callToAction = null;
                if (asset != null) {
                    callToAction = ((TextAsset) asset).getText();
                }
                return callToAction;
            }
        }
    }

    /**
     * Same lookup order as getTitle, using the third-party body and then the DESC1 text asset.
     */
    public String getBody() {
        if (ad == null) {
            return null;
        } else {

            String cache = releaseCache("body");
            if (cache != null) {
                return cache;
            } else {
                Asset asset = ad.getAsset(AssetSlot.DESC1);
                String body = null;
                if (asset != null) {
                    body = ((TextAsset) asset).getText();
                }
                return body;
            }
        }
    }

    /**
     * Read through isAutoControlVolume only while setNativeAd configures a renderer.
     */
    public void setAutoControlVolume(boolean autoControlVolume) {
        Logger.i(logTag, this + "setIsAutoControllVolume: %s", String.valueOf(autoControlVolume));
        this.autoControlVolume = autoControlVolume;
    }

    protected boolean isAutoControlVolume() {
        return autoControlVolume;
    }

    /**
     * Null until setAdSize is called; it is read only in setNativeAd, and resizing after that goes
     * through MediaViewController.resize.
     */
    private CEAdSize adSize = null;

    /** The size the app asked the media view for; a smart auto size until it asks. */
    public CEAdSize getAdSize() {
        return adSize != null ? adSize : CEAdSize.getSmartAuto(this.context);
    }

    public void setAdSize(CEAdSize adSize) {
        this.adSize = adSize;
    }

    public boolean isAvailable() {
        return isInteractive();
    }

    public int getState() {
        return getAdLength();
    }

    public String getPlacementId2() {
        return getClickUrl();
    }

    /**
     * MediaViewController sets this after each layout and resize to the renderer's size with its
     * origin at 0,0.
     */
    public void setViewBounds(Rect bounds) {
        visibleRect = bounds;
    }

    public Rect getViewBounds() {
        return visibleRect;
    }

    /**
     * Claims the adapter's delivery on every call. Returns null when there is no ad, when the
     * adapter is not a NativeAdAdapter, when nothing is delivered or when the key is not one of
     * the three recognised strings. Callers pass string literals, because a switch on a null
     * string would throw.
     */
    private String releaseCache(String which) {

        CustomEventAdapter adapter = (ad == null) ? null : ad.getAdapter();

        NativeAdAdapter nativeAdapter = (adapter != null && adapter instanceof NativeAdAdapter) ? (NativeAdAdapter) adapter : null;
        CEBaseNativeAd data = (nativeAdapter != null) ? nativeAdapter.claimDelivery() : null;
        String content = null;
        if (data != null) {
            switch (which) {
                case "title":
                    content = data.getAdTitle();
                    break;
                case "body":
                    content = data.getAdBody();
                    break;
                case "call_to_action":
                    content = data.getAdCallToAction();
                    break;
            }
        }
        return content;
    }

    /**
     * Shared by every view bound in registerViews, so a touch on any one of them sets the same
     * flag.
     */
    private class TouchClickHandler implements View.OnClickListener, View.OnTouchListener {
        private boolean touched = false;

        @Override
        public void onClick(View view) {
            // the touch state does not gate the click
            if (!touched) {
            }
            // The renderer set by setNativeAd handles the click before the app hears about it;
            // with no renderer only the app is told.
            if (adView != null) {
                adView.handleClick();
            }
            if (touchListenerRef != null) {
                touchListenerRef.notifyAdClicked();
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A press counts only while a registered root is still reachable.
            if (event.getAction() == MotionEvent.ACTION_DOWN && viewRef != null && viewRef.get() != null) {
                touched = true;
            }
            // With no live delegate this returns false, so Android goes on to its own click
            // handling and onClick runs; a delegate returning true consumes the event, and then
            // onClick is not called for that gesture.
            return touchListener != null && touchListener.get() != null
                    ? touchListener.get().onTouch(view, event) : false;
        }
    }

    /**
     * Internal set of ad events; setAdListener implements it over the app listener, and
     * MediaViewController calls it for mute, unmute, impressions and video progress.
     */
    interface AdEventListener {
        void notifyError(AdError error);

        void notifyAdLoaded();

        void notifyAdClicked();

        void notifyImpression();

        void notifyMute();

        void notifyUnmute();

        void notifyVideoStart();

        void notifyVideoEnd();

        void notifyVideoProgress(int pos, int dur);
    }

    /**
     * Owns one renderer shown inside an app-supplied container and binds it to a presenter; it can
     * be rebound to another presenter by calling setNativeAd again.
     */
    public static class MediaViewController {

        private String tag = "NATIVE_AD";
        private NativeAdPresenter adPresenter = null;
        private BaseAdView renderer = null;
        private RelativeLayout container = null;
        private View.OnTouchListener touchListener = null;
        private AdEventListener eventListener = null;
        private Map<String, Object> extras = null;
        /**
         * Elapsed real time at construction, shown as Key in log prefixes to tell controller
         * instances apart.
         */
        private long creationTime = 0L;
        /**
         * Taken from the constructor context when it is an Activity, or later from the presenter's
         * context; resizeToWidth builds sizes with it.
         */
        private Activity activity = null;
        private Handler handler = null;
        /**
         * destroyed, adSet and setCount only feed the log prefix in toString; adSet is true only
         * after a renderer is fully configured.
         */
        boolean destroyed = false;
        boolean adSet = false;
        int setCount = 0;
        int processId = android.os.Process.myPid();

        /**
         * The handler on the main looper lets play and stop reach the renderer when they are
         * called from other threads.
         */
        public MediaViewController(Context context, RelativeLayout container, Map<String, Object> options) {
            creationTime = SystemClock.elapsedRealtime();
            this.container = container;
            this.extras = options;
            this.handler = new Handler(Looper.getMainLooper());

            if (context instanceof Activity) {
                this.activity = (Activity) context;
            }

            Logger.i(tag, this + "init");
        }

        /**
         * Used as the prefix of every log line here, so each line records presenter and renderer
         * state at that moment.
         */
        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("MediaView ");
            buf.append("pid[").append(processId).append("]");
            buf.append("tid[").append(Thread.currentThread().getId()).append("]");
            buf.append("Key[").append(creationTime).append("]");
            buf.append("Aid[").append(adPresenter != null ? adPresenter.getAdLength() : 0).append("]");
            buf.append("V[").append(adPresenter != null ? adPresenter.isImpressionAllowed() : false).append("]");
            buf.append("T[").append(renderer != null ? renderer.getSessionId() : "-1").append("]");
            buf.append("D[").append(destroyed).append("]");
            buf.append("S[").append(setCount).append("]");
            buf.append("P[").append(renderer != null ? renderer.getTrackingId() : "null").append("]");
            buf.append("C[").append(container == null || container.getContext() == null).append("]");
            buf.append("R[").append(adSet).append("]");
            buf.append("=> ");
            return buf.toString();
        }

        /**
         * Hides and destroys the renderer and detaches it from the presenter, so the presenter's
         * click handler stops reaching it. It then empties the container. Exceptions are ignored,
         * but the log line still runs.
         */
        public void destroy() {
            try {
                if (renderer != null) {
                    renderer.hideIfShown();
                    renderer.destroy();
                    adSet = false;
                }

                if (adPresenter != null) {
                    adPresenter.adView = null;
                }
                container.removeAllViews();
                destroyed = true;
            } catch (Exception e) {
            }
            Logger.i(tag, this + "destroy");
        }

        /**
         * setCount goes up on every call, rejected ones included, and adSet stays false unless a
         * renderer is fully configured.
         */
        public void setNativeAd(final NativeAdPresenter presenter) {
            setCount++;
            adSet = false;

            if (presenter == null || presenter.ad == null) {
                Logger.i(tag, this + "setNativeAd but nativeAd == null || ad data == null");
            } else {
                adPresenter = presenter;
                // The app listener is captured once here; see checkLoadable.
                eventListener = adPresenter.checkLoadable();

                try {

                    // The old renderer is hidden and destroyed before the new one is created, so
                    // two renderers never share the container.
                    if (renderer != null) {
                        renderer.hideIfShown();
                        renderer.destroy();
                        renderer = null;
                    }
                    container.removeAllViews();
                    // The factory is chosen by the ad's layout type. Every callback below catches
                    // and logs its own exceptions, so a failing tracker never propagates into the
                    // renderer.
                    renderer = LayoutFactoryRegistry.getFactory(presenter.ad.getLayoutType()).createAdView(container.getContext(), AdFormat.NATIVE, presenter.ad, new AdViewFactory.AdEventListener() {
                        @Override
                        public void reportClick(String interactionId) {
                            try {
                                Logger.i(tag, MediaViewController.this + "Click");
                                presenter.trackClick(interactionId);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onAdShown() {
                            try {
                                Logger.i(tag, MediaViewController.this + "Start");
                                presenter.onPrepared();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void reportMute(String interactionId) {
                            try {
                                Logger.i(tag, MediaViewController.this + "Mute");
                                // The app hears about a mute only when the presenter's tracking
                                // call returns true; impressions and unmutes below follow the same
                                // rule.
                                if (presenter.trackMute(interactionId) && eventListener != null) {
                                    eventListener.notifyMute();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void reportReplay(String interactionId) {
                            try {
                                Logger.i(tag, MediaViewController.this + "Replay");
                                presenter.trackReplay(interactionId);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void reportImpression(String interactionId) {
                            try {
                                Logger.i(tag, MediaViewController.this + "Impression");
                                if (presenter.trackImpression(interactionId) && eventListener != null) {
                                    eventListener.notifyImpression();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void reportUnmute(String interactionId) {
                            try {
                                Logger.i(tag, MediaViewController.this + "Unmute");
                                if (presenter.trackUnmute(interactionId) && eventListener != null) {
                                    eventListener.notifyUnmute();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void reportViewableImpression(String interactionId) {
                            try {
                                Logger.i(tag, MediaViewController.this + "Viewable Impression");
                                presenter.trackViewableImpression(interactionId);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void reportAdError(String interactionId) {
                            try {
                                presenter.trackAdError(interactionId);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void reportCustomEventImpression(String interactionId) {
                            try {
                                Logger.i(tag, MediaViewController.this + "Custom Event Impression");
                                presenter.trackCustomEventImpression(interactionId);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onVideoCompleted() {
                            try {
                                presenter.trackStart();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onVideoStarted() {

                        }

                        @Override
                        public void onVideoPaused() {

                        }

                        @Override
                        public void onVideoResumed() {

                        }

                        @Override
                        public void onFullScreenEnter() {
                            try {
                                presenter.trackSkip();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onUnmute() {
                            try {
                                presenter.trackRewind();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onReplay() {
                            try {
                                presenter.trackFirstQuartile();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void reportProgress(List<String> interactionIds) {
                            try {
                                presenter.trackProgress(interactionIds);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void hideControls() {
                            try {
                                presenter.trackPause();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void showControls() {
                            try {
                                presenter.trackResume();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onCountdownTick() {
                            try {
                                presenter.trackMidpoint();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onFullScreenExit() {
                            try {
                                presenter.trackComplete();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onExpand() {
                            try {
                                presenter.trackThirdQuartile();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onCollapse() {
                            try {
                                // This is the only path to the app's onVideoStart, and the wrapper
                                // still drops it unless videoStartListened is set.
                                Logger.i(tag, MediaViewController.this + "Video Start");
                                if (eventListener != null) {
                                    eventListener.notifyVideoStart();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onMute() {
                            try {
                                Logger.i(tag, MediaViewController.this + "Video End");
                                if (eventListener != null) {
                                    eventListener.notifyVideoEnd();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        // Position and length pass through unchanged as the app's progress
                        // position and duration.
                        @Override
                        public void onViewportChanged(int pos, int len) {
                            try {
                                if (eventListener != null) {
                                    eventListener.notifyVideoProgress(pos, len);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            try {
                                Logger.i(tag, MediaViewController.this + "Stop");
                                presenter.onReleased();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onRetry() {
                            try {
                                presenter.trackViewAttached();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onSkip() {

                        }

                        @Override
                        public void onDestroy() {
                            try {
                                presenter.trackAdMarkerClick();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });

                    // When the factory returns null, nothing is configured, adSet stays false and
                    // the container stays empty.
                    if (renderer != null) {
                        // The presenter's context is used only when the constructor's context was
                        // not an Activity.
                        if (activity == null && presenter.context instanceof Activity) {
                            activity = (Activity) presenter.context;
                        }

                        if (activity != null) {
                            renderer.rebindActivity(activity);
                        }
                        renderer.setTrackingId(presenter.placementId);
                        renderer.setTag(presenter.sessionId);
                        renderer.setPlacementId(presenter.requestKey);

                        // A touch listener set on this controller before setNativeAd is carried
                        // over to each new renderer.
                        renderer.setTouchListener(touchListener);
                        renderer.setAutoControlVolume(presenter.isAutoControlVolume());
                        renderer.onVisibilityChanged(presenter.performLoad());

                        // Options are applied before the renderer is attached, and sizing happens
                        // after it is attached.
                        renderer.applyOptions(extras);
                        renderer.attachToContainer(container);
                        renderer.resizeAd(presenter.getAdSize());
                        renderer.onMessage(presenter.getAdSource());
                        renderer.setBreakType(presenter.getBreakType());
                        renderer.onMessage(presenter.getBreakValue());
                        renderer.setCuePointType(presenter.getCuePointType());
                        renderer.relayoutAd();
                        // The bounds are measured only after relayoutAd, so they reflect the size
                        // after options, size and messages are applied.
                        presenter.setViewBounds(new Rect(0, 0, renderer.getViewWidth(), renderer.getViewHeight()));

                        // Links the renderer so that TouchClickHandler.onClick forwards clicks to
                        // it; destroy clears this link.
                        presenter.adView = renderer;
                        adSet = true;
                    }


                } catch (Exception e) {
                    Logger.logException(e);
                }
                Logger.i(tag, this + "setNativeAd");
            }
        }

        /**
         * Stored as well as applied, so renderers created by later setNativeAd calls get the same
         * listener.
         */
        public void setTouchListener(View.OnTouchListener listener) {
            Logger.i(tag, this + "setTouchListener");
            this.touchListener = listener;
            if (renderer != null) {
                renderer.setTouchListener(this.touchListener);
            }
        }

        /**
         * Enables autoplay and calls show only when isReady is false. Off the main thread it posts
         * the call, and the post reads the renderer field again when it runs, so it acts on
         * whichever renderer is current by then.
         */
        public void play() {
            Logger.i(tag, this + "play");
            if (renderer != null) {
                // isHardwareAccelerated exists only from HONEYCOMB on, so it is logged only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Logger.i(tag, this + "play, hardware acceleration: %s", String.valueOf(container.isHardwareAccelerated()));
                }
                renderer.setAutoPlay(true);

                if (!renderer.isReady()) {
                    if (ViewUtils2.isMainThread()) {
                        renderer.show();
                    } else if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (renderer != null) {
                                        renderer.show();
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Mirror of play: disables autoplay and calls hide under the same isReady check and the
         * same thread handling.
         */
        public void stop() {
            Logger.i(tag, this + "stop");
            if (renderer != null) {
                renderer.setAutoPlay(false);

                if (!renderer.isReady()) {
                    if (ViewUtils2.isMainThread()) {
                        renderer.hide();
                    } else if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (renderer != null) {
                                        renderer.hide();
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Acts only when isShowable is false. It records the mute with the renderer's session id,
         * but unlike the renderer's own reportMute it does not notify the app listener.
         */
        public void mute() {
            Logger.i(tag, this + "mute");
            if (renderer != null && !renderer.isShowable()) {
                renderer.onExpanded();
                if (adPresenter != null) {
                    adPresenter.trackMute(renderer.getSessionId());
                }
            }
        }

        /**
         * Mirror of mute: acts only when isShowable is true, records the unmute and does not
         * notify the app.
         */
        public void unmute() {
            Logger.i(tag, this + "unmute");
            if (renderer != null && renderer.isShowable()) {
                renderer.onCollapsed();
                if (adPresenter != null) {
                    adPresenter.trackUnmute(renderer.getSessionId());
                }
            }
        }

        /**
         * Reports muted when no renderer exists.
         */
        public boolean isMute() {
            Logger.i(tag, this + "isMute");
            return (renderer != null) ? renderer.isShowable() : true;
        }

        /**
         * Sends the mode's name in upper case as a renderer message; a null mode is ignored.
         */
        public void setFullScreenMode(NativeAd.FullScreenMode mode) {
            if (renderer != null && mode != null) {
                renderer.onMessage(mode.toString().toUpperCase());
            }
        }

        public boolean isAdLoaded() {
            return (renderer != null) ? renderer.isClosed() : false;
        }

        public void setAdIndex(int index) {

        }

        /**
         * False until setNativeAd has produced a renderer.
         */
        public boolean isAttachable() {
            boolean isAvailable = (renderer != null) ? renderer.isEligible() : false;
            Logger.i(tag, this + "isAvailableAttachToWindow " + isAvailable);
            return isAvailable;
        }

        public boolean resizeToWidth(int width) {
            return resize(new CEAdSize(activity, width, -2));
        }

        /**
         * Returns true only when a renderer exists, and then updates the presenter's bounds to the
         * new size. adPresenter is non-null whenever a renderer exists, because setNativeAd
         * assigns it before creating one. size must not be null, since it is read for logging
         * before any check.
         */
        public boolean resize(CEAdSize size) {
            boolean result = false;
            Logger.i(tag, this + "resize width=" + size.getWidth() + " height=" + size.getHeight() + " is null " + (renderer == null));
            if (renderer != null) {
                renderer.resizeAd(size);
                adPresenter.setViewBounds(new Rect(0, 0, renderer.getViewWidth(), renderer.getViewHeight()));
                result = true;
            }

            return result;
        }

    }

}
