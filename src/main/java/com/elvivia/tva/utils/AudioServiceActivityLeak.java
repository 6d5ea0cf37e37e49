package com.elvivia.tva.utils;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context wrapper that hands out the audio service from the application context
 * instead of the wrapped context.
 */
public class AudioServiceActivityLeak extends ContextWrapper {
    /**
     * Package-private; other code gets an instance through preventLeakOf.
     */
    AudioServiceActivityLeak(final Context baseContext) {
        super(baseContext);
    }

    /**
     * Wraps the given context.
     *
     * @param  base Base context, normally activity
     *
     * @return A {@link ContextWrapper} for preventing the leak
     */
    public static ContextWrapper preventLeakOf(final Context base) {
        return new AudioServiceActivityLeak(base);
    }

    /**
     * Only AUDIO_SERVICE is redirected to the application context, so the audio manager never
     * holds the wrapped activity. Every other service still comes from the base context.
     */
    @Override
    public Object getSystemService(final String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }
}
