/*
 * RelativeLayout that passes each change of its window's visibility, as the View visibility
 * constant, to a registered PositionListener through onPosition; with no listener set it only does
 * the default handling.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.ad.BaseAdView;

public class VisibilityRelativeLayout extends RelativeLayout {

    private BaseAdView.PositionListener visibilityListener = null;

    public VisibilityRelativeLayout(Context context) {
        super(context);
    }

    public void setVisibilityListener(final BaseAdView.PositionListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (this.visibilityListener != null) {
            this.visibilityListener.onPosition(visibility);
        }
    }
}
