/*
 * Swaps between two drawables given at construction, starting on the muted one. Callers pick which
 * to show, and the view keeps no mute state of its own.
 */
package com.elderix.sdk.ui.view.speaker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** The speaker button of a native video: shows the muted or the sounding picture. */
public class SpeakerView extends ImageView {
    private final Drawable muted;
    private final Drawable unmuted;

    public SpeakerView(Context context, Drawable muted, Drawable unmuted) {
        super(context);
        this.muted = muted;
        this.unmuted = unmuted;
        showMuted();
    }

    public void showMuted() {
        setImageDrawable(muted);
    }

    public void showUnmuted() {
        setImageDrawable(unmuted);
    }
}
