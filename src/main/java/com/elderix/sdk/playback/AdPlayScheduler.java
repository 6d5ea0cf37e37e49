/*
 * Schedules ad playback so that, within each subtype group, only one ad is shown and playing at a
 * time. Ads join and leave through addAd and removeAd. While any group has ads and the activity is
 * in the foreground, a tick posted on the main-looper handler does the work: it re-measures every
 * ad's visibility, picks a winner per group, hides the previous winner and records each ad's view
 * info as the baseline for the next tick. Activity resume and pause events arrive through onEvent,
 * and a pause only takes effect after one second, so a quick resume cancels it. A shared lock
 * guards the group maps between the tick and calls from other threads.
 */
package com.elderix.sdk.playback;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.playback.EventDispatcher.EventListener;
import com.elderix.sdk.playback.EventDispatcher.EventType;
import com.elderix.sdk.ui.view.AdViewInfo;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.ViewUtils2;

import com.elderix.sdk.ui.impression.ImpressionTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdPlayScheduler implements EventListener {
   /**
    * Created on the main looper only when a Context is given; without it addAd does nothing and no
    * tick is ever posted.
    */
   private Handler handler = null;
   /**
    * Ads keyed by subtype, each list kept in the order the ads were added; the tick walks each
    * list from last to first.
    */
   private Map<String, List<BaseAdView>> adGroups = new HashMap();
   /**
    * Holds at most one entry per subtype: the ad currently shown for that group.
    */
   private Map<String, BaseAdView> playingAds = new HashMap();
   /**
    * Guards against posting a second tick. It is set before each post and cleared whenever the
    * tick chain stops.
    */
   private boolean timerRunning = false;
   /**
    * Starts true, so ticks only hide ads and stop until an ACTIVITY_RESUME arrives.
    */
   private boolean inBackground = true;
   private boolean enabled = true;
   private Object lock = new Object();
   /**
    * Both are rebuilt on every tick; currentGroup holds the subtype being processed and is used by
    * the map calls and the log lines.
    */
   private Iterator<String> groupIterator = null;
   private String currentGroup = null;
   /**
    * Throttles sandbox logging to at most one detailed pass every 1.5 seconds.
    */
   private long lastLogTime = 0L;
   /**
    * Each ad's view info as recorded at the end of the previous tick, keyed by instance id, used
    * to detect movement.
    */
   private Map<Integer, AdViewInfo> lastViewInfos = new HashMap();
   // Every 100 ms picks one ad per group to play, based on visible ratio and ad type.
   private Runnable tickRunnable = new Runnable() {
      @Override
      public void run() {
         // The tick runs on the main looper, but addAd, removeAd and stopAllAds may be called
         // elsewhere, so all map work happens under the shared lock.
         synchronized(AdPlayScheduler.this.lock) {
            try {
               boolean needLog;
               // Because of Math.abs, a backwards clock jump of more than 1.5 s also triggers a
               // log pass.
               if(SdkConfig.sandboxMode && Math.abs(System.currentTimeMillis() - AdPlayScheduler.this.lastLogTime) > 1500L) {
                  needLog = true;
               } else {
                  needLog = false;
               }

               if(needLog) {
                  AdPlayScheduler.this.lastLogTime = System.currentTimeMillis();
               }

               // When disabled, without a handler or in the background, the tick hides every
               // playing ad and ends the chain without reposting; addAd or a resume restarts it.
               if(!AdPlayScheduler.this.enabled || AdPlayScheduler.this.handler == null || AdPlayScheduler.this.inBackground) {
                  if(SdkConfig.sandboxMode) {
                     Logger.warn("pauseAll [" + AdPlayScheduler.this.enabled + "] [" + AdPlayScheduler.this.inBackground + "]");
                  }

                  AdPlayScheduler.this.timerRunning = false;
                  AdPlayScheduler.this.pauseAll();
                  return;
               }

               AdPlayScheduler.this.groupIterator = AdPlayScheduler.this.adGroups.keySet().iterator();
               if(needLog) {
                  Logger.warn("group size=[" + AdPlayScheduler.this.adGroups.size() + "]");
               }

               boolean isRunning = false;

               BaseAdView lastAd;
               BaseAdView currentAd;
               while(AdPlayScheduler.this.groupIterator.hasNext()) {
                  AdPlayScheduler.this.currentGroup = AdPlayScheduler.this.groupIterator.next();
                  List<BaseAdView> currentGroup = (List)AdPlayScheduler.this.adGroups.get(AdPlayScheduler.this.currentGroup);
                  int currentGroupSize = currentGroup.size();
                  if(needLog) {
                     Logger.warn("group[" + AdPlayScheduler.this.currentGroup + "] size=[" + currentGroupSize + "]");
                  }

                  // A group with an empty list hides whatever was playing for its subtype.
                  if(currentGroupSize <= 0) {
                     if(needLog) {
                        Logger.warn("pause group[" + AdPlayScheduler.this.currentGroup + "]");
                     }

                     AdPlayScheduler.this.stopGroup(AdPlayScheduler.this.currentGroup);
                  } else {
                     // Measures every ad in the group before comparing, so all visible ratios come
                     // from the same tick.
                     AdPlayScheduler.this.refreshGroup(AdPlayScheduler.this.currentGroup);
                     lastAd = null;
                     // Switching is held back while any ad's view info changed since the last tick.
                     boolean canChange = true;

                     // Walks backwards, carrying a candidate that ends up as the winner among the
                     // viewable autoplay ads; ads with no view info are skipped. A newcomer
                     // replaces the candidate when the candidate has no view info, when the
                     // newcomer's visible ratio is strictly larger, or, failing that, when the
                     // candidate's ad type ordinal is larger. For example, 0.4 against 0.7
                     // switches to 0.7; with equal ratios of 0.5, ordinal 2 against 1 switches to
                     // the ordinal-1 ad; equal ratio and ordinal keeps the later-listed ad.
                     for(int i = currentGroupSize - 1; i >= 0; --i) {
                        BaseAdView av = currentGroup.get(i);
                        if(av.getViewabilityState() != null) {
                           currentAd = lastAd;
                           // Clears canChange when this ad has a recorded baseline that no longer
                           // equals its fresh view info. For example, a baseline ratio of 0.3 that
                           // is now 0.6 holds the group's switch for this tick. An ad with no
                           // baseline never clears it.
                           canChange = canChange && AdPlayScheduler.this.lastViewInfos.containsKey(Integer.valueOf(av.getInstanceId())) && !AdPlayScheduler.this.lastViewInfos.get(Integer.valueOf(av.getInstanceId())).equals(av.getViewabilityState())?false:canChange;
                           if(av.isAutoPlay() && av.isViewable()) {
                              boolean playFlag = false;
                              if(lastAd == null || lastAd.getViewabilityState() == null) {
                                 playFlag = true;
                              } else if(lastAd.getViewabilityState().visibleRatio < av.getViewabilityState().visibleRatio) {
                                 playFlag = true;
                              } else if(lastAd.getAdTypeOrdinal() > av.getAdTypeOrdinal()) {
                                 playFlag = true;
                              }

                              if(playFlag) {
                                 currentAd = av;
                                 if(needLog && lastAd != null && lastAd.getViewabilityState() != null) {
                                    if(lastAd.getViewabilityState().visibleRatio < av.getViewabilityState().visibleRatio) {
                                       Logger.warn("group[" + AdPlayScheduler.this.currentGroup + "] change from=[" + lastAd.getInstanceId() + "][" + lastAd.getViewabilityState().visibleRatio + "] to [" + av.getInstanceId() + "]" + "[" + av.getViewabilityState().visibleRatio + "]");
                                    } else {
                                       Logger.warn("group[" + AdPlayScheduler.this.currentGroup + "] change from=[" + lastAd.getInstanceId() + "][" + lastAd.getAdTypeOrdinal() + "] to [" + av.getInstanceId() + "]" + "[" + av.getAdTypeOrdinal() + "]");
                                    }
                                 }
                              } else {
                                 currentAd = lastAd;
                              }
                           } else {
                              if(needLog) {
                                 Logger.warn("group[" + AdPlayScheduler.this.currentGroup + "] ad=[" + av.getInstanceId() + "] stop");
                              }

                              // Ads that are not autoplay or not viewable are paused on every
                              // tick, whether or not switching is held back.
                              av.pauseVideo();
                              currentAd = lastAd;
                           }

                           lastAd = currentAd;
                        }
                     }

                     // When switching is held back, playingAds and the shown ad stay as they were;
                     // only the resume and foreground updates below still run.
                     if(canChange) {
                        if(lastAd != null) {
                           if(needLog) {
                              Logger.warn("group[" + AdPlayScheduler.this.currentGroup + "], playAd=[" + lastAd.getInstanceId() + "] isStarted[" + lastAd.isShown() + "]");
                           }

                           BaseAdView bav = AdPlayScheduler.this.getPlayingAd(AdPlayScheduler.this.currentGroup);
                           // A different ad was playing for this group, so it is hidden and
                           // dropped, which lets the put below record the new winner.
                           if(bav != null && !bav.equals(lastAd)) {
                              AdPlayScheduler.this.stopPlayingAd(AdPlayScheduler.this.currentGroup, bav.getInstanceId());
                           }

                           // The entry is absent only when nothing was playing or the old ad was
                           // just removed; if the winner was already playing, the entry is left
                           // alone.
                           if(!AdPlayScheduler.this.playingAds.containsKey(AdPlayScheduler.this.currentGroup)) {
                              AdPlayScheduler.this.playingAds.put(AdPlayScheduler.this.currentGroup, lastAd);
                           }

                           if(!lastAd.isShown()) {
                              lastAd.show();
                           }
                        } else {
                           if(needLog) {
                              Logger.warn("group[" + AdPlayScheduler.this.currentGroup + "], pause");
                           }

                           // No viewable autoplay ad is left, so the group's shown ad is hidden.
                           AdPlayScheduler.this.stopGroup(AdPlayScheduler.this.currentGroup);
                        }
                     }

                     // The candidate is resumed even when switching is held back.
                     if(lastAd != null) {
                        lastAd.resumeVideo();
                     }

                     // Each ad with view info moves to the foreground only if it is viewable now
                     // with a positive visible ratio. Its view info then becomes the baseline for
                     // the next tick's canChange test.
                     for(int i = 0; i < currentGroupSize; ++i) {
                        currentAd = currentGroup.get(i);
                        if(currentAd.getViewabilityState() != null) {
                           if(currentAd.isViewableNow() && currentAd.getViewabilityState().visibleRatio > 0.0F) {
                              currentAd.onForeground();
                           } else {
                              currentAd.onBackground();
                           }

                           AdPlayScheduler.this.lastViewInfos.put(Integer.valueOf(currentAd.getInstanceId()), currentAd.getViewabilityState());
                        }
                     }

                     // Any non-empty group keeps the timer chain alive.
                     isRunning = true;
                  }
               }

               if(needLog) {
                  Logger.warn("size=" + AdPlayScheduler.this.adGroups.size());
               }

               // Reposts only while some group had ads; otherwise the flag is cleared so the next
               // addAd or resume starts a new chain.
               if(isRunning && !AdPlayScheduler.this.inBackground) {
                  AdPlayScheduler.this.handler.postDelayed(AdPlayScheduler.this.tickRunnable, 100L);
               } else {
                  AdPlayScheduler.this.timerRunning = false;
                  if(SdkConfig.sandboxMode) {
                     Logger.warn("stop " + isRunning + " " + AdPlayScheduler.this.inBackground);
                  }
               }
            } catch (Exception ex) {
               // An exception ends the chain but clears the flag, so a later addAd or resume can
               // restart it.
               AdPlayScheduler.this.timerRunning = false;
               Logger.logException(ex);
            }

         }
      }
   };
   /**
    * Posted one second after ACTIVITY_PAUSE. It marks the scheduler as in the background and sends
    * every ad to onBackground; the next tick that runs then hides the playing ads.
    */
   Runnable backgroundRunnable = new Runnable() {
      @Override
      public void run() {
         AdPlayScheduler.this.inBackground = true;
         AdPlayScheduler.this.stopAllAds();
      }
   };
   private final EventType[] activityEvents;

   /**
    * Listens for resume and pause only; with a null context the handler stays null, addAd returns
    * early and no tick is posted.
    */
   public AdPlayScheduler(Context context) {
      this.activityEvents = new EventType[]{EventType.ACTIVITY_RESUME, EventType.ACTIVITY_PAUSE};
      if(context != null) {
         this.handler = new Handler(context.getMainLooper());
      }

   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   private BaseAdView getPlayingAd(String subType) {
      return this.playingAds.containsKey(subType)?this.playingAds.get(subType):null;
   }

   private void pauseAll() {
      // Iterates a copy, since stopGroup removes entries from playingAds.
      Iterator iterator = new ArrayList<String>(this.playingAds.keySet()).iterator();

      while(iterator.hasNext()) {
         String group = (String)iterator.next();
         // Looks up each playing ad's own subtype and stops that group.
         this.stopGroup(this.playingAds.get(group).getSubType());
      }

   }

   /**
    * Hides and forgets the group's shown ad; a group with nothing playing is left untouched.
    */
   private void stopGroup(String group) {
      if(this.playingAds.containsKey(group)) {
         this.playingAds.get(group).hide();
         this.playingAds.remove(group);
      }

   }

   /**
    * Acts only when the given id is the one playing in that group, so removing an ad that is not
    * playing leaves the shown one alone.
    */
   private void stopPlayingAd(String group, int adId) {
      if(this.playingAds.containsKey(group) && this.playingAds.get(group).getInstanceId() == adId) {
         if(SdkConfig.sandboxMode) {
            Logger.warn("pause [" + this.playingAds.get(group).getInstanceId() + "] [" + adId + "]");
         }

         this.playingAds.get(group).hide();
         this.playingAds.remove(group);
      }

   }

   private void refreshGroup(String group) {
      if(this.adGroups.containsKey(group)) {
         List<BaseAdView> list = (List)this.adGroups.get(group);

         for(int i = 0; i < list.size(); ++i) {
            this.updateViewInfo(list.get(i));
         }
      }

   }

   /**
    * Builds fresh view info from the view's global visible rect and ViewUtils2's visible ratio and
    * stores it on the ad. An ad without a view gets a null state, which makes the tick skip it.
    */
   private AdViewInfo updateViewInfo(BaseAdView ad) {
      AdViewInfo viewInfo = null;
      if(ad == null) {
         return viewInfo;
      } else {
         viewInfo = new AdViewInfo();
         Rect rect = new Rect();
         View adView = ad.getAdView();
         if(adView == null) {
            ad.setViewabilityState((AdViewInfo)null);
            return null;
         } else {
            adView.getGlobalVisibleRect(rect);
            viewInfo.rect = rect;
            viewInfo.visibleRatio = ViewUtils2.computeVisibleRatio(adView);
            ad.setViewabilityState(viewInfo);
            return viewInfo;
         }
      }
   }

   public void addAd(BaseAdView ad) {
      // Ignored while disabled or without a handler.
      if(this.enabled && this.handler != null) {
         synchronized(this.lock) {
            String group = ad.getSubType();
            List list;
            if(this.adGroups.containsKey(group)) {
               list = (List)this.adGroups.get(group);
               // An ad already in its group is left untouched, so a duplicate add neither
               // re-measures it nor resets its baseline.
               if(list.indexOf(ad) != -1) {
                  return;
               }
            } else {
               list = new ArrayList();
               this.adGroups.put(group, list);
            }

            // Measures the ad at once so the first tick has a baseline; a null result removes any
            // stale baseline for this id.
            AdViewInfo adInfo = this.updateViewInfo(ad);
            list.add(ad);
            if(SdkConfig.sandboxMode) {
               Logger.warn("add [" + ad.getInstanceId() + "] " + this.timerRunning);
            }

            if(adInfo != null) {
               this.lastViewInfos.put(Integer.valueOf(ad.getInstanceId()), adInfo);
            } else {
               this.lastViewInfos.remove(Integer.valueOf(ad.getInstanceId()));
            }

            // Starts the tick chain if it is not already running; the first tick comes after 100
            // ms.
            if(!this.timerRunning) {
               this.timerRunning = true;
               this.handler.postDelayed(this.tickRunnable, 100L);
            }

         }
      }
   }

   /**
    * Hides the ad if it was its group's playing one, drops it and any group it leaves empty,
    * clears its baseline and sends it to the background.
    */
   public void removeAd(BaseAdView ad) {
      if(this.enabled) {
         synchronized(this.lock) {
            String group = ad.getSubType();
            this.stopPlayingAd(group, ad.getInstanceId());
            if(this.adGroups.containsKey(group)) {
               List list = (List)this.adGroups.get(group);
               list.remove(ad);
               if(SdkConfig.sandboxMode) {
                  Logger.warn("remove [" + ad.getInstanceId() + "]");
               }

               if(list.size() == 0) {
                  this.adGroups.remove(group);
               }
            }

            this.lastViewInfos.remove(Integer.valueOf(ad.getInstanceId()));
            ad.onBackground();
         }
      }
   }

   /**
    * Only notifies the ads; playingAds is left for the next tick to clear.
    */
   private void stopAllAds() {
      synchronized(this.lock) {
         Iterator iterator = this.adGroups.keySet().iterator();

         while(true) {
            if(!iterator.hasNext()) {
               break;
            }

            String group = (String)iterator.next();
            List list = (List)this.adGroups.get(group);

            for(int i = 0; i < list.size(); ++i) {
               ((BaseAdView)list.get(i)).onBackground();
            }
         }
      }

   }

   @Override
   public void onEvent(Bundle msg) {
      if(this.enabled) {
         // The event type travels as its ordinal under the "type" key.
         EventType type = EventType.values()[msg.getInt("type")];
         if(type == EventType.ACTIVITY_RESUME) {
            if(SdkConfig.sandboxMode) {
               Logger.warn("ACTIVITY_RESUME [" + this.inBackground + "]");
            }

            if(this.handler != null) {
               // Cancels a background step from a pause less than a second old, so a quick pause
               // and resume keeps playback going.
               this.handler.removeCallbacks(this.backgroundRunnable);
               this.inBackground = false;
               if(!this.timerRunning) {
                  this.timerRunning = true;
                  this.handler.postDelayed(this.tickRunnable, 100L);
               }
            }
         } else if(type == EventType.ACTIVITY_PAUSE) {
            if(SdkConfig.sandboxMode) {
               Logger.warn("ACTIVITY_PAUSE [" + this.inBackground + "]");
            }

            // Backgrounding is delayed by one second instead of being applied at once.
            this.handler.postDelayed(this.backgroundRunnable, 1000L);
         }

      }
   }

   @Override
   public List<EventType> getEventTypes() {
      return Arrays.asList(this.activityEvents);
   }

   /**
    * Dumps the flags, the playing ads and every tracked ad with its view info, for debugging.
    */
   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("=====================").append("\n");
      sb.append("mIsTimerRunning[").append(this.timerRunning).append("]").append("\n");
      sb.append("background     [").append(this.inBackground).append("]").append("\n");
      int i;
      if(this.playingAds != null) {
         sb.append("PlayingAd :    [").append("\n");
         Iterator playingIterator = this.playingAds.keySet().iterator();

         while(playingIterator.hasNext()) {
            String group = (String)playingIterator.next();
            BaseAdView ad = this.playingAds.get(group);
            sb.append("\t").append(ad).append(ad.getViewabilityState()).append("\n");
         }

         sb.append("]").append("\n");
      }

      sb.append("size           [").append(this.adGroups.size()).append("]").append("\n");
      if(this.adGroups.size() > 0) {
         sb.append("[").append("\n");
         Iterator adGroupIterator = this.adGroups.keySet().iterator();

         while(adGroupIterator.hasNext()) {
            String group1 = (String)adGroupIterator.next();
            List list = (List)this.adGroups.get(group1);

            for(i = 0; i < list.size(); ++i) {
               BaseAdView ad1 = (BaseAdView)list.get(i);
               sb.append("\t").append(ad1).append("inParent[").append(ad1.getAdView().getPlayerView()).append("]").append(ad1.getViewabilityState()).append("\n");
            }
         }

         sb.append("]").append("\n");
      }

      sb.append("=====================").append("\n");
      return sb.toString();
   }

   /** The impression tracker of the tracked ad view of a placement. */
   public ImpressionTracker findTracker(String placementId) {
      // Scans every group under the lock and returns the presenter of the first ad whose placement
      // id matches; a null id finds nothing.
      synchronized(this.lock) {
         for (List<BaseAdView> list : this.adGroups.values()) {
            for (BaseAdView ad : list) {
               if (placementId != null && placementId.equals(ad.getPlacementId())) {
                  return ad.getPresenter();
               }
            }
         }
      }
      return null;
   }

   /** The serving config's play settings: whether ads take turns playing at all. */
   public void addAd(org.json.JSONObject playSettings) {
      // A missing "enabled" key keeps scheduling on, and a null object changes nothing.
      if (playSettings != null) {
         setEnabled(playSettings.optBoolean("enabled", true));
      }
   }
}
