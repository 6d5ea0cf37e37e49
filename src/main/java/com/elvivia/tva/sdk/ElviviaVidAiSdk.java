/*
 * Loads and shows video ads for one placement. An application context and an advertising ID
 * (stored in preferences or fetched by FetchIdsTask) start a preload of a parent placement
 * response and then its child VAST document, and both are cached per placement in preferences for
 * 30 minutes. displayAds either renders into a supplied AdView according to the parent response's
 * creative type, or, with no AdView, starts a full-screen or discover activity. Network results
 * come back through the SdkRemoteListener methods, and event-bus posts are relayed to the host's
 * ElviviaSdkListener. The context and video cache proxy are static, so every instance shares them.
 */
package com.elvivia.tva.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interceptors.GzipRequestInterceptor;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.elvivia.tva.activities.DiscoverActivity;
import com.elvivia.tva.activities.FullScreenVideoActivity;
import com.elvivia.tva.entities.ParentPlacementRequest;
import com.elvivia.tva.entities.ParentPlacementResponse;
import com.elvivia.tva.entities.Response;
import com.elvivia.tva.entities.StatusEvent;
import com.elvivia.tva.interfaces.SdkRemoteListener;
import com.elvivia.tva.interfaces.ElviviaGenericCallback;
import com.elvivia.tva.utils.AdvertisingIdClient;
import com.elvivia.tva.utils.Connectivity;
import com.elvivia.tva.utils.PreferenceManager;
import com.elvivia.tva.utils.ElviviaLog;
import com.elvivia.tva.utils.Utils;
import com.elvivia.tva.vast.VAST;
import com.elvivia.tva.vast.VASTParser;
import com.elvivia.tva.vast.VideoData;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;

/**
 * Implements three callback interfaces so one instance receives data-service results, the
 * advertising-ID task's outcome and AdView errors, and then translates each into
 * ElviviaSdkListener calls.
 */
public class ElviviaVidAiSdk implements SdkRemoteListener, ElviviaGenericCallback<String>,
        AdView.AdViewListener {

    public static final String TAG = ElviviaVidAiSdk.class.getSimpleName();
    /**
     * Static, so it is shared by all instances; enableCaching sets it and flush resets it to
     * false.
     */
    public static boolean isCachingEnabled = false;
    /**
     * Overwritten with the parent response's search image each time onChildPlacementResponse
     * handles a non-null VAST.
     */
    public static String PLACEHOLDER_URL;
    /**
     * Static weak reference that each new instance replaces. Every mContext.get() call in this
     * class depends on the referenced context still being alive.
     */
    private static WeakReference<Context> mContext;
    /**
     * Created lazily by getProxy and dropped by flush, but only when flush finds an AdView set.
     */
    private static HttpProxyCacheServer proxy;
    public ElviviaSdkListener sdkListener;
    private SdkDataService dataService;
    private PreferenceManager preferenceManager;
    private String placementId;
    /**
     * Boxed and never defaulted. The DiscoverActivity path in displayAds unboxes it through
     * Bundle.putBoolean, so setDynamicPlacement must be called before that path runs, or the catch
     * reports an internal error.
     */
    private Boolean dynamicPlacement;
    /**
     * Set to false only when a setup failure has no listener to report to; validate then logs
     * instead of proceeding.
     */
    private Boolean noError = true;
    /**
     * Stops displayAds from sending a second parent request while an AdView is set. Only
     * onFailure's connectionError branch resets it, which allows a retry.
     */
    private Boolean isRequested = false;
    /**
     * Filled only from preferences in the constructor. When it is empty, preloading waits for
     * FetchIdsTask to call onSuccess.
     */
    private String gaID;
    private FetchIdsTask fetchIdTask;
    private String packageName;
    /**
     * Video list most recently built from a VAST document, either for rendering or for the
     * full-screen activity.
     */
    private ArrayList<VideoData> vastData;
    /**
     * VAST parsed from the cached or preloaded child response; the full-screen branch of
     * displayAds without an AdView reads it.
     */
    private VAST mVastGlobal;
    private AdView adViewLayout;
    /**
     * Last parent placement response seen. Several methods dereference it without a null check, so
     * it must be set before a child response arrives.
     */
    private ParentPlacementResponse parentPlacementResponse;
    public ElviviaVidAiSdk(final Context context, ElviviaSdkListener sdkListener) {
        try {
            EventBus.getBus().register(this);
            this.mContext = new WeakReference<>(context);
            this.sdkListener = sdkListener;
            // The instanceof test alone already rejects null, so a null context also takes the
            // failure branches below.
            if (context != null && context instanceof Application) {
                init();
                this.preferenceManager = new PreferenceManager(this.mContext.get());
                this.dataService = new SdkDataService(this);
                // A stored ID skips the background lookup, and because gaID is then set, validate
                // can preload straight away.
                if (preferenceManager.getGaId() != null && !preferenceManager.getGaId().isEmpty()) {
                    gaID = preferenceManager.getGaId();
                } else {
                    // This instance is passed twice: once as the weakly held SDK used to fetch the
                    // ID, and once as the callback that receives the result.
                    this.fetchIdTask = new FetchIdsTask(this, context, this);
                    this.fetchIdTask.execute(new Void[0]);
                }
            } else if (this.sdkListener != null) {
                this.sdkListener.onFailure("Application context required.");
            } else {
                // With no listener to tell, the failure is recorded so validate refuses to
                // continue.
                noError = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts FullScreenVideoActivity only on a fast connection. The list travels in the Bundle as
     * a Serializable ArrayList, along with the current screen orientation. FLAG_ACTIVITY_NEW_TASK
     * is needed because the activity is started from an application context rather than an
     * activity.
     */
    private void displayFullScreenAds(ArrayList<VideoData> data) {
        if (Connectivity.isConnected(mContext.get()) && Connectivity.isConnectedFast(mContext.get())) {
            int orientation = mContext.get().getResources().getConfiguration().orientation;
            final Intent intent = new Intent(mContext.get(), FullScreenVideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("VIDEO_AD_DATA", data);
            bundle.putInt("com.elvivia.vastad.discover" + ".orientation", orientation);
            intent.putExtras(bundle);
            mContext.get().startActivity(intent);
        } else if (sdkListener != null) {
            sdkListener.onFailure("Poor or limited internet connectivity, check network connection");
        }
    }

    /**
     * Runs on FetchIdsTask's background thread. It queries the advertising ID client twice: once
     * for the return value and once to store the ID in preferences. If either call throws, the
     * exception is printed and the result is whatever advertisingID held at that point, which is
     * null if the first call failed.
     */
    @SuppressLint({"HardwareIds"})
    private String fetchgAIdAndAndroidId(Context context) {
        String advertisingID = null;
        try {
            advertisingID = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            preferenceManager.setGaId(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertisingID;
    }

    /**
     * Builds the cache server on first use from the current static context. It then returns that
     * same instance until flush sets it back to null.
     */
    public static HttpProxyCacheServer getProxy() {
        return proxy == null ? (proxy = newProxy()) : proxy;
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it with the platform
     * default charset. Returns null if opening or reading throws IOException.
     */
    private String getXml(String filename) {
        AssetManager assets = mContext.get().getAssets();
        String xml = null;
        try {
            InputStream is = assets.open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            xml = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return xml;
    }

    /**
     * Configures the shared AndroidNetworking stack with an OkHttp client that gzips requests and
     * allows 60 seconds each to connect and to read. It runs on every construction with an
     * application context.
     */
    private void init() {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(new GzipRequestInterceptor())
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        AndroidNetworking.initialize(mContext.get(), client);

    }

    /**
     * The cache directory comes from Utils.getVideoCacheDir for the same static context, which is
     * the directory flush later cleans.
     */
    private static HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(mContext.get()).cacheDirectory(Utils.getVideoCacheDir(mContext.get())).build();
    }

    /**
     * Fetches and caches ad data without rendering it. A fresh cached parent response leads to
     * either the cached child VAST or a child-only fetch. A stale or missing parent leads to a
     * full parent request. Readiness is reported through onRenderedAds.
     */
    private void preLoadAds() {
        try {
            // When the connection is absent or slow, nothing is fetched and the listener hears
            // nothing.
            if (Connectivity.isConnected(mContext.get()) && Connectivity.isConnectedFast(mContext.get())) {
                // Cache times are stored in seconds. For example, cached at 1000 and now 2800
                // gives (2800-1000)/60 = 30 minutes, which is still fresh. At 2860 it gives 31
                // minutes, so a new request is made. Integer division truncates partial minutes.
                long cacheTime1 = preferenceManager.getCacheTime(placementId);
                long cachedTimeStamp = System.currentTimeMillis() / 1000;
                // minutes since the placement response was cached
                long min = (cachedTimeStamp - cacheTime1) / 60;
                String cachedParentPlacementResponse = preferenceManager.getParentPlacementResponse(placementId);
                ElviviaLog.d(TAG, "cachedTimeStamp: " + cacheTime1 + "   min: " + min);
                // Both conditions must hold: the cache is at most 30 minutes old and a non-empty
                // parent JSON is stored.
                if (min <= 30 && cachedParentPlacementResponse != null
                        && !cachedParentPlacementResponse.isEmpty()) {
                    String cachedChildPlacementResponse = preferenceManager.getChildPlacementResponse(placementId);
                    Gson gson = new Gson();
                    Response parsedResponse = gson.fromJson(cachedParentPlacementResponse, Response.class);
                    // Kept in the field because a later child response or displayAds call reads
                    // the creative type and ad unit URLs from it.
                    parentPlacementResponse = parsedResponse.getParentPlacementResponse();

                    if (cachedChildPlacementResponse != null && !cachedChildPlacementResponse.isEmpty()) {
                        mVastGlobal = VASTParser.createVastFromString(cachedChildPlacementResponse);
                        if (mVastGlobal != null && mVastGlobal.getAds().size() > 0) {
                            // A parsed VAST with at least one ad counts as ready, and no network
                            // call is made.
                            sdkListener.onRenderedAds(true, placementId);
                        } else {
                            // Clearing the stored child means the next preload, while the parent
                            // is still fresh, goes to the child-only fetch below.
                            preferenceManager.setChildPlacementResponse(placementId, "");
                            sdkListener.onRenderedAds(false, placementId);
                            sdkListener.onFailure("internal error -> Sorry we are unable to show ads");
                            if (adViewLayout != null)
                                adViewLayout.setErrorMessage("Sorry we are unable to show ads");
                        }
                    } else {
                        // Backslashes are stripped from the child VAST URL before it is requested.
                        // The true flag is passed by every preload call here, while displayAds
                        // passes false.
                        dataService.getChildPlacementData(parentPlacementResponse.getChildPlacementList().getOne().getVast().replace("\\", ""), true, System.getProperty("http.agent"));
                    }
                } else {
                    // The parent request carries the placement, device IDs, dynamic flag, package
                    // name and a fixed "SDK" source. The five subid fields are always sent empty.
                    ParentPlacementRequest parentPlacementRequest = new ParentPlacementRequest();
                    parentPlacementRequest.setPlacementId(placementId);
                    parentPlacementRequest.setAndroidId(Utils.getAndroidId(mContext.get()));
                    parentPlacementRequest.setGaid(preferenceManager.getGaId());
                    parentPlacementRequest.setDynamicPlacement(dynamicPlacement);
                    parentPlacementRequest.setPackageName(packageName);
                    parentPlacementRequest.setRequestSource("SDK");
                    parentPlacementRequest.setSubid1("");
                    parentPlacementRequest.setSubid2("");
                    parentPlacementRequest.setSubid3("");
                    parentPlacementRequest.setSubid4("");
                    parentPlacementRequest.setSubid5("");

                    String requestParams = new Gson().toJson(parentPlacementRequest);
                    ElviviaLog.d("requestParams", requestParams);

                    // A successful parent preload is stored by onParentPreloadResponse together
                    // with the timestamp that the freshness check above reads.
                    dataService.getParentPlacementData("https://video.adserver.example/image", requestParams, true, System.getProperty("http.agent"));
                    sdkListener.onRenderingAds(true);
                }
            }
        } catch (Exception e) {
            // Any exception, including a null child placement list in the parsed response, is
            // reported as one generic failure.
            e.printStackTrace();
            if (adViewLayout != null)
                adViewLayout.setErrorMessage("Sorry we are unable to show ads");
            if (sdkListener != null) {
                sdkListener.onFailure("internal error -> Sorry we are unable to show ads");
            }
        }
    }

    /**
     * Installs a socket factory from a fresh TLS context as the process-wide default for
     * HttpsURLConnection. It affects every such connection opened afterwards, not just this
     * class's. It is called from the background task before the advertising ID lookup.
     */
    private static void useDefaultTrustManagers() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // null trust managers fall back to the platform's default certificate validation
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes one of two paths. With an AdView set, it renders through the parent and child
     * callbacks, using the cache when it is fresh. Without one, it either launches the full-screen
     * activity from preloaded data or hands the placement to DiscoverActivity. Every exception
     * becomes one generic failure.
     */
    public void displayAds() {
        try {
            if (adViewLayout != null) {
                if (Connectivity.isConnected(mContext.get()) && Connectivity.isConnectedFast(mContext.get())) {
                    // Progress is shown before any cache check or network work, so the view shows
                    // loading until a callback replaces it.
                    adViewLayout.showProgress();
                    long cacheTime = preferenceManager.getCacheTime(placementId);
                    long cachedTimeStamp = System.currentTimeMillis() / 1000;
                    long min = (cachedTimeStamp - cacheTime) / 60;
                    String cachedParentPlacementResponse = preferenceManager.getParentPlacementResponse(placementId);
                    // Only the first call issues a parent request. The cached branch does not set
                    // isRequested, so repeated calls keep re-rendering from the cache while it
                    // stays within 30 minutes.
                    if (isRequested == false) {
                        if (cachedParentPlacementResponse != null && !cachedParentPlacementResponse.isEmpty() && min <= 30) {
                            Gson gson = new Gson();
                            Response parsedResponse = gson.fromJson(cachedParentPlacementResponse, Response.class);
                            // The cached parent is handed to the same callback that a network
                            // response would reach, so rendering happens synchronously on this
                            // call.
                            onParentPlacementResponse(parsedResponse);
                        } else {
                            ParentPlacementRequest parentPlacementRequest = new ParentPlacementRequest();
                            parentPlacementRequest.setPlacementId(placementId);
                            parentPlacementRequest.setAndroidId(Utils.getAndroidId(mContext.get()));
                            parentPlacementRequest.setGaid(preferenceManager.getGaId());
                            parentPlacementRequest.setDynamicPlacement(dynamicPlacement);
                            parentPlacementRequest.setPackageName(packageName);
                            parentPlacementRequest.setRequestSource("SDK");
                            parentPlacementRequest.setSubid1("");
                            parentPlacementRequest.setSubid2("");
                            parentPlacementRequest.setSubid3("");
                            parentPlacementRequest.setSubid4("");
                            parentPlacementRequest.setSubid5("");

                            String requestParams = new Gson().toJson(parentPlacementRequest);
                            ElviviaLog.d("requestParams", requestParams);

                            dataService.getParentPlacementData("https://video.adserver.example/image", requestParams, false, System.getProperty("http.agent"));
                            // Set after the request is queued, so later calls skip it until a
                            // connectionError failure clears the flag.
                            isRequested = true;
                            sdkListener.onRenderingAds(true);
                        }
                    } else {
                        sdkListener.onFailure("adview layout passed in display ads method is null.");
                    }
                } else {
                    if (sdkListener != null) {
                        sdkListener.onFailure("Poor or limited in ternet connectivity, check network connection");
                    }
                    if (adViewLayout != null) {
                        adViewLayout.showInternetErrorMsg();
                    }
                }
            } else {

                // With no AdView, the choice depends on the preloaded parent response. If
                // preloading has not filled parentPlacementResponse, the code falls through to
                // DiscoverActivity.
                if (Connectivity.isConnected(mContext.get()) && Connectivity.isConnectedFast(mContext.get())) {

                    // Compared case-insensitively here, whereas onChildPlacementResponse matches
                    // creative types case-sensitively.
                    if (parentPlacementResponse != null && parentPlacementResponse.getCreativeType().equalsIgnoreCase("Video Full Screen")) {

                        if (mVastGlobal != null) {
                            // Rebuilt from the preloaded VAST on every call; an empty list is
                            // treated the same as no ads.
                            vastData = VASTParser.fillVideoDataFromVast(mVastGlobal);
                            if (vastData != null && vastData.size() > 0) {
                                displayFullScreenAds(vastData);
                                sdkListener.onDisplayAds(true);
                                // After the activity starts, both the parent and the child ad unit
                                // URLs are fired.
                                dataService.fireAdUnitUrl(parentPlacementResponse.getAduniturl(), System.getProperty("http.agent"));
                                dataService.fireAdUnitUrl(parentPlacementResponse.getChildPlacementList().getOne().getAdUnitURL(), System.getProperty("http.agent"));
                            } else {
                                if (adViewLayout != null)
                                    adViewLayout.setErrorMessage("No Ads available.");

                                sdkListener.onRenderedAds(false, placementId);
                                sdkListener.onFailure("no ads available");
                            }
                        } else {
                            if (adViewLayout != null)
                                adViewLayout.setErrorMessage("No Ads available.");

                            sdkListener.onRenderedAds(false, placementId);
                            sdkListener.onFailure("No ads available");
                        }
                    } else {
                        // DiscoverActivity receives the placement id, the package name and the
                        // unboxed dynamic flag, so a null dynamicPlacement fails here.
                        final Intent intent = new Intent(mContext.get(), DiscoverActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("placementId", placementId);
                        bundle.putString("packageName", packageName);
                        bundle.putBoolean("dynamicPlacement", dynamicPlacement);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle);
                        mContext.get().startActivity(intent);
                    }
                } else {
                    if (sdkListener != null) {
                        sdkListener.onFailure("Poor or limited internet connectivity, check network connection");
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (sdkListener != null)
                sdkListener.onFailure("internal error -> Sorry! We are unable to show ads");
        }
    }

    /**
     * Updates the static flag and persists it. This requires construction with an application
     * context, since only that path creates preferenceManager.
     */
    public void enableCaching(Boolean isCachingEnabled) {
        ElviviaVidAiSdk.isCachingEnabled = isCachingEnabled;
        preferenceManager.setVideoCaching(isCachingEnabled);
    }

    /**
     * Releases the AdView and cache proxy only when an AdView is set. It always resets caching,
     * cleans the video cache directory, unregisters from the bus and drops the listener.
     * Afterwards, callbacks that check sdkListener no longer report anything.
     */
    public void flush() {
        if (adViewLayout != null) {
            adViewLayout.removeAllViews();
            adViewLayout = null;
            proxy = null;
        }
        isCachingEnabled = false;
        try {
            Utils.cleanVideoCacheDir(mContext.get());
            EventBus.getBus().unregister(this);
            EventBus.destroyObjects();
            sdkListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors raised inside the AdView are passed straight through to the host.
     */
    @Override
    public void onAdViewLayoutErrors(String errorMsg) {
        if (sdkListener != null)
            sdkListener.onFailure(errorMsg);
    }

    /**
     * Renders a child VAST for the current parent response. The creative-type string picks a
     * layout code, the code picks a rendering path, and the parent ad unit URL is fired at the
     * end. parentPlacementResponse must be non-null, since the first log line dereferences it.
     */
    @Override
    public void onChildPlacementResponse(VAST vastResponse) {
        // Stays -1 when the creative type matches no case below. Then no rendering branch runs,
        // but the parent ad unit URL at the end is still fired.
        int valInt = -1;
        ElviviaLog.d(TAG, "vast child response " + parentPlacementResponse.getCreativeType());
        if (vastResponse != null) {
            try {
                PLACEHOLDER_URL = parentPlacementResponse.getSearchImage();
                vastData = VASTParser.fillVideoDataFromVast(vastResponse);
                if (vastData != null) {
                    String creativeType = parentPlacementResponse.getCreativeType();

                    // A Java string switch is case-sensitive and throws on a null creative type;
                    // that NullPointerException is caught below and reported.
                    switch (creativeType) {
                        case "Video Discover Wall":
                            valInt = 1;
                            break;

                        case "Video Full Screen":
                            valInt = 3;
                            break;

                        case "Video Carousal":
                            valInt = 0;
                            break;

                        case "Video In Feed":
                            valInt = 2;
                            break;

                        case "Content Feed":
                            valInt = 4;
                            break;
                    }

                    switch (valInt) {
                        case 0:
                            // Carousel, discover wall and content feed differ only in the layout
                            // kind passed to the AdView. Each needs both an AdView and a listener.
                            if (adViewLayout != null && sdkListener != null) {
                                adViewLayout.setAdViewLayout(AdView.AdViewLayout.CAROUSEL);
                                adViewLayout.setAdData(vastData, this);
                                sdkListener.onDisplayAds(true);
                                adViewLayout.setAdUnitUrl(parentPlacementResponse.getChildPlacementList().getOne().getAdUnitURL());
                            } else {
                                if (sdkListener != null) {
                                    sdkListener.onRenderedAds(false, placementId);
                                    sdkListener.onFailure("null layout passed");
                                }
                                // These early returns also skip firing the parent ad unit URL at
                                // the end of the method.
                                return;
                            }
                            break;
                        case 1:
                            if (adViewLayout != null && sdkListener != null) {
                                adViewLayout.setAdViewLayout(AdView.AdViewLayout.DISCOVER_WALL);
                                adViewLayout.setAdData(vastData, this);
                                sdkListener.onDisplayAds(true);
                                adViewLayout.setAdUnitUrl(parentPlacementResponse.getChildPlacementList().getOne().getAdUnitURL());
                            } else {
                                if (sdkListener != null) {
                                    sdkListener.onRenderedAds(false, placementId);
                                    sdkListener.onFailure("null layout passed");
                                }
                                return;
                            }
                            break;

                        case 2:
                            if (adViewLayout != null && sdkListener != null) {
                                // Negative sizes such as MATCH_PARENT or WRAP_CONTENT are left
                                // alone, and only explicit sizes are raised. For example, at
                                // density 2 a height of 80px is below 100dp = 200px and becomes
                                // 200px, while a MATCH_PARENT width stays unchanged.
                                ViewGroup.LayoutParams layoutParams = adViewLayout.getLayoutParams();
                                // enforce a minimum size of 150x100 dp for the in-feed video
                                if (layoutParams.height >= 0 && layoutParams.height < Utils.convertDpToPixel(100, mContext.get())
                                        || layoutParams.width >= 0 && layoutParams.width < Utils.convertDpToPixel(150, mContext.get())) {
                                    if (layoutParams.height >= 0 && layoutParams.height < Utils.convertDpToPixel(100, mContext.get()))
                                        layoutParams.height = Utils.convertDpToPixel(100, mContext.get());
                                    if (layoutParams.width >= 0 && layoutParams.width < Utils.convertDpToPixel(150, mContext.get()))
                                        layoutParams.width = Utils.convertDpToPixel(150, mContext.get());
                                    adViewLayout.setLayoutParams(layoutParams);
                                    adViewLayout.setAdViewLayout(AdView.AdViewLayout.VIDEO_FEED);
                                    adViewLayout.setAdData(vastData, this);
                                    sdkListener.onDisplayAds(true);
                                    adViewLayout.setAdUnitUrl(parentPlacementResponse.getChildPlacementList().getOne().getAdUnitURL());
                                } else {
                                    // The layout is already large enough, so it is used as is.
                                    adViewLayout.setAdUnitUrl(parentPlacementResponse.getChildPlacementList().getOne().getAdUnitURL());
                                    adViewLayout.setAdViewLayout(AdView.AdViewLayout.VIDEO_FEED);
                                    adViewLayout.setAdData(vastData, this);
                                    sdkListener.onDisplayAds(true);
                                }
                            } else {
                                if (sdkListener != null) {
                                    sdkListener.onRenderedAds(false, placementId);
                                    sdkListener.onFailure("null layout passed");
                                }
                                return;
                            }
                            break;

                        // Full screen needs no AdView. It launches the activity, fires the child
                        // ad unit URL here and then falls through to fire the parent URL below.
                        case 3:
                            if (parentPlacementResponse != null && sdkListener != null) {
                                if (vastData.size() > 0) {
                                    displayFullScreenAds(vastData);
                                    sdkListener.onDisplayAds(true);
                                    dataService.fireAdUnitUrl(parentPlacementResponse.getChildPlacementList().getOne().getAdUnitURL(), System.getProperty("http.agent"));
                                } else {
                                    sdkListener.onRenderedAds(false, placementId);
                                    sdkListener.onFailure("no ads available");
                                    return;
                                }
                            } else {
                                if (sdkListener != null) {
                                    sdkListener.onRenderedAds(false, placementId);
                                    sdkListener.onFailure("null layout passed");
                                }
                                return;
                            }
                            break;

                        case 4:
                            if (adViewLayout != null && sdkListener != null) {
                                adViewLayout.setAdViewLayout(AdView.AdViewLayout.CONTENT_FEED);
                                adViewLayout.setAdData(vastData, this);
                                sdkListener.onDisplayAds(true);
                                adViewLayout.setAdUnitUrl(parentPlacementResponse.getChildPlacementList().getOne().getAdUnitURL());
                            } else {
                                if (sdkListener != null) {
                                    sdkListener.onRenderedAds(false, placementId);
                                    sdkListener.onFailure("null layout passed");
                                }
                                return;
                            }
                            break;
                    }
                } else {
                    // A null list only updates the view, and the listener is not told. Execution
                    // still continues to fire the parent ad unit URL.
                    ElviviaLog.d(TAG, "vast data null");
                    if (adViewLayout != null)
                        adViewLayout.setErrorMessage("No ads available");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (sdkListener != null) {
                    sdkListener.onFailure(e.getMessage());
                }
                if (adViewLayout != null)
                    adViewLayout.setErrorMessage("No ads available");
                // Returning here means a failed render never fires the parent ad unit URL.
                return;
            }
        }

        // Reached after a successful render, a null vastResponse, a null video list or an
        // unmatched creative type.
        if (parentPlacementResponse != null) {
            ElviviaLog.d(TAG, "firing adUnitUrl child :" + parentPlacementResponse.getAduniturl());
            dataService.fireAdUnitUrl(parentPlacementResponse.getAduniturl(), System.getProperty("http.agent"));
        }
    }

    /**
     * Stores the raw child VAST string before parsing it, then reports whether it holds at least
     * one ad. If parsing throws, the catch only prints, so the stored string remains and the
     * listener hears nothing.
     */
    @Override
    public void onChildPreloadResponse(String childPreloadResp) {
        if (childPreloadResp != null) {
            try {
                preferenceManager.setChildPlacementResponse(placementId, childPreloadResp);
                mVastGlobal = VASTParser.createVastFromString(childPreloadResp);
                VASTParser.fillVideoDataFromVast(mVastGlobal);


                if (mVastGlobal != null && mVastGlobal.getAds().size() > 0) {
                    sdkListener.onRenderedAds(true, placementId);
                } else {
                    // Emptying the stored child makes the next preload fetch it again.
                    preferenceManager.setChildPlacementResponse(placementId, "");
                    sdkListener.onRenderedAds(false, placementId);
                    sdkListener.onFailure("internal error -> Sorry we are unable to show ads");
                    if (adViewLayout != null)
                        adViewLayout.setErrorMessage("No Ads available.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives String posts from the event bus and forwards them as failures when a listener is
     * present.
     */
    @Subscribe
    public void onError(String msg) {
        Log.d(TAG, "onError: " + msg);
        if (sdkListener != null)
            sdkListener.onFailure(msg);
    }

    /**
     * Called by FetchIdsTask when no advertising ID was obtained. It only logs, so no preload is
     * triggered from this path.
     */
    @Override
    public void onError(Throwable e) {
        ElviviaLog.d(TAG, "gaidCallback:error :" + e.getMessage());
    }

    /**
     * Maps bus status events to listener calls and passes on the event's status flag. Event kinds
     * without a case are ignored.
     */
    @Subscribe
    public void onEventResult(StatusEvent event) {
        Log.d(TAG, "onEventResult: " + event.getEvent().name());
        Log.d(TAG, "EventStatus: " + Boolean.toString(event.isStatus()));

        switch (event.getEvent()) {
            case SUCCESS:
                if (sdkListener != null)
                    sdkListener.onSuccess("success", placementId);
                break;

            case RENDERING:
                if (sdkListener != null)
                    sdkListener.onRenderingAds(event.isStatus());
                break;

            case RENDERED:
                if (sdkListener != null)
                    sdkListener.onRenderedAds(event.isStatus(), placementId);
                break;

            case DISPLAYED:
                if (sdkListener != null)
                    sdkListener.onDisplayAds(event.isStatus());
                break;
        }
    }

    /**
     * A "connectionError" failure, matched case-insensitively, clears isRequested so displayAds
     * may retry and shows the AdView's connection message. Any other error, including null,
     * becomes a generic message.
     */
    @Override
    public void onFailure(String error) {
        try {
            if (error != null && error.equalsIgnoreCase("connectionError")) {
                ElviviaLog.e(TAG, error);
                isRequested = false;
                if (sdkListener != null) {
                    sdkListener.onFailure("No internet connectivity, check network connection");
                }
                if (adViewLayout != null) {
                    adViewLayout.showInternetErrorMsg();
                }
            } else {
                if (sdkListener != null) {
                    sdkListener.onFailure("something went wrong.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (sdkListener != null) {
                sdkListener.onFailure("something went wrong.");
            }
        }
    }

    /**
     * Handles a parent response on the display path. It uses the cached child VAST if one exists
     * and otherwise requests the child. For every creative type except full screen it also fires
     * the parent ad unit URL with an extra "0" argument.
     */
    @Override
    public void onParentPlacementResponse(Response response) {
        if (response != null) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(response);
                ElviviaLog.d(TAG, json);

                parentPlacementResponse = response.getParentPlacementResponse();
                if (parentPlacementResponse != null) {
                    String cachedChildPlacementResponse = preferenceManager.getChildPlacementResponse(placementId);
                    if (cachedChildPlacementResponse != null && !cachedChildPlacementResponse.isEmpty()) {
                        try {
                            // Renders synchronously from the cached child. If the cached VAST
                            // fails to parse, the listener is told it was not rendered, and the
                            // exception message goes through onFailure, which reports "something
                            // went wrong." unless the message is connectionError.
                            onChildPlacementResponse(VASTParser.createVastFromString(cachedChildPlacementResponse));
                        } catch (Exception e) {
                            e.printStackTrace();
                            sdkListener.onRenderedAds(false,placementId);
                            onFailure(e.getMessage());
                        }
                    } else {
                        // A response missing its child placement list throws here; the outer catch
                        // only prints, and the listener is not told.
                        dataService.getChildPlacementData(parentPlacementResponse.getChildPlacementList().getOne().getVast().replace("\\", ""), false, System.getProperty("http.agent"));
                    }

                    // The null test repeats the check above; a null creative type would throw and
                    // end up in the outer catch.
                    if (parentPlacementResponse != null && !parentPlacementResponse.getCreativeType().equalsIgnoreCase("Video Full Screen")) {
                        ElviviaLog.d(TAG, "firing render url: " + parentPlacementResponse.getAduniturl());
                        dataService.fireAdUnitUrl(parentPlacementResponse.getAduniturl(), "0", System.getProperty("http.agent"));
                    }
                } else {
                    // A response without a parent placement is reported as no ads, through
                    // rendering, display and failure calls in that order.
                    sdkListener.onRenderingAds(false);
                    sdkListener.onDisplayAds(false);
                    sdkListener.onFailure("no ads found");
                    if (adViewLayout != null)
                        adViewLayout.setErrorMessage("No ads available");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only responses whose success flag is true are cached. The serialized JSON and a seconds
     * timestamp are stored under the placement id for the freshness checks in preLoadAds and
     * displayAds, and then the child is requested as a preload.
     */
    @Override
    public void onParentPreloadResponse(Response response) {
        if (response != null && response.getSuccess()) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(response);
                ElviviaLog.d(TAG, "pre load parent response :" + json);
                preferenceManager.setParentPlacementResponse(placementId, json);
                long cachedTimeStamp = System.currentTimeMillis() / 1000;
                preferenceManager.setCacheTime(placementId, cachedTimeStamp);
                parentPlacementResponse = response.getParentPlacementResponse();
                dataService.getChildPlacementData(parentPlacementResponse.getChildPlacementList().getOne().getVast().replace("\\", ""), true, System.getProperty("http.agent"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (sdkListener != null)
                sdkListener.onFailure("internal error -> Sorry! We are unable to show ads");
        }
    }

    /**
     * Called by FetchIdsTask with the ID, which is only logged here because fetchgAIdAndAndroidId
     * already stored it. The task runs asynchronously, so the placement id must be set before it
     * finishes, or the failure branch runs instead of a preload.
     */
    @Override
    public void onSuccess(String resp) {
        try {
            ElviviaLog.d(TAG, "gaidCallback :" + resp);
            if (placementId != null && !placementId.isEmpty()) {
                preLoadAds();
            } else {
                if (sdkListener != null)
                    sdkListener.onFailure("Valid Placement ID required");
                else
                    noError = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before displayAds for ads to render into this view instead of an activity.
     * Progress appears as soon as the view is attached.
     */
    public void setAdViewLayout(AdView adViewLayout) {
        if (adViewLayout != null) {
            this.adViewLayout = adViewLayout;
            this.adViewLayout.showProgress();
        } else {
            if (sdkListener != null)
                sdkListener.onFailure("Layout passed to display ads is null.");
        }
    }

    public void setDynamicPlacement(Boolean isDynamic) {
        this.dynamicPlacement = isDynamic;
    }

    /**
     * A null or empty name leaves the previous value unchanged.
     */
    public void setPackageName(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            if (sdkListener != null)
                sdkListener.onFailure("Package name required in setPackageName() method.");
        } else {
            this.packageName = packageName;
        }
    }

    /**
     * Accepted without checks; validate and onSuccess reject a null or empty id.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Call after the setters. It reports initialization success, then preloads only if an
     * advertising ID is already known; otherwise the preload waits for FetchIdsTask's onSuccess.
     * This connectivity check accepts either condition, while other methods require both connected
     * and fast.
     */
    public void validate() {
        if (placementId == null || placementId.isEmpty()) {
            if (sdkListener != null) {
                sdkListener.onFailure("Valid Placement ID required");
                // The early return happens only when a listener exists. Without one, noError
                // becomes false and the method only logs.
                return;
            }
            noError = false;
        }
        if (noError) {
            if (sdkListener != null)
                sdkListener.onSuccess("initialization success", placementId);
            if (Connectivity.isConnected(mContext.get()) || Connectivity.isConnectedFast(mContext.get())) {
                if (gaID != null && !gaID.isEmpty()) {
                    preLoadAds();
                }
            } else {
                if (sdkListener != null)
                    sdkListener.onFailure("Poor or limited internet connectivity, check network connection");

                if (adViewLayout != null) {
                    adViewLayout.showInternetErrorMsg();
                }
            }
        } else {
            ElviviaLog.e(TAG, "Error in setup sdk");
        }
    }

    /**
     * The host implements this interface to receive failure messages, initialization success,
     * whether ads are ready for a placement, whether ads were shown and whether rendering started.
     */
    public interface ElviviaSdkListener {
        void onFailure(String msg);

        void onSuccess(String msg,String placemntID);


        void onRenderedAds(Boolean status,String placemntID);

        void onDisplayAds(Boolean isDisplayed);

        void onRenderingAds(Boolean status);

    }

    /**
     * An AsyncTask that looks up the advertising ID off the main thread. The SDK and the context
     * are held weakly; the callback, which the constructor passes as the same SDK instance, is
     * held strongly.
     */
    private static class FetchIdsTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ElviviaVidAiSdk> initElviviaVidAiSdkWeakRef;
        private WeakReference<Context> contextWeakReference;
        private ElviviaGenericCallback<String> fetchIdCallback;

        public FetchIdsTask(ElviviaVidAiSdk elviviaVidAiSdk, Context context, ElviviaGenericCallback<String> fetchIdsCallback) {
            this.initElviviaVidAiSdkWeakRef = new WeakReference<>(elviviaVidAiSdk);
            this.contextWeakReference = new WeakReference<>(context);
            this.fetchIdCallback = fetchIdsCallback;
        }


        /**
         * Installs the default socket factory before the lookup. Returns "" if the SDK object has
         * already been collected, and null if the lookup itself failed.
         */
        protected String fetchAdvertisingIdInBackground(Void[] args) {
            String advertisingId = "";
            ElviviaVidAiSdk initElviviaVidAiSdk = this.initElviviaVidAiSdkWeakRef.get();
            ElviviaVidAiSdk.useDefaultTrustManagers();
            if (initElviviaVidAiSdk != null) {
                advertisingId = initElviviaVidAiSdk.fetchgAIdAndAndroidId(this.contextWeakReference.get());
            }
            return advertisingId;
        }

        /**
         * Runs on the main thread. Any non-null value, including "", goes to onSuccess, and null
         * goes to onError. Exceptions thrown by the callback are only printed.
         */
        protected void deliverFetchedId(String advertisingId) {
            super.onPostExecute(advertisingId);
            try {
                if (advertisingId != null) {
                    ElviviaLog.d(TAG, advertisingId);
                    this.fetchIdCallback.onSuccess(advertisingId);
                } else {
                    this.fetchIdCallback.onError(new NullPointerException("no id found"));
                    ElviviaLog.d(TAG, advertisingId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * AsyncTask's background hook, delegated so the work sits in a named method.
         */
        @Override
        protected String doInBackground(Void[] voidArr) {
            return fetchAdvertisingIdInBackground(voidArr);
        }

        /**
         * AsyncTask's main-thread hook, delegated so the result is delivered through
         * deliverFetchedId.
         */
        @Override
        protected void onPostExecute(String str) {
            deliverFetchedId(str);
        }
    }

}
