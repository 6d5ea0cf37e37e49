/*
 * Implements VideoPlayer2 by playing a video ad inside a WebView page rather than a native media
 * player. Java-side calls become JavaScript snippets run against the page's i2wAPI object, and the
 * page reports back through the @JavascriptInterface methods exposed as the global cesdk. The
 * expected order is initialize, setVideoPath, load, then prepareAsync and start; the page then
 * answers with onPrepared, onPlaying, onProgressChange and the rest. Script runs, teardown and
 * most page callbacks are posted to the shared Handler, and once destroy has run or the page has
 * reported an error, isUnavailable turns nearly every method into a no-op.
 */
package com.elderix.sdk.vpaid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.model.ad.Asset;
import com.elderix.sdk.model.ad.AssetMap;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.RemoteFileAsset;
import com.elderix.sdk.ui.impression.WebViewHelper;
import com.elderix.sdk.util.DeviceInfo3;
import com.elderix.sdk.util.Logger;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VpaidWebPlayer implements VideoPlayer2 {
    /**
     * Notified by replay just before it seeks back to zero.
     */
    public interface ReplayListener {
        void onReplay();
    }

    /**
     * Every script run and most page callbacks are posted here; it becomes null only when the
     * WebView helper confirms destruction.
     */
    private Handler handler = null;
    private WebView webView = null;
    private WebViewHelper webViewSetup = null;
    /**
     * Milliseconds, converted from the seconds the page reports through updateDuration.
     */
    private int videoDuration = 0;
    private int currentPosition = 0;
    /**
     * Set only by the page's onPrepared; until then play, pause and mute scripts are not sent and
     * VPAID events are queued.
     */
    private boolean prepared = false;
    private boolean playing = false;
    /**
     * Records that playback was requested; the page reads it through isStarted, so a start issued
     * before preparation still takes effect.
     */
    private boolean started = false;
    /**
     * Set once the page reports an error and never cleared, so the player stays unavailable
     * afterwards.
     */
    private boolean error = false;
    private boolean destroyed = false;
    /**
     * Starts true, so the first page load always carries silentstart=true.
     */
    private boolean muted = true;

    /**
     * Together with prepareDeferred, forms a handshake between prepareAsync and the page's
     * onPrepared: whichever of the two arrives second notifies preparedListener.
     */
    private boolean prepareRequested = false;
    private boolean prepareDeferred = false;
    private String pageUrl = null;
    private String htmlPath = null;
    private String videoPath = null;
    private String adParametersPath = null;
    /**
     * Grows by "&key=fileName" for each remote asset outside the VPAID slot and is appended to the
     * page URL fragment by load.
     */
    private String extraParams = "";

    private ErrorListener errorListener = null;
    private CompletionListener completionListener = null;
    private PreparedListener preparedListener = null;
    private ReplayListener replayListener = null;

    /**
     * VPAID events sent before the page was prepared; they are re-sent and cleared on the next
     * onPlaying.
     */
    private List<String> pendingEvents = null;

    /**
     * The handler must be non-null, because nearly every operation posts to it.
     */
    public VpaidWebPlayer(Handler handler) {
        this.handler = handler;
        this.pendingEvents = new ArrayList<>();
    }

    public void setReplayListener(ReplayListener replayListener) {
        this.replayListener = replayListener;
    }

    /**
     * Must run before load or applyLayout, since both use the WebView stored here.
     */
    public void initialize(
            Context context,
            String htmlPath,
            String adParametersPath,
            WebView webView,
            WebViewHelper webViewSetup,
            AssetMap assetMap
            ) {
        this.webView = webView;
        this.webViewSetup = webViewSetup;
        this.htmlPath = htmlPath;
        this.adParametersPath = adParametersPath;

        if (assetMap != null) {
            // Every remote key other than the VPAID slot is cast to RemoteFileAsset, so such
            // assets must be of that type; for example, a key img with file a.png appends
            // &img=a.png.
            for (String key : assetMap.getRemoteKeys()) {
                if (!key.equals(AssetSlot.VPAID.toString())) {
                    Asset asset = assetMap.get(key);
                    extraParams += "&" + key + "=" + ((RemoteFileAsset)asset).getFileName();
                }
            }
        }

        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.webView.setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (SdkConfig.developBuild) {
                // Remote WebView debugging is enabled only for debuggable develop builds.
                if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }

            this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        // Makes this object's @JavascriptInterface methods callable from page scripts under the
        // name cesdk.
        this.webView.addJavascriptInterface(this, "cesdk");
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (SdkConfig.developBuild) {
                    Logger.warn("onPageFinished " + VpaidWebPlayer.this.destroyed + " " + VpaidWebPlayer.this.error + " " + (VpaidWebPlayer.this.handler == null) + " " + VpaidWebPlayer.this.started);
                }

                // The URL check limits the play attempt to loads of the ad page built by load, so
                // load must have set pageUrl before any page finishes loading.
                if (!isUnavailable() && url.startsWith(VpaidWebPlayer.this.pageUrl)) {
                    // Asks the page to play once it has loaded, but only if start was already
                    // requested; start's own play script is sent only once the player is prepared.
                    VpaidWebPlayer.this.runScript(
                            "var i2wAPI = " + "getI2WAPI();" +
                                    "if(i2wAPI !== undefined) {" +
                                    "   if(cesdk.isStarted()) {" +
                                    "       i2wAPI.play();" +
                                    "   }" +
                            "}");
                }
            }
        });


        if (SdkConfig.developBuild) {
            this.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Logger.warn("onConsoleMessage: " + "[" + consoleMessage.lineNumber() + "] [" + consoleMessage.message() + "]");
                    return super.onConsoleMessage(consoleMessage);
                }
            });
        }

        this.webViewSetup.configureWebSettings(this.webView.getSettings());
        this.webViewSetup.configureAccessSettings(this.webView.getSettings());
    }

    /**
     * Fits the page to the given width: the layout parameters are applied, and the initial zoom is
     * set from the ratio of screen width to view width.
     */
    public void applyLayout(Context context, RelativeLayout.LayoutParams params) {
        if (!isUnavailable()) {
            if (this.webView != null) {
                this.webView.setLayoutParams(params);
                this.webView.setPadding(0, 0, 0, 0);
                this.webView.setInitialScale(computeInitialScale(context, params.width));
                this.webView.getSettings().setLoadWithOverviewMode(true);
                this.webView.getSettings().setUseWideViewPort(true);
            }
        }
    }

    /**
     * The teardown runs on the handler, and the flag is checked again inside it because several
     * destroy calls can be posted before the first one runs.
     */
    public void destroy() {
        if (!this.destroyed) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!destroyed) {
                            destroyed = true;
                            prepared = false;
                            playing = false;
                            started = false;
                            prepareRequested = false;
                            pendingEvents.clear();

                            if (webView != null) {
                                WebView destroyingWebView = webView;
                                // The client is detached before about:blank loads, so that load
                                // cannot trigger the onPageFinished play script.
                                webView.setWebViewClient(null);
                                webView.loadUrl("about:blank");

                                try {
                                    // webView and handler become null only when the helper reports
                                    // destruction; if this call throws, the exception is swallowed
                                    // and both stay set.
                                    webViewSetup.destroyWebView(handler, destroyingWebView, new WebViewHelper.DestroyCallback() {
                                        @Override
                                        public void onDestroyed() {
                                            webView = null;
                                            handler = null;
                                        }
                                    });
                                }
                                catch (Exception e) {
                                }
                            }

                            // Listeners are dropped so that no callback reaches the owner after
                            // destruction.
                            errorListener = null;
                            completionListener = null;
                            preparedListener = null;
                            replayListener = null;
                        }
                    } catch (Throwable e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }

    /**
     * The page loads and renders the video itself, so this input, like the surface, holder and
     * stream-type setters below, is ignored.
     */
    @Override
    public void setDataSource(FileDescriptor descriptor) {

    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {

    }

    @Override
    public void setSurface(Surface surface) {

    }

    @Override
    public void setAudioStreamType(int audioStreamType) {

    }

    /**
     * The started flag is recorded even when the player is not yet prepared; the page can then
     * read it through isStarted when it finishes loading.
     */
    @Override
    public void start() {
        if (!isUnavailable()) {

            if (SdkConfig.developBuild) {
                Logger.warn("start");
            }

            this.started = true;
            if (this.prepared) {
                runScript("if(i2wAPI !== undefined) {i2wAPI.play();}");
            }
        }
    }

    @Override
    public void pause() {
        pausePlayback();
    }

    @Override
    public void stop() {
        pausePlayback();
    }

    @Override
    public boolean isPrepared() {
        return this.prepared;
    }

    /** The page keeps its ad; a reset only stops playback. */
    @Override
    public void reset() {
        pausePlayback();
    }

    /**
     * Shared by pause, stop and reset: the flags are cleared at once instead of waiting for the
     * page's onPaused, and the pause script is sent only when prepared.
     */
    private void pausePlayback() {
        if (!isUnavailable()) {
            this.started = false;
            this.playing = false;
            if (this.prepared) {
                runScript("if(i2wAPI !== undefined) {i2wAPI.pause();}");
            }
        }
    }

    @Override
    public void replay() {
        // The listener is notified first; seekTo(0) then sends nothing if the reported position is
        // already 0.
        if (!isUnavailable() && this.prepared) {
            if (this.replayListener != null) {
                this.replayListener.onReplay();
            }

            seekTo(0);
        }
    }

    @Override
    public void seekTo(int milliseconds) {
        if (!isUnavailable()) {
            // The seek is skipped when the target equals the last reported position; it is not
            // gated on prepared, and relies only on the script's own check that i2wAPI is defined.
            if (this.currentPosition != milliseconds) {
                runScript("if(i2wAPI !== undefined) {i2wAPI.seek(" + milliseconds + ");}");
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return this.playing;
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public int getDuration() {
        return this.videoDuration;
    }

    @Override
    public int getCurrentPosition() {
        return this.currentPosition;
    }

    @Override
    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    /**
     * Preparing also starts playback. If the page reported onPrepared before this request, the
     * deferred prepared notification is posted here instead.
     */
    @Override
    public void prepareAsync() {
        if (SdkConfig.developBuild) {
            Logger.warn("prepareAsync " + this.prepareDeferred);
        }
        if (!isUnavailable()) {
            this.prepareRequested = true;
            start();
            if (this.prepareDeferred) {
                this.prepareDeferred = false;
                // Posted so the listener runs on the handler, like the non-deferred path in
                // onPrepared; prepared is checked again at run time.
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isUnavailable()) {
                                if (VpaidWebPlayer.this.prepared) {
                                    if (VpaidWebPlayer.this.preparedListener != null) {
                                        VpaidWebPlayer.this.preparedListener.onPrepared(VpaidWebPlayer.this);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Parameters travel in the URL fragment of the local HTML file. Unset paths are concatenated
     * as the text null, so initialize and setVideoPath should come first; os_type is always 0
     * here.
     */
    public void load() {
        if (!isUnavailable()) {
            this.pageUrl = "file://" + this.htmlPath
                    + "#video_path=" + this.videoPath
                    + "&ad_parameters_path=" + this.adParametersPath
                    + "&silentstart=" + this.muted
                    + "&os_type=" + 0
                    + "&vpaid_script_version=" + DeviceInfo3.getVpaidScriptVersion()
                    + "&sdk_version=" + DeviceInfo3.getSdkVersion()
                    + this.extraParams;

            if (SdkConfig.developBuild) {
                Logger.warn(this.pageUrl);
            }

            this.webView.loadUrl(this.pageUrl);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (!isUnavailable()) {
            // Only the left channel decides mute: setVolume(0.5f, 0f) unmutes and setVolume(0f,
            // 1f) mutes. A change made before preparation is applied later by onPrepared, which
            // always sends the current muted value.
            boolean muted = leftVolume == 0f;
            if (muted != this.muted) {
                this.muted = muted;
                if (this.prepared) {
                    runScript("if(i2wAPI !== undefined) {i2wAPI.setMute(" + this.muted + ");}");
                }
            }
        }
    }

    @Override
    public void setLooping(boolean looping) {

    }

    @Override
    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * Called by the page off the handler thread, so all state changes are posted. If prepareAsync
     * has not been called yet, the listener call is deferred to it by setting prepareDeferred.
     */
    @JavascriptInterface
    public void onPrepared() {
        if (SdkConfig.developBuild) {
            Logger.warn("onPrepared " + this.prepareRequested);
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isUnavailable()) {
                        VpaidWebPlayer.this.prepared = true;
                        runScript("if(i2wAPI !== undefined) {i2wAPI.setMute(" + VpaidWebPlayer.this.muted + ");}");
                        if (!VpaidWebPlayer.this.prepareRequested) {
                            VpaidWebPlayer.this.prepareDeferred = true;
                        }
                        else {
                            if (VpaidWebPlayer.this.preparedListener != null) {
                                VpaidWebPlayer.this.preparedListener.onPrepared(VpaidWebPlayer.this);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Forwards the page's completion to the listener on the handler, unless the player is
     * unavailable.
     */
    @JavascriptInterface
    public void onComplete() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isUnavailable()) {
                        if (VpaidWebPlayer.this.completionListener != null) {
                            VpaidWebPlayer.this.completionListener.onCompleted(VpaidWebPlayer.this);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    @JavascriptInterface
    public void onError(final String strData) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isUnavailable()) {
                        // The flag is set before the listener runs; if strData is not valid JSON,
                        // the exception is logged, but the player stays unavailable.
                        VpaidWebPlayer.this.error = true;
                        if (VpaidWebPlayer.this.errorListener != null) {
                            VpaidWebPlayer.this.errorListener.handleError(VpaidWebPlayer.this, new JSONObject(strData));
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Runs directly on the bridge thread rather than the handler; seconds are truncated to
     * milliseconds, so 12.3456 becomes 12345.
     */
    @JavascriptInterface
    public void onProgressChange(float time) {
        if (!isUnavailable()) {
            this.currentPosition = (int)(time * 1000);
        }
    }

    @JavascriptInterface
    public void updateDuration(float duration) {
        if (!isUnavailable()) {
            this.videoDuration = (int)(duration * 1000);
        }
    }

    /**
     * Queued events are flushed through sendVpaidEvent, which posts each one again and sends it if
     * the player is prepared by then.
     */
    @JavascriptInterface
    public void onPlaying() {
        if (SdkConfig.developBuild) {
            Logger.warn("onPlaying");
        }
        if (!isUnavailable()) {
            this.playing = true;
            if (this.pendingEvents.size() > 0) {
                for (String event : this.pendingEvents) {
                    sendVpaidEvent(event);
                }
                this.pendingEvents.clear();
            }
        }
    }

    @JavascriptInterface
    public void onPaused() {
        if (!isUnavailable()) {
            this.playing = false;
        }
    }

    /**
     * Queried by the script that onPageFinished runs, so the page plays after loading only when
     * start was requested.
     */
    @JavascriptInterface
    public boolean isStarted() {
        if (!isUnavailable()) {
            return this.started;
        }
        return false;
    }

    /**
     * Only develop builds log. Messages under 2000 characters are logged whole; longer ones are
     * split at newlines, and each line is cut into 2000-character chunks, so a single
     * 4500-character line logs as 2000, 2000 and 500 characters.
     */
    @JavascriptInterface
    public void log(String msg) {
        if (SdkConfig.developBuild) {
            if (msg.length() < 2000) {
                Logger.warn(msg);
            }
            else {
                int startPos = 0;
                int endPos = 0;
                int length = msg.length();
                while (startPos < length) {
                    endPos = msg.indexOf('\n', startPos);
                    if (endPos == -1) {
                        endPos = length;
                    }
                    while (true) {
                        int subEnd = Math.min(endPos, startPos + 2000);
                        Logger.warn(msg.substring(startPos, subEnd));
                        startPos = subEnd;
                        if (startPos >= endPos) {
                            break;
                        }
                    }

                    // Skips the newline itself; an empty line still logs one empty chunk, because
                    // the inner loop runs once before its exit check.
                    startPos = endPos + 1;
                }
            }
        }
    }

    /**
     * Events sent before the page is prepared are queued rather than dropped, and replayed on the
     * next onPlaying.
     */
    public void sendVpaidEvent(final String event) {
        if (!isUnavailable()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isUnavailable()) {
                            if (VpaidWebPlayer.this.prepared) {
                                runScript("if(i2wAPI !== undefined) {i2wAPI.onVPAIDEvent('" + event + "');}");
                            } else {
                                pendingEvents.add(event);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Returns the zoom percentage that fits content of the given width on the screen; for example,
     * a 1080-pixel screen and a 540-pixel view give 1080 / 540 = 2.0, which is returned as 200.
     */
    private int computeInitialScale(Context context, int viewportWidth) {
        /*
        content X device scale = view X slider scale
        view / content = slider scale
        slider scale * 100 = content scale in percentage
        */

        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();

        double contentWidth = new Double((double)viewportWidth);
        double sliderScale = new Double((double)screenWidth) / new Double(contentWidth);
        Double contentScalePct = sliderScale * 100d;
        return contentScalePct.intValue();
    }

    /**
     * Scripts run in the order they were posted, as javascript: URLs, and availability is checked
     * at run time, so scripts queued before a destroy or error are dropped.
     */
    private void runScript(final String script) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isUnavailable()) {
                        String jsCall = "javascript:" + script;
                        if (SdkConfig.developBuild) {
                            Logger.warn(jsCall);
                        }
                        webView.loadUrl(jsCall);
                    }
                } catch (Throwable e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Both flags are only ever set and never cleared, so once this returns true the player stays
     * inert.
     */
    private boolean isUnavailable() {
        if (this.destroyed) {
            return true;
        }

        if (this.error) {
            return true;
        }

        return false;
    }
}
