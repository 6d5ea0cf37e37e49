/*
 * Handles a candidate that already carries an ad. Ads whose labels repeat are dropped. Ads that
 * are neither READY nor among the cached keys go into a queue for the ad's layer, and the rest are
 * reported to the listener. Every path returns the next polled candidate.
 */
package com.elderix.sdk.cache;

import com.elderix.sdk.listener.AdEventListener;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdCandidate;
import com.elderix.sdk.model.QueueEntry;
import com.elderix.sdk.util.Logger;

import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;

public class ReadyQueueStrategy extends ResolveStrategy {

  public ReadyQueueStrategy(boolean debugEnabled) {
    super(debugEnabled);
  }

  AdCandidate handleCandidate(QueueEntry entry, AdCandidate cur
                            , PriorityQueue<AdCandidate> candidates
                            , Set<String> cachedKeys
                            , TreeMap<Integer, PriorityQueue<AdCandidate>> adHolders
                            , HashSet<String> labels
                            , AdEventListener listener) {

    AdCandidate updated = null;

    Ad2 ad = cur.getAdItem();

    int layer = ad.getLayer();

    do {

      // skip an ad whose labels were already taken
      if (ad.getLocalId() == -1 && addLabelsUnlessDuplicate(labels, cur.getKeys())) {
        if (listener != null) {
          listener.onRequestErrorWithMessage(cur, "the same label");
        }
        // Only ads with local id -1 reach this check; this path polls without spending depth,
        // unlike the path below.
        updated = candidates.poll();
        break;
      }

      if (ad.getState() != Ad2.ProfileState.READY && !cachedKeys.contains(ad.getKey())) {

        PriorityQueue<AdCandidate> adQueue;

        if (adHolders.containsKey(layer)) {
          adQueue = adHolders.get(layer);
        }
        else {
          // Layer queues are created on first use and ordered by ResolveSlotComparator.
          adQueue = new PriorityQueue<>(5, new ResolveSlotComparator());
          adHolders.put(layer, adQueue);
        }

        adQueue.add(cur);
      }
      else {
        if (listener != null) {
          listener.onRequestErrorWithMessage(cur
                                           , "is ready[" + (ad.getState() == Ad2.ProfileState.READY) + "] " +
                                             "or enqueued [" + cachedKeys.contains(ad.getKey()) + "]");
        }
      }

      // Queued and rejected ads both spend one unit of depth.
      updated = pollNextCandidate(entry, candidates);

    } while (false);

    return updated;
  }

  /**
   * Spends one unit of depth and polls the next candidate, which may be null.
   */
  AdCandidate pollNextCandidate(QueueEntry entry, PriorityQueue<AdCandidate> candidates) {
    entry.decrementDepth();
    AdCandidate cur = candidates.poll();
    if (debugEnabled) {
      Logger.warn("    [" + entry.getLabel() + "] consumed depth" +
                  ", hasRemainDepth[" + entry.hasDepth() + "]" +
                  ", hasAdHolder[" + (cur != null) + "]");
    }
    return cur;
  }

}
