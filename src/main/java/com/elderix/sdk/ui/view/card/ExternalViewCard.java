/*
 * Card that hosts a view supplied by the ad's custom-event adapter instead of drawing its own
 * content. The view is fetched from the adapter at construction and given the shared content id.
 * It is attached to the container once the card is marked ready, and each size change re-runs
 * updateLayout to rebuild the card container's alignment and center the view. Destroying the card
 * destroys the adapter and detaches it from the ad data, and showing the card calls show() on
 * in-stream adapters.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.adapter.CustomEventAdapter;
import com.elderix.sdk.adapter.InStreamAdapter;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.AdViewFactory.AdEventListener;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.ad.CardAdView;
import com.torrobex.sdk.CEAdSize;

public class ExternalViewCard extends CardAdView {
    private View externalView;
    /**
     * Taken from the ad data in the constructor; destroy releases it and clears the ad's reference
     * to it.
     */
    private CustomEventAdapter adHolder = null;

    ExternalViewCard(Context context, AdFormat adFormat, Ad2 adData, AdEventListener adListener) {
        super(context, adFormat, adData, adListener);

        externalView = null;
        adHolder = adData.getAdapter();
        // The adapter may return no view, so every later use of externalView is null-checked.
        externalView = adHolder.getView();
        if (externalView != null) {
            // The content id lets updateLayout anchor the card container's left and right edges to
            // this view.
            externalView.setId(VIEW_ID_CONTENT);
        }
    }

    @Override
    public void markReady(int state) {
        super.markReady(state);
        // Both ready paths attach the view and then re-run the layout, so the view is in the
        // container before its params are set.
        attachView(container, externalView);
        updateLayout();
    }


    @Override
    public void markReadyWithSize(CEAdSize adSize) {
        super.markReadyWithSize(adSize);
        attachView(container, externalView);
        updateLayout();
    }

    @Override
    protected RelativeLayout.LayoutParams createContainerLayoutParams() {
        return createCenterLayoutParams();
    }

    @Override
    public void destroy() {
        if (adHolder != null) {
            adHolder.destroy();
            // Clearing the reference means the ad no longer holds the destroyed adapter.
            adData.setAdapter((CustomEventAdapter)null);
        }
        super.destroy();
    }

    @Override
    public void setFixedWidth(int width) {
        super.setFixedWidth(width);
        updateLayout();
    }

    @Override
    public void resizeAd(CEAdSize adSize) {
        super.resizeAd(adSize);
        updateLayout();
    }

    @Override
    public boolean onViewShown() {
        if (super.onViewShown()) {
            // Only in-stream adapters are told to show, and only when the base class returns true.
            if (adHolder != null && adHolder instanceof InStreamAdapter) {
                ((InStreamAdapter)adHolder).show();
            }
            return true;
        }
        return false;
    }

    private void attachView(RelativeLayout container, View view) {
        if (container != null) {
            if (view != null) {
                this.container.addView(view);
            }
        }
    }

    private void updateLayout() {
        RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams)this.cardContainer.getLayoutParams();
        if (containerLayoutParams != null) {
            // Adding a rule with anchor 0 clears it, so edge alignments from an earlier pass are
            // dropped before deciding whether to set them again.
            containerLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
            containerLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
        }

        // With auto width but a fixed height, the card stretches to the external view's edges;
        // this path reads externalView's id only when the view is present.
        if (this.adSize.isAutoWidth() && !this.adSize.isAutoHeight()) {
            if (containerLayoutParams != null && externalView != null) {
                containerLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, externalView.getId());
                containerLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, externalView.getId());
            }
            // When adHeight is negative, the fixed height from adSize, for example 250, is copied
            // to both the content container and the card container.
            if (adHeight < 0) {
                this.container.getLayoutParams().height = this.adSize.getHeight();
                this.cardContainer.getLayoutParams().height = this.adSize.getHeight();
            }
        }

        if (containerLayoutParams != null) {
            this.cardContainer.setLayoutParams(containerLayoutParams);
        }

        if (externalView != null) {
            // Fresh centered params on each pass keep the external view centered inside the
            // container after any resize.
            externalView.setLayoutParams(createCenterLayoutParams());
        }
    }

    public static class ExternalViewCardFactory implements AdViewFactory {

        @Override
        public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 adData,
                                       AdEventListener adListener) {
            return new ExternalViewCard(context, adFormat, adData, adListener);
        }
    }

}
