/*
 * Frames an ad and places a tappable close label in it, which forwards to a CloseListener set
 * later. The view also carries the ad's entity for whoever displays it.
 */
package com.fentalix.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** An ad with a close button in its top right corner. */
public class CloseableAdView extends FrameLayout {
    private final SubmitAdEntity mSubmitAdEntity;
    private CloseListener closeListener;

    public CloseableAdView(Context context, SubmitAdEntity submitAdEntity) {
        super(context);
        mSubmitAdEntity = submitAdEntity;
        TextView close = new TextView(context);
        close.setText("X");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setPadding(24, 12, 24, 12);
        // The handler reads the field when tapped, so a listener set after construction still
        // works, and taps before one is set do nothing.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        // Pinned to the top end corner at its wrapped size; the padding above is in raw pixels, so
        // it looks smaller on denser screens.
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public SubmitAdEntity getmSubmitAdEntity() {
        return mSubmitAdEntity;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
