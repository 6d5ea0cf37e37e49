/*
 * Starts ad-unit resolution for one placement, working through consecutive unit candidates until a
 * running product reaches the goal, or the next candidate is missing or already carries an ad. A
 * unit is handed to the repository with a JSON extra only when no resolution with the same
 * placement and unit priority is ongoing, and the listener is told either way. One call spends one
 * unit of the entry's depth and returns the first candidate it did not handle.
 */
package com.elderix.sdk.cache;

import com.elderix.sdk.listener.AdContext;
import com.elderix.sdk.listener.AdEventListener;
import com.elderix.sdk.listener.AdRepository;
import com.elderix.sdk.config2.AdSettings2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdCandidate;
import com.elderix.sdk.model.QueueEntry;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.InternalRequestInfo;

import java.util.PriorityQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderResolveStrategy extends ResolveStrategy {

  public ProviderResolveStrategy(boolean debugEnabled) {
    super(debugEnabled);
  }

  AdCandidate resolveProviders(InternalRequestInfo requestInfo
                             , final long batchId
                             , final QueueEntry entry
                             , AdCandidate cur
                             , AdContext settings
                             , AdRepository adRepository
                             , double frOffset
                             , double fr
                             , PriorityQueue<AdCandidate> candidates
                             , AdEventListener listener) {

    double unitFR;
    // Running product of (1 - unitFR) over every unit seen, including units skipped as ongoing;
    // e.g. unitFR 0.5, 0.6, 0.6 gives 0.5, 0.2, 0.08.
    double cumuFFR = 1;

    // With fr 0.9 the goal is 0.1, so the example above handles three units and stops once 0.08 is
    // no longer above 0.1.
    final double goal = 1 - fr;
    // Passed as the third input to computeWeight for every unit.
    final double userFR = settings.getLatitude();
    final String placementKey = entry.getLabel();

    do {

      final AdSettings2 unit = cur.getAdUnit();

      unitFR = adRepository.computeWeight(frOffset, unit, userFR);
      cumuFFR = cumuFFR * (1 - unitFR);

      // The ongoing check uses a key built from the placement and the unit's priority.
      if (!adRepository.hasKey(adRepository.buildKey(placementKey, unit.getPriority()))) {

        // Carries the placement source when present, the placement group, the batch id and any
        // local extra; a JSONException is logged and the unit is still resolved with whatever was
        // added.
        JSONObject extra = new JSONObject();
        try {
          if (entry.getSource() != null) {
            extra.put("placement", entry.getSource());
          }
          extra.put("placement_group", placementKey);
          extra.put("batch_id", batchId);
          if (requestInfo != null) {
            extra.put("local_extra", requestInfo.getLocalExtra());
          }
        }
        catch (JSONException e) {
          Logger.logException(e);
        }

        if (debugEnabled) {
          Logger.warn("    [" + placementKey + "][" + unit.getPriority() + "]" +
              " unit start to resolve, provider[" + unit.getWeight() + "]");
        }

        // The listener's callbacks only log in debug mode; getSource returns this unit.
        adRepository.applyRule(cur.getAdUnit()
                             , new com.elderix.sdk.provider.AdRepository.ResolveListener() {
                                 @Override
                                 public void onAdReady(Ad2 ad) {
                                   if (debugEnabled) {
                                     Logger.warn("    [" + placementKey + "][" + unit.getPriority() + "]" +
                                                 " unit resolve success " +
                                                 ", provider[" + unit.getWeight() + "]");
                                   }
                                 }

                                 @Override
                                 public void onResolved() {
                                   if (debugEnabled) {
                                     Logger.warn("    [" + placementKey+ "][" + unit.getPriority() + "]" +
                                                 " unit resolve fail " +
                                                 ", provider[" + unit.getWeight() + "]");
                                   }
                                 }

                                 @Override
                                 public AdSettings2 getSource() {
                                   return unit;
                                 }
                               }
                               , extra
                               , placementKey);

        if (listener != null) {
          listener.onRequestError(cur);
        }
      }
      else {
        if (listener != null) {
          listener.onRequestErrorWithMessage(cur, "has Ongoing Resolver");
        }
      }

      // The next candidate is polled before deciding, so it goes back to the caller whether or not
      // the loop continues.
      cur = candidates.poll();

      // Continues only while the product is above the goal and the next candidate is another unit;
      // an ad candidate goes back to collectCandidates for ReadyQueueStrategy.
      boolean shouldKeepResolve = goal < cumuFFR &&
                                  cur != null && cur.getAdItem() == null;

      if (debugEnabled) {
        Logger.warn("    [" + placementKey + "][" + unit.getPriority() + "] unitFR[" + unitFR + "]");
        Logger.warn("    [" + placementKey + "][" + unit.getPriority() + "] cumuFFR[" + cumuFFR + "]");
        Logger.warn("    [" + placementKey + "][" + unit.getPriority() + "] goal[" + goal + "]");
        Logger.warn("    [" + placementKey + "][" + unit.getPriority() + "] targetFR[" + fr + "]");
        Logger.warn("    [" + placementKey + "][" + unit.getPriority() + "]" +
                    " frOffset[" + userFR +
                    "]" +
                    " req[" + unit.getTimeout() + "], resp[" + unit.getRetryCount() + "]");
        Logger.warn("    [" + placementKey + "][" + unit.getPriority() + "]" +
                    " unitGlobalFR[" + unit.getRatio() + "], globalFR[" + frOffset + "]");
        Logger.warn("    [" + placementKey + "] shouldKeepResolve[" + shouldKeepResolve + "]");
        Logger.warn("    =====================================");
      }

      if (!shouldKeepResolve) {
        // Depth is spent once per call, however many units were started.
        entry.decrementDepth();
        if (debugEnabled) {
          Logger.warn("    [" + placementKey + "] consumed depth" +
                      ", hasRemainDepth[" + entry.hasDepth() + "]" +
                      ", hasAdHolder[" + (cur != null) + "]");
        }
        break;
      }

    } while (true);

    return cur;
  }

}
