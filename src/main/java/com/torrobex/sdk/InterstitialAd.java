/*
 * Wraps an InterstitialAdController behind the public Ad API: loading, showing, closing and
 * destroying are forwarded to the controller, and each accessor maps to one controller method.
 * setAdListener adapts the app's InterstitialAdListener into the controller-facing
 * __InterstitialAdListener, adding this ad as the first argument of each callback. Each adapted
 * callback either runs at once on the calling thread or is posted to a main-thread Handler. That
 * choice depends on delayMillis, which startLoad records before starting the load, and on
 * isCallbackAllowed(). Exceptions thrown by the app's listener are caught and logged so they never
 * reach the controller.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.InterstitialAdController;
import com.torrobex.sdk.log.SdkLogger;

import java.util.Map;

import org.json.JSONObject;

public class InterstitialAd extends Ad {

  /**
   * Callbacks the controller raises, without the ad argument. onAdLeftApplication and onRewarded
   * have no counterpart in InterstitialAdListener, so the adapter drops them.
   */
  public interface __InterstitialAdListener {
    void onError(AdError error);
    void onAdLoaded();
    void onInterstitialDisplayed();
    void onInterstitialDismissed();
    void onAdClicked();
    void onAdImpression();
    void onAdLeftApplication();
    void onAdMute();
    void onAdUnmute();
    void onVideoStart();
    void onVideoEnd();
    void onVideoProgress(int currTime, int totalTime);
    void onRewarded();
  }

  /**
   * App-facing callbacks; each receives the InterstitialAd that raised the event.
   */
  public interface InterstitialAdListener {
    void onError(Ad ad, AdError error);
    void onAdLoaded(Ad ad);
    void onInterstitialDisplayed(Ad ad);
    void onInterstitialDismissed(Ad ad);
    void onAdClicked(Ad ad);
    void onAdImpression(Ad ad);
    void onAdMute(Ad ad);
    void onAdUnmute(Ad ad);
    void onVideoStart(Ad ad);
    void onVideoEnd(Ad ad);
    void onVideoProgress(Ad ad, int currTime, int totalTime);
  }

  /**
   * Bound to the main looper in the constructor, so posted callbacks run on the main thread
   * whatever thread the controller calls from.
   */
  private Handler handler = null;
  private InterstitialAdController adController = null;
  private Context context = null;

  /**
   * The controller is created here, before any listener or load call, and options may be null, as
   * the two-argument constructor passes.
   */
  public InterstitialAd(Context context, String placement,
                        Map<String, Object> options) {
    this.adController = new InterstitialAdController(context, placement, options);
    this.context = context;
    this.handler = new Handler(Looper.getMainLooper());
  }

  public InterstitialAd(Context context, String placement) {
    this(context, placement, null);

  }

  /**
   * Each call replaces the controller's listener with a new adapter; passing null clears it, so
   * later events reach no app code.
   */
  public void setAdListener(final InterstitialAdListener listener) {
    if (null == listener) {
      this.adController.setAdListener(null);
    } else {
      __InterstitialAdListener adListener = new __InterstitialAdListener() {
        @Override
        public void onError(final AdError error) {
          // Dispatch rule shared by every callback below: post to the main thread if the last load
          // used a non-zero delay or if isCallbackAllowed() returns false, else call the listener
          // directly. For example, after loadAd(500) delayMillis is 500, so onAdLoaded is always
          // posted even when isCallbackAllowed() is true; after loadAd() it is 0, and the choice
          // rests on isCallbackAllowed() alone.
          if (0 != delayMillis || !isCallbackAllowed()) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                // Caught here because the Runnable runs later on the main looper, where an
                // uncaught exception from app code would end the process.
                try {
                  listener.onError(InterstitialAd.this, error);
                } catch (Exception exception) {
                  SdkLogger.logThrowable(exception);
                }
              }
            });
          } else {
            // Direct call on the controller's thread; catching keeps a throwing app listener from
            // unwinding into the controller.
            try {
              listener.onError(InterstitialAd.this, error);
            } catch (Exception exception) {
              SdkLogger.logThrowable(exception);
            }
          }
        }

        @Override
        public void onAdLoaded() {
          if (0 != delayMillis || !isCallbackAllowed()) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                try {
                  listener.onAdLoaded(InterstitialAd.this);
                } catch (Exception exception) {
                  SdkLogger.logThrowable(exception);
                }
              }
            });
          } else {
            try {
              listener.onAdLoaded(InterstitialAd.this);
            } catch (Exception exception) {
              SdkLogger.logThrowable(exception);
            }
          }
        }

        @Override
        public void onInterstitialDisplayed() {
          if (0 != delayMillis ||!isCallbackAllowed()) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                try {
                  listener.onInterstitialDisplayed(InterstitialAd.this);
                } catch (Exception exception) {
                  SdkLogger.logThrowable(exception);
                }
              }
            });
          } else {
            try {
              listener.onInterstitialDisplayed(InterstitialAd.this);
            } catch (Exception exception) {
              SdkLogger.logThrowable(exception);
            }
          }
        }

        @Override
        public void onInterstitialDismissed() {
          if (0 != delayMillis || !isCallbackAllowed()) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                try {
                  listener.onInterstitialDismissed(InterstitialAd.this);
                } catch (Exception exception) {
                  SdkLogger.logThrowable(exception);
                }
              }
            });
          } else {
            try {
              listener.onInterstitialDismissed(InterstitialAd.this);
            } catch (Exception exception) {
              SdkLogger.logThrowable(exception);
            }
          }
        }

        @Override
        public void onAdClicked() {
          if (0 != delayMillis || !isCallbackAllowed()) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                try {
                  listener.onAdClicked(InterstitialAd.this);
                } catch (Exception exception) {
                  SdkLogger.logThrowable(exception);
                }
              }
            });
          } else {
            try {
              listener.onAdClicked(InterstitialAd.this);
            } catch (Exception exception) {
              SdkLogger.logThrowable(exception);
            }
          }
        }

        @Override
        public void onAdImpression() {
          if (0 != delayMillis || !isCallbackAllowed()) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                try {
                  listener.onAdImpression(InterstitialAd.this);
                } catch (Exception exception) {
                  SdkLogger.logThrowable(exception);
                }
              }
            });
          } else {
            try {
              listener.onAdImpression(InterstitialAd.this);
            } catch (Exception exception) {
              SdkLogger.logThrowable(exception);
            }
          }
        }

        // Swallowed: the public listener has no method for this event.
        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdMute() {
          if (0 != delayMillis || !isCallbackAllowed()) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                try {
                  listener.onAdMute(InterstitialAd.this);
                } catch (Exception exception) {
                  SdkLogger.logThrowable(exception);
                }
              }
            });
          } else {
            try {
              listener.onAdMute(InterstitialAd.this);
            } catch (Exception exception) {
              SdkLogger.logThrowable(exception);
            }
          }
        }

        @Override
        public void onAdUnmute() {
          if (0 != delayMillis || !isCallbackAllowed()) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                try {
                  listener.onAdUnmute(InterstitialAd.this);
                } catch (Exception exception) {
                  SdkLogger.logThrowable(exception);
                }
              }
            });
          } else {
            try {
              listener.onAdUnmute(InterstitialAd.this);
            } catch (Exception exception) {
              SdkLogger.logThrowable(exception);
            }
          }
        }

        @Override
        public void onVideoStart() {
          if (0 != delayMillis || !isCallbackAllowed()) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                try {
                  listener.onVideoStart(InterstitialAd.this);
                } catch (Exception exception) {
                  SdkLogger.logThrowable(exception);
                }
              }
            });
          } else {
            try {
              listener.onVideoStart(InterstitialAd.this);
            } catch (Exception exception) {
              SdkLogger.logThrowable(exception);
            }
          }
        }

        @Override
        public void onVideoEnd() {
          if (0 != delayMillis || !isCallbackAllowed()) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                try {
                  listener.onVideoEnd(InterstitialAd.this);
                } catch (Exception exception) {
                  SdkLogger.logThrowable(exception);
                }
              }
            });
          } else {
            try {
              listener.onVideoEnd(InterstitialAd.this);
            } catch (Exception exception) {
              SdkLogger.logThrowable(exception);
            }
          }
        }

        @Override
        public void onVideoProgress(final int currTime, final int totalTime) {
          // currTime and totalTime are final so the posted Runnable captures their values at the
          // moment of the event; both pass through unchanged.
          if (0 != delayMillis || !isCallbackAllowed()) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                try {
                  listener.onVideoProgress(
                      InterstitialAd.this, currTime, totalTime);
                } catch (Exception exception) {
                  SdkLogger.logThrowable(exception);
                }
              }
            });
          } else {
            try {
              listener.onVideoProgress(
                  InterstitialAd.this, currTime, totalTime);
            } catch (Exception exception) {
              SdkLogger.logThrowable(exception);
            }
          }
        }

        // No InterstitialAdListener method exists for rewards, so this event is dropped.
        @Override
        public void onRewarded() {

        }
      };
      // Only the adapter is handed to the controller; the app's listener is reached solely through
      // it.
      adController.setAdListener(adListener);
    }
  }

  /**
   * Every public load path passes load=true and lookahead -1. loadAd() also resets delayMillis to
   * 0, returning callbacks to direct dispatch whenever isCallbackAllowed() permits.
   */
  public void loadAd() {
    startLoad(0, true, -1, null);
  }

  public void loadAd(long delayMillis) {
    startLoad(delayMillis, true, -1, null);
  }

  public void loadAd(long delayMillis, RequestInfo requestInfo) {
    startLoad(delayMillis, true, -1, requestInfo);
  }

  /**
   * delayMillis is stored before the controller call so that any callback raised during loadAd
   * itself already follows the new dispatch rule.
   */
  void startLoad(long delayMillis, boolean load, long lookahead, RequestInfo requestInfo) {
    this.delayMillis = delayMillis;
    adController.loadAd(delayMillis, load, lookahead, requestInfo);
  }

  public void show() {
    adController.show();
  }

  public void setAutoCloseWhenEngaged(boolean autoCloseWhenEngaged) {
    adController.setAutoCloseWhenEngaged(autoCloseWhenEngaged);
  }

  /**
   * Forwards both timeouts to the controller's animated show; the plain show() takes none.
   */
  public void show(int timeoutSecLeft, int engageTimeoutSec) {
    adController.showWithAnimation(timeoutSecLeft, engageTimeoutSec);
  }

  @Override
  public void destroy() {
    adController.destroy();
  }

  /**
   * Uses the context captured at construction, not one supplied at close time.
   */
  public void close() {
    adController.close(this.context);
  }

  /**
   * Each Ad accessor below forwards to one controller method whose name differs from the
   * accessor's, so the controller method called, not the accessor name, decides what value is
   * returned.
   */
  @Override
  public int getAdId() {
    return adController.getCurrentState();
  }

  @Override
  public String getEngageUrl() {
    return adController.getRequestToken();
  }

  @Override
  public boolean hasVideoContent() {
    return adController.performLoad();
  }

  @Override
  public void setSize(Rect rect) {
    this.adController.setBounds(rect);
  }
  @Override
  public Rect getSize() {
    return this.adController.getBounds();
  }
  @Override
  public boolean isValid() {
    return this.adController.isImpressionAllowed();
  }

  @Override
  public long getTotalFileSize() {
    return this.adController.getTotalFileSize();
  }

  @Override
  public String getCampaignId() {
    return this.adController.getAdId();
  }

  @Override
  public String getPlacement() {
    return this.adController.getPlacementId();
  }

  @Override
  public String getToken() {
    return this.adController.getRequestKey();
  }

  @Override
  public int getPlace() {
    return this.adController.getAdType();
  }

  @Override
  public int getAdSeqNum() {
    return this.adController.getAdSource();
  }

  @Override
  public int getAdBreakType() {
    return this.adController.getBreakType();
  }

  @Override
  public long getAdBreakValue() {
    return this.adController.getBreakValue();
  }

  @Override
  public long getCuePointProgressTime() {
    return this.adController.getViewDuration();
  }

  @Override
  public void setCuePointProgressTime(long progressTime) {
    this.adController.setPlaybackPosition(progressTime);
  }

  @Override
  public int getCuePointType() {
    return this.adController.getCuePointType();
  }

  @Override
  public long getCuePointValue() {
    return this.adController.getPlayedDuration();
  }

  @Override
  public void setCuePointValue(long cuePointValue) {
    this.adController.setPlayedDuration(cuePointValue);
  }

  /**
   * Returns null when no controller is held; otherwise the controller resolves the cover path with
   * the context given here, which may differ from the one held since construction.
   */
  @Override
  public String getVideoCoverPath(Context context) {
    if (null != this.adController) {
      return this.adController.getCoverUrl(context);
    }
    return null;
  }

  @Override
  public JSONObject getExtra() {
    return this.adController.getExtra();
  }

}
