/*
 * Loads one ad through an adapter chosen by the action type and reports a single outcome to the
 * listener. The constructor builds the adapter parameters and the adapter. setListener then wires
 * the adapter's callback to this action, and execute starts loading and arms a timeout on the same
 * Handler. The first of adapter success, adapter failure or timeout wins: the finished flag turns
 * later arrivals into no-ops, and markFinished detaches the adapter's callback.
 */
package com.elderix.sdk.action;

import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.provider.ScriptProvider.CachedValue;
import com.elderix.sdk.adapter.CardAdapter;
import com.elderix.sdk.adapter.CustomEventAdapter;
import com.elderix.sdk.adapter.CustomEventParams;
import com.elderix.sdk.adapter.InStreamAdapter;
import com.elderix.sdk.adapter.InterstitialAdapter;
import com.elderix.sdk.adapter.NativeAdAdapter;
import com.elderix.sdk.adapter.RewardedVideoAdapter;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.CustomEventError;

import java.util.Locale;

import org.json.JSONObject;

public class AdRequestAction extends BaseAction {

	private CustomEventAdapter.Callback loaderListener;
	private CustomEventAdapter loader;
	private long timeoutMs = 60 * 1000;
	/**
	 * Set once by markFinished and never cleared, so any second result is ignored.
	 */
	private boolean finished = false;
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Needed because execute posts this task after loadAd returns. If the adapter
				// already reported during loadAd, the timer still fires later and must do nothing.
				if (!AdRequestAction.this.finished) {
					if (SdkConfig.developBuild) {
						Logger.warn("provider[" + providerId + "] request ad timeout");
					}
					// 201: 請求超時
					failWith(new CustomEventError(201));
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};
	private Handler handler;
	
	public AdRequestAction(ActionParams params) {
		super(params);
		// A Handler built without a Looper argument binds to the constructing thread's Looper, so
		// the timeout runs on that thread.
		this.handler = new Handler();
		
		timeoutMs = params.getTimeout();
		Context context = params.getContext();
		JSONObject options = params.getOptions();

		CustomEventParams ceParams = new CustomEventParams();
		ceParams.setContext(context);
		ceParams.setLocalExtras(options);
		ceParams.setUnitId(params.getPlacement());
		ceParams.setServerExtras(params.getExtra());
		ceParams.setHandler(this.handler);
    ceParams.setRenderInline(params.isInit());
		if (context != null) {
			// -2 is kept for any dimension missing from options. For example, options
			// {"ceadsize_width":320} gives a size of 320 by -2.
			int width = -2, height = -2;
			try {
				if (options != null) {
					if (options.has("ceadsize_width")) {
						width = options.getInt("ceadsize_width");
					}
					if (options.has("ceadsize_height")) {
						height = options.getInt("ceadsize_height");
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
			ceParams.setAdSize(new CEAdSize(context, width, height));
		}
		
		// A null or unlisted type leaves loader null, so execute fails with 202. SPLASH uses the
		// interstitial adapter.
		String type = params.getActionType();
		if (type != null) {
			
			switch(type) {
			case "CARD":
				loader = new CardAdapter(ceParams);
				break;
			case "NATIVE":
				loader = new NativeAdAdapter(ceParams);
				break;
			case "SPLASH":
				loader = new InterstitialAdapter(ceParams);
				break;
      case "INSTREAM_VIDEO":
        loader = new InStreamAdapter(ceParams);
        break;
      case "REWARDED_VIDEO":
        loader = new RewardedVideoAdapter(ceParams);
        break;
			default:
				Logger.warn("unsupported action type[" + type + "]");
				break;
			}
		}
	}

  /**
   * 設置這個action執行之後的callback.
   */
  @Override
	public void setListener(ResultListener listener) {
    super.setListener(listener);
    // Must run before execute so adapter results reach this action.
    if (loader != null) {
    	loaderListener = new CustomEventAdapter.Callback() {
				
				@Override
				public void onSucceeded(JSONObject adInfo) {
					try {
						if (!finished) {
							handler.removeCallbacks(timeoutTask);
							JSONObject request = new JSONObject();
							try {
								// Adapter ad info is nested under "data" before the OK result and
								// ext are added.
								request.put("data", adInfo);
							} catch (Exception e) {
								Logger.logException(e);
							}
							finishSuccess(request);
						}
					} catch (Exception e) {
						Logger.logException(e);
					}	
				}
				
				@Override
				public void onFailed(CustomEventError error) {
					try {
						if (!finished) {
							handler.removeCallbacks(timeoutTask);
							failWith(error);
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			};
			loader.setCallback(loaderListener);
    }
	}

	@Override
	public void execute() {
		if (SdkConfig.developBuild) {
			Logger.debug(String.format(Locale.ENGLISH, "Provider [%d] start requestAd : (Init: %s)", providerId, init));
		}
		
		// Cancels any timer left from an earlier execute, so at most one timeout is pending.
		handler.removeCallbacks(timeoutTask);
		if (loader != null) {
			loader.loadAd();
			handler.postDelayed(timeoutTask, timeoutMs);

		} else {
			// 202: 沒有可用的loader
			CustomEventError error = new CustomEventError(202);
			failWith(error);
		}
	}

	private void finishSuccess(JSONObject adInfo) {
		addOkResult(adInfo);
		// The cached value hands the loaded adapter to the receiver. Its release does nothing, so
		// the adapter is not torn down here.
		dispatch(adInfo, new CachedValue() {

			@Override
			public Object getValue() {
				return loader;
			}

			@Override
			public void release() {
			}
			
		});
		markFinished();
	}
	
	private void failWith(CustomEventError error) {
		JSONObject request = new JSONObject();
		addErrorResult(request, error);
		dispatch(request, null);
		markFinished();
	}
	
	private void markFinished() {
		finished = true;
		if (loader != null) {
			loader.setCallback(null);	
		}
	}
}
