/*
 * Video card that can lay a touchable engage region over the playing video. When the ad's
 * properties carry an engage-area entry, a plain View is sized from bounds given for a 720-wide
 * layout, scaled to the current ad width, placed inside the video container and given the card's
 * touch listener. The region is shown and hidden with the video UI and rescaled whenever the
 * content width changes. The audio control added at layout depends on showSpeakerCountdown, which
 * starts false and becomes true once onLoaded runs.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.model.property.Bounds;
import com.elderix.sdk.model.property.PropertyKey;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.AdViewFactory.AdEventListener;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.ad.CardVideoPlayer;
import com.elderix.sdk.util.ViewUtils2;

public class EngageAreaCard extends CardVideoPlayer {
    /**
     * Null until onLayoutReady finds an engage-area property; each use checks for null first.
     */
    protected View engageArea;
    /**
     * Set together with engageArea in createEngageArea, so a non-null engageArea means these
     * bounds exist, which createEngageParams relies on.
     */
    protected Bounds engageData;

    public EngageAreaCard(Context context, AdFormat adFormat, Ad2 adData, AdEventListener adListener) {
        super(context, adFormat, adData, adListener);

        this.engageArea = null;
        this.engageData = null;
        this.showSpeakerCountdown = false;
    }

    /**
     * Returns null when the ad has no engage-area property; otherwise it stores the bounds and
     * builds a blank View laid out from them.
     */
    protected View createEngageArea() {
        View engageArea = null;
        if (this.adData.getProperties().contains(PropertyKey.ENGAGE_AREA)) {
            this.engageData = adData.getProperties().getEngageArea();

            engageArea = new View(context);
            engageArea.setLayoutParams(createEngageParams());
        }
        return engageArea;
    }

    protected RelativeLayout.LayoutParams createEngageParams() {
        // engage bounds are given for a 720 wide layout
        float scale = adWidth / 720f;
        // Example: adWidth 360 gives a scale of 0.5, so bounds of 200x100 at left 40 and top 60
        // become 100x50 px with margins 20 and 30, each truncated to an int.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams((int)(engageData.getWidth() * scale), (int)(engageData.getHeight() * scale));
        // Anchoring to the parent's top-left makes the margins act as absolute offsets inside the
        // video container.
        l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        l.leftMargin = (int)(engageData.getLeft() * scale);
        l.topMargin = (int)(engageData.getTop() * scale);
        return l;
    }

    @Override
    protected void onLayoutReady(RelativeLayout container) {
        super.onLayoutReady(container);

        container.addView(videoContainer);
        setupVideoLayout(container);

        // Read at layout time: before onLoaded the wave view is added, and after it the audio
        // toggle button.
        if (this.showSpeakerCountdown) {
            ViewUtils2.addViews(container,
                    new View[]{audioToggleButton});
        } else {
            ViewUtils2.addViews(container,
                    new View[]{audioWaveView});
        }

        ViewUtils2.addViews(container,
                new View[]{
                        indicator,
                        topRightView,
                        bottomLeftView,
                        coverView,
                        replayOverlay,
                        replayButton,
                        countdownView});

        // Added to videoContainer rather than the card container, so its offsets are measured from
        // the video's top-left corner.
        this.engageArea = this.createEngageArea();
        if (this.engageArea != null) {
            engageArea.setOnTouchListener(createTouchListener());
            this.videoContainer.addView(this.engageArea);
        }

        addShadows((ViewGroup)container);
        updateCompactLayout(container.getWidth());
    }

    @Override
    public int computeAdHeight() {
        VideoAsset video = (VideoAsset) adData.getAsset(AssetSlot.VIDEO);
        int width = video.getWidth();
        int height = video.getHeight();

        // Only the both-zero case returns 0, and adHeight is left unchanged then. Example: a
        // 1920x1080 video at adWidth 720 gives 1080 * 0.375 = 405.
        if (width == 0 && height == 0) {
            return 0;
        }
        adHeight = (int)(height * ((float)this.adWidth / width));
        return adHeight;
    }

    @Override
    public void showVideoUi() {
        super.showVideoUi();
        if (this.engageArea != null) {
            this.engageArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideVideoControls() {
        super.hideVideoControls();
        if (this.engageArea != null) {
            this.engageArea.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onContentWidthChanged(int newWidth) {
        super.onContentWidthChanged(newWidth);
        if (this.engageArea != null) {
            // Rebuilt from the current adWidth so the region keeps its place over the rescaled
            // video.
            this.engageArea.setLayoutParams(createEngageParams());
        }
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        // Affects only later onLayoutReady calls; views already added are not swapped here.
        this.showSpeakerCountdown = true;
    }

    public static class EngageAreaCardFactory implements AdViewFactory {

        @Override
        public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 adData,
                                       AdEventListener adListener) {
            return new EngageAreaCard(context, adFormat, adData, adListener);
        }
    }
}
