/*
 * Rate-limits trigger requests per campaign id, action key and event type. submit finds or creates
 * a ThrottleRecord for the campaign id, and the record fires only when the type is new for that
 * action key or its stored timestamp is at least minIntervalMillis old. A firing asks the
 * request's campaign for a configured response, builds a bundle from request and response, and
 * hands it to the event dispatcher. The 15-second default interval applies to every record and can
 * be changed with setMinIntervalMillis.
 */
package com.elderix.sdk.playback;

import android.os.Bundle;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.event.EventBundles;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TriggerThrottle {
  private EventDispatcher eventDispatcher = null;
  private Map<String, ThrottleRecord> recordsByKey = null;
  private AdContext cache = null;
  private long minIntervalMillis = 15 * 1000;

  public TriggerThrottle(AdContext cache, EventDispatcher eventDispatcher) {
    this.cache = cache;
    this.eventDispatcher = eventDispatcher;
    recordsByKey = new HashMap<String, ThrottleRecord>();
  }

  public void setMinIntervalMillis(long millis) {
    this.minIntervalMillis = millis;
  }

  public void submit(String campaignId, TriggerRequest req) {
    // Records are keyed by the campaignId argument, not req.campaignId, and the first request for
    // a key creates its record.
    if (recordsByKey.get(campaignId) == null) {
      recordsByKey.put(campaignId, new ThrottleRecord(req.campaign));
    }

    recordsByKey.get(campaignId).process(req);
  }

  class ThrottleRecord {
    /**
     * Maps action key, then event type, to the millis of the last stored firing; the inner maps
     * are created on first use.
     */
    private Map<String, Map<EventType, Long>> lastFiredByAction = new HashMap<String, Map<EventType, Long>>();

    public ThrottleRecord(Ad2 campaign) {
    }

    public void process(TriggerRequest trigger) {
      if (lastFiredByAction.get(trigger.actionKey) == null) {
        lastFiredByAction.put(trigger.actionKey, new HashMap<EventType, Long>());
      }

      Map<EventType, Long> lastFired = lastFiredByAction.get(trigger.actionKey);

      boolean shouldFire = false;
      boolean fired = false;

      // With the 15000 ms default, a type stored at 10000 passes again at 25000 (a gap of 15000)
      // but not at 24999.
      long now = System.currentTimeMillis();

      // throttle with the min interval
      if (!lastFired.containsKey(trigger.trigger) || (now - lastFired.get(trigger.trigger)) >= minIntervalMillis) {
        shouldFire = true;
      }

      if (shouldFire) {
        TriggerResponse response = null;

        if (trigger.campaign != null) {
          // A null campaign skips the lookup and dispatch, but the time is still stored below.
          response = trigger.campaign.getTriggerConfig().getResponse(trigger.actionKey, trigger.trigger);

          if (response != null) {
            Bundle bundle = EventBundles.createTriggerBundle(trigger, response);
            eventDispatcher.dispatch(bundle);
            fired = response.isRepeatable();
          } else {
            if (SdkConfig.developBuild) {
              Logger.warn("no " + trigger.trigger.toString());
            }
          }
        }

        // A timestamp is stored unless a repeatable response was dispatched. In that case any
        // earlier timestamp stays, so once its interval has passed the type keeps passing.
        // Non-repeatable responses, missing responses and a null campaign all start a new
        // interval.
        if (!fired) {
          lastFired.put(trigger.trigger, now);
        }
      }
    }
  }

  /**
   * Within this class only campaign, actionKey and trigger are read, and createTriggerBundle
   * receives the whole request.
   */
  public static class TriggerRequest {
    public int priority = 0;
    public EventType trigger;
    public int repeatCount = 0;
    public String key = null;
    public String actionKey = null;
    public String campaignId = null;
    public String title = null;
    public String message = null;
    public boolean enabled = true;
    public boolean isBlocking;
    public Ad2 campaign = null;

    public int maxCount = -1;
    public int limit = -1;

    public long delayMillis = 0;

    public JSONObject payload = null;

    public List<String> requiredTags;
    public List<String> excludedTags;

    public String label = null;
    public long expiresAt = -1;
    public int multiplier = 1;
    public int slot = -1;
    public long timeoutMillis = -1;
    public long windowMillis = -1;
    public int rank = -1;
    public long deadline = -1;
  }
}
