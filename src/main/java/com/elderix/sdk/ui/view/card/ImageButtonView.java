/*
 * Shows one ad's content inside a host container and routes taps and player events back to the
 * base ad view and its presenter. attachToContainer hands off to startPlayback, which builds the
 * content once through createView, adds it to the container only when it has no parent, and then
 * reports the show. Subclasses swap in other content by overriding createView, getVideoSource or
 * resolveAdTitle. Every tap path, whether onClickThrough or onSecondInteraction, goes through
 * onInteraction into onAdClicked, so overriding onInteraction changes all of them.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.playback.VideoPlayerController;
import com.elderix.sdk.ui.impression.ImpressionTracker;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.vpaid.VideoPlayer2;

import org.json.JSONObject;

/**
 * A full-screen ad shown in one content view: by default the ad's cover image, which opens the
 * click-through when tapped; the VPAID cards put their web player there instead. The content is
 * built as the ad starts in its container, and the player's events go to the ad's presenter.
 */
public class ImageButtonView extends BaseAdView {
    /**
     * Created in the constructor by initResourceLoader; resetVideo uses it to stop playback under
     * the ad's key.
     */
    protected VideoPlayerController playerController;
    /**
     * Null until the first startPlayback, then kept so that later calls reuse it instead of
     * building a second view.
     */
    private View content;

    public ImageButtonView(Context context, AdFormat format, Ad2 ad, AdViewFactory.AdEventListener listener) {
        super(context, format, ad, listener);
        // This is called from the constructor, so an override runs before the subclass's own field
        // initializers and must not rely on them.
        initResourceLoader(context);
    }

    protected void initResourceLoader(Context context) {
        this.playerController = new VideoPlayerController(context);
    }

    /** The video file's path in the ad folder. */
    protected String getVideoSource(VideoAsset asset) {
        // Joins the root folder and the file name by plain concatenation with no separator added;
        // a null asset yields null instead of a path.
        return asset != null ? StorageManager.getInstance(this.context).getRootDir() + asset.getFileName() : null;
    }

    protected String resolveAdTitle(AdFormat adFormat, Ad2 adData) {
        return adData != null ? adData.getAdName() : null;
    }

    protected RelativeLayout.LayoutParams getContentLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The content fills the container and stays centred in it.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    /** The content: the ad's cover image, tapping it counts as the click-through. */
    protected View createView(int width, int height) {
        ImageView image = new ImageView(this.context);
        image.setLayoutParams(getContentLayoutParams());
        // FIT_CENTER keeps the cover's aspect ratio and letterboxes it inside the full-size view.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setId(VIEW_ID_CONTENT);
        // Fills the ImageView from the ad's COVER slot through the base view's loader.
        loadImage(AssetSlot.COVER, image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap runs onClickThrough, then onInteraction, then onAdClicked.
                onClickThrough();
            }
        });
        return image;
    }

    @Override
    public void attachToContainer(RelativeLayout container) {
        // The base attach runs first, so the container is set up before the content is added to
        // it.
        super.attachToContainer(container);
        startPlayback(container);
    }

    /** Builds the content into the container and shows it. */
    public void startPlayback(RelativeLayout container) {
        // The content is built only on the first call, using the ad's width and height.
        if (this.content == null) {
            this.content = createView(getAdWidth(), getAdHeight());
        }
        // Android's addView throws for a view that already has a parent, so a repeat call on the
        // same container leaves the tree as it is. The null check covers a subclass whose
        // createView returns nothing.
        if (this.content != null && this.content.getParent() == null) {
            container.addView(this.content);
        }
        // This runs on every call, even when the content was already there, so each call reports
        // another show and impression.
        onImpression(resolveAdTitle(this.adType, this.adData));
    }

    @Override
    public View getView() {
        // Before startPlayback has built the content, callers get the base view's own view.
        return this.content != null ? this.content : super.getView();
    }

    protected void addStateListener(ImpressionTracker.StateListener listener) {
        addViewTrackerListener(listener);
    }

    /** Rewinds the video the player plays. */
    protected void resetVideo() {
        // Skipped when there is no controller or no ad key, because the controller stops playback
        // by that key.
        if (this.playerController != null && this.adKey != null) {
            this.playerController.stop(this.adKey);
        }
    }

    /** A player event: handed to the presenter; true when it was taken. */
    protected boolean handleEvent(VideoPlayer2 player, JSONObject event) {
        // The event goes out as its JSON text. With no presenter or a null event nothing is sent,
        // and false tells the player the event was not taken.
        if (this.presenter != null && event != null) {
            this.presenter.sendEvent(event.toString());
            return true;
        }
        return false;
    }

    /** The content is up: the host hears the show, the presenter counts the impression. */
    protected void onImpression(String name) {
        // The host listener hears the show first, then the presenter counts it; either step is
        // skipped when its target is absent.
        if (this.adListener != null) {
            this.adListener.onAdShown();
        }
        if (this.presenter != null) {
            this.presenter.reportCustomEventImpression();
        }
    }

    protected void onInteraction() {
        // Every tap path ends here, in the base view's click handling.
        onAdClicked();
    }

    protected void onSecondInteraction() {
        // A second tap is handled exactly like the first one.
        onInteraction();
    }

    public void onClickThrough() {
        onInteraction();
    }
}
