/*
 * Timed elements driven by a host's ticker: pulsed each tick, reset when hidden, plus pause and
 * resume hooks.
 */
package com.elderix.sdk.ui.view.ad;

public interface PlaybackListener {
      public abstract void reset();
      public abstract void pulse(int time);
      public abstract void onPause();
      public abstract void onResume();
}
