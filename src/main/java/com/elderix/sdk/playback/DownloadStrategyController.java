/*
 * Turns a network-type code into one of three download strategies. Each time the code differs from
 * the stored one, it broadcasts the new strategy through the event dispatcher, and getStrategy
 * returns the last computed value.
 */
package com.elderix.sdk.playback;

import android.os.Bundle;

import com.elderix.sdk.event.NetworkUtil2;

public class DownloadStrategyController {
  public static int STRATEGY_NONE = 0;
  public static int STRATEGY_LIMITED = 1;
  public static int STRATEGY_FULL = 2;

  private int strategy = STRATEGY_NONE;
  private int networkState = 0;
  private EventDispatcher eventDispatcher = null;

  public DownloadStrategyController(EventDispatcher eventDispatcher) {
    this.eventDispatcher = eventDispatcher;
  }

  public void updateNetworkState(int networkState) {
    boolean changed = (this.networkState != networkState);

    if (changed) {
      this.networkState = networkState;
      // An invalid type yields NONE, a valid type for which isNotWifiOr4G is true yields LIMITED,
      // and any other valid type yields FULL.
      strategy = !NetworkUtil2.isValidNetworkType(this.networkState)
              ? STRATEGY_NONE
              : (NetworkUtil2.isNotWifiOr4G(this.networkState) ? STRATEGY_LIMITED : STRATEGY_FULL);

      Bundle bundle = new Bundle();
      bundle.putInt("type", EventDispatcher.EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal());
      bundle.putInt("download_strategy", strategy);
      eventDispatcher.dispatch(bundle);
    }
  }

  public int getStrategy() {
    return strategy;
  }
}
