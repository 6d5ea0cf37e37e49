/*
 * Runs one provider's script inside a ScriptEngine and answers the engine's calls back into the
 * SDK. start() posts initialize() to the host worker, which either downloads a newer script
 * (retrying with growing delays) or loads the stored one. Loading creates the engine and sends the
 * first request, getAdListTag or getAdUnits. Each script call runs on the worker,
 * ProviderActionFactory turns its JSON result into an action, and that action's result can name
 * the next script function, so calls chain until one names none. pendingCalls counts calls in
 * flight so stop() can defer dropping the engine and host, and readyRunnable sends READY to the
 * host if the script emits none within 20 seconds or the download gives up.
 */
package com.elderix.sdk.provider;

import com.elderix.script.engine.ScriptEngine;
import com.elderix.script.engine.ScriptFunctionHandler;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.http.HttpClient;
import com.elderix.sdk.model.GroupConfig;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.config2.AdSettings2;
import com.elderix.sdk.config2.Provider;
import com.elderix.sdk.config2.Unit;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScriptProvider implements ScriptFunctionHandler
{
  /**
   * Set by start() so that repeated starts post initialize() only once.
   */
  public boolean started;
  /**
   * Set on the worker by stop(); every later step checks it and does nothing once it is true.
   */
  public boolean destroyed;
  /**
   * Whether a READY event has gone to the host since the last sendAdRequest; it guards against a
   * second READY from either the script or the timeout.
   */
  public boolean readySent;
  /**
   * Set to null on teardown, after which stored values read as their defaults and writes are
   * skipped.
   */
  public AdRepository host;
  public String scriptPath;

  public ScriptEngine engine;
  public JSONObject app;
  public JSONArray segments;
  public Provider config;
  public List<Unit> units;

  /**
   * Maps each function name the script may call to the case number handled in invoke(); these
   * numbers and the case labels must stay in step.
   */
  private Map<String, Integer> functionIds;
  private JSONObject scriptMap;
  /**
   * Values held for the script under generated keys; each is released on its 60-second timeout or
   * on stop().
   */
  private HashMap<String, CachedValue> cache;
  /**
   * Prefix of each cache key, advanced after every cached value so that keys made in the same
   * millisecond still differ.
   */
  private int cacheSequence = 1;
  /**
   * Script calls queued or running; while this is above zero, stop() leaves engine and host for
   * release() to drop.
   */
  private int pendingCalls = 0;

  /**
   * Once true, ad providers skip any further sendAdRequest calls.
   */
  public boolean adsRequested;

  public ScriptProvider(AdRepository host, JSONObject app, JSONArray segments, Provider config, List<Unit> units)
  {
    this.host = host;
    this.app = app;
    this.segments = segments;
    this.config = config;
    this.units = units;
    // The script file lives at the provider's storage path with the ".script" suffix; the folder
    // from the same path with no suffix is created below so that writeFile has a directory.
    this.scriptPath = this.host.getStorage().getProviderPath(config.providerId, ".script");

    this.engine = null;
    this.cache = new HashMap<String, CachedValue>();

    File scriptFolder = new File(this.host.getStorage().getProviderPath(config.providerId, ""));
    if(!scriptFolder.exists())
      scriptFolder.mkdirs();

    this.started = false;
    this.destroyed = false;
    this.readySent = false;

    this.functionIds = new HashMap<String, Integer>();
    this.functionIds.put("emit", 0);
    this.functionIds.put("getAppProperty", 1);
    this.functionIds.put("getSDKProperty", 2);
    this.functionIds.put("getProviderProperty", 3);
    this.functionIds.put("getValue", 4);
    this.functionIds.put("setValue", 5);
    this.functionIds.put("md5", 6);
    this.functionIds.put("getCampaignStatus", 7);
    this.functionIds.put("random", 8);
    this.functionIds.put("getSDKConfig", 9);
    this.functionIds.put("isAdBlocked", 10);
    this.functionIds.put("log", 11);
    this.functionIds.put("invoke", 12);
  }

  /**
   * Does nothing after stop(); the flag is set before posting so that only one initialize() is
   * queued.
   */
  public synchronized void start()
  {
    if(!this.started && !this.destroyed)
    {
      this.started = true;

      this.host.runOnWorker(new Runnable()
      {
        @Override
        public void run()
        {
          initialize();
        }
      });
    }
  }

  public synchronized void stop()
  {
    if(!this.destroyed)
    {
      this.host.runOnWorker(new Runnable()
      {
        @Override
        public void run()
        {
          // Re-checked on the worker so that two stop() calls queued before either ran still tear
          // down only once.
          if(!destroyed)
          {
            destroyed = true;
            // Cancels a pending READY timeout so that it does not fire into a torn-down provider.
            host.cancelTask(readyRunnable);

            // With calls still in flight, only the flag is set; release() later drops engine and
            // host when the count reaches zero.
            if (pendingCalls <= 0)
            {
              engine = null;
              host = null;

              for(String k : cache.keySet())
              {
                CachedValue v = cache.get(k);
                v.release();
              }
              cache.clear();
            }
          }
        }
      });
    }
  }

  private void initialize()
  {
    if(!this.destroyed)
    {
      // isUpdateNeeded compares the stored updated_time with the config; an older or missing stamp
      // downloads the script first, starting at retry 0.
      if(!isUpdateNeeded())
        loadScript();
      else
        upgradeWithRetry(0);
    }
  }

  private void loadScript()
  {
    if (!destroyed)
    {
      try
      {
        // Without a script file the engine stays unset, and sendAdRequest below then does nothing.
        if(this.host.getStorage().fileExists(this.scriptPath))
          createEngine();

        sendAdRequest();

        this.host.runOnWorker(new Runnable()
        {
          @Override
          public void run()
          {
            // scriptMap is null only if createEngine never ran; otherwise the map is written back
            // so that the next engine starts from it.
            if(scriptMap != null)
              putStoredValue("script_map", scriptMap.toString());
          }
        });
      }
      catch(Throwable ex)
      {
        reportError(this.host, ex);
      }
    }
  }

  /**
   * Called before a call is posted, so a chained call raises the count before the previous call's
   * release() lowers it.
   */
  private void acquire()
  {
    this.pendingCalls++;
  }

  private void release()
  {
    // Each release pairs with one acquire in callScriptFunction: on an engine exception, on any
    // other exception, or after the action's result arrives.
    this.pendingCalls--;
    if(this.pendingCalls == 0)
    {
      if(this.destroyed)
      {
        engine = null;
        host = null;
      }
    }
  }

  /**
   * Takes the host as a parameter so callers can pass the value they captured; reporting is
   * skipped when the host or its event bus is missing.
   */
  private void reportError(AdRepository host, Throwable ex)
  {
    if(host != null && host.eventBus != null)
      ErrorReporter.reportError(host.eventBus, ex);
  }

  /**
   * Does nothing once destroyed or once host is gone; the engine call and everything after it run
   * on the worker.
   */
  private void callScriptFunction(final String funcName, final JSONObject feedback)
  {
    if(this.host != null && !this.destroyed)
    {
      this.acquire();
      this.host.runOnWorker(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            if (SdkConfig.developBuild)
              Logger.warn("Provider [%d] invoke function \"%s\"", config.providerId, funcName);

            JSONObject json = null;
            try
            {
              // Any failure here, including an unset engine, releases the count, reports the error
              // and ends this chain.
              json = engine.callFunction(funcName, feedback);
            }
            catch(Throwable t)
            {
              release();
              reportError(host, t);
              return;
            }

            if (SdkConfig.developBuild)
              Logger.warn("Provider [%d] invoke function \"%s\" result : \n%s", config.providerId, funcName, json.toString(2));

            // The action runs with the host's HttpClient; the called value in its result names the
            // next script function, which receives data as its argument.
            new ProviderActionFactory(host.getContext(), host.engine, config.providerId, json, new ProviderActionFactory.ActionCallback()
            {
              @Override
              public void onResult(String called, JSONObject data, final CachedValue cached)
              {
                if(cached != null)
                {
                  try
                  {
                    // With cacheSequence 3 the key is "3-" followed by the current time in
                    // milliseconds; the key is added to data so that the next script function can
                    // refer to the held value.
                    final String key = cacheSequence + "-" + System.currentTimeMillis();
                    data.put("cache_key", key);
                    cache.put(key, cached);

                    // After 60000 ms the value is released and removed, unless stop() has run or
                    // the entry is already gone.
                    host.runDelayed(new Runnable()
                    {
                      @Override
                      public void run()
                      {
                        if(!destroyed && cache.containsKey(key))
                        {
                          CachedValue c = cache.get(key);
                          c.release();
                          cache.remove(key);
                          if (SdkConfig.developBuild)
                          {
                            Logger.warn("cache timeout remove ["+key+"]");
                          }
                        }

                      }
                    }, 60000);

                    if (SdkConfig.developBuild)
                    {
                      Logger.warn("cache add ["+key+"]");
                    }
                  }
                  catch(Exception ignored)
                  {
                    Logger.logException(ignored);
                  }
                  // Advanced even when storing failed, so the next key never reuses this number.
                  cacheSequence++;
                }
                if(called != null)
                  callScriptFunction(called, data);

                // Runs after the chained call has already acquired, so pendingCalls stays above
                // zero across a whole chain.
                release();
              }
            }, host.eventBus).execute();
          }
          catch(Throwable ex)
          {
            release();
            reportError(host, ex);
          }
        }
      });
    }
  }

  /**
   * Returns early for an ad provider that has already requested. Otherwise it resets readySent and
   * arms the READY timeout at 20 * 1000 = 20000 ms before calling the script.
   */
  public synchronized void sendAdRequest()
  {
    if(!this.destroyed && this.engine != null)
    {
      if(this.config.isAdProvider() && this.adsRequested)
        return;

      this.readySent = false;
      this.host.postDelayed(readyRunnable, 20 * 1000);

      // ADLIST providers call getAdListTag, with the stored ad list under "adlist" when one
      // exists; this branch never sets adsRequested.
      if(this.config.type.equals("ADLIST"))
      {
        try
        {
          JSONObject feedback = new JSONObject();
          JSONObject adlist = this.host.getAdListJson(this.config.providerId);
          if (adlist != null)
            feedback.put("adlist", adlist);
          callScriptFunction("getAdListTag", feedback);
        }
        catch(Throwable ex)
        {
          reportError(this.host, ex);
        }
      }
      else if(this.config.isAdProvider() && !this.adsRequested)
      {
        try
        {
          JSONObject feedback = new JSONObject();
          feedback.put("app", this.app);
          feedback.put("segments", this.segments);
          feedback.put("provider", config.props);

          // The raw array put under "segments" above is replaced here by an object holding it
          // under "items", which is the form the script receives; units use the same shape.
          JSONObject segments = new JSONObject();
          segments.put("items", this.segments);
          feedback.put("segments", segments);

          JSONArray array = new JSONArray();
          for(Unit unit : this.units)
            array.put(unit.raw);

          JSONObject units = new JSONObject();
          units.put("items", array);

          feedback.put("units", units);

          // Maps each placement group's name to the text of its ad type.
          GroupConfig group = this.host.getDeliveryDefault();
          JSONObject tags = new JSONObject();
          for(PlacementGroup g : group.getGroups())
          {
            tags.put(g.getName(), g.getAdType().toString());
          }
          feedback.put("placement_groups", tags);

          this.callScriptFunction("getAdUnits", feedback);


          // Set only after the call is queued, so an exception while building the feedback leaves
          // it false and a later sendAdRequest tries again.
          this.adsRequested = true;
        }
        catch(Throwable ex)
        {
          reportError(this.host, ex);
        }
      }
    }
  }

  /**
   * Only runs after start() and before stop(). The caller's feedback is changed: it gains the
   * "unit" object and is nested whole under "ext", while placement_group and placement are also
   * copied to the top level.
   */
  public synchronized void resolveUnit(AdSettings2 setting, JSONObject feedback)
  {
    if(!this.destroyed && this.started)
    {
      try
      {
        JSONObject unit = new JSONObject();
        unit.put("unit_id", setting.getPriority());
        unit.put("provider_id", setting.getWeight());
        unit.put("weight", setting.getThreshold());
        unit.put("pkey", setting.getTitle());
        unit.put("props", setting.getExtra());

        JSONArray array = new JSONArray();
        String[] tags = setting.getTags();
        for (String tag : tags)
        {
          array.put(tag);
        }
        unit.put("placement_groups", array);

        JSONObject request = new JSONObject();
        request.put("unit", unit);
        if (feedback.has("placement_group"))
          request.put("placement_group", feedback.get("placement_group"));
        if (feedback.has("placement"))
          request.put("placement", feedback.get("placement"));

        feedback.put("unit", unit);
        request.put("ext", feedback);


        this.callScriptFunction("resolveUnit", request);
      }
      catch(Throwable ex)
      {
        reportError(this.host, ex);
      }
    }
  }

  private void upgradeWithRetry(final int retry)
  {
    if(!this.destroyed)
    {
      // Retries 0 to 3 make four download attempts. After the fourth failure, retry is 4 and the
      // provider gives up, running readyRunnable so that the host still gets READY. The waits
      // between attempts are 5000, 10000, 15000 and 20000 ms.
      if(retry > 3)
      {
        if (SdkConfig.developBuild)
          Logger.warn("Disable ad network [%d] for this session : too many retries, skip download and emit ready", this.config.providerId);
        this.host.runOnWorker(readyRunnable);
      }
      else
      {
        if (SdkConfig.developBuild)
          Logger.warn("Start upgrading ad network [%d] ...", this.config.providerId);
        this.host.engine.get(this.config.url, "", new HttpClient.JsonCallback()
        {
          @Override
          public void onSuccess(JSONObject object)
          {
            try
            {
              if(!destroyed)
              {
                if (SdkConfig.developBuild)
                  Logger.warn("End upgrading ad network [%d] : Success", config.providerId);
                // The downloaded JSON response is written as the script file.
                host.getStorage().writeFile(scriptPath, object.toString());
                // Storing the config's stamp makes isUpdateNeeded false next time. script_map is
                // reset to an empty object before loadScript, so the new script's engine does not
                // start from the old map.
                putStoredValue("updated_time", String.valueOf(config.updatedTime));
                putStoredValue("script_map", "{}");
                loadScript();
              }
            }
            catch(Throwable ex)
            {
              reportError(host, ex);
            }
          }

          @Override
          public void onError(final int errorCode)
          {
            if(!destroyed)
            {
              if (SdkConfig.developBuild)
                Logger.warn("End upgrading ad network [%d] : error(%d)", config.providerId, errorCode);

              /* retry after a delay that grows by 5 seconds with each attempt */
              host.runDelayed(new Runnable()
              {
                @Override
                public void run()
                {
                  upgradeWithRetry(retry + 1);
                }
              }, (retry + 1) * 5000);
            }
          }
        });
      }
    }
  }

  /**
   * Lists the host's ads for this provider id as ad_id, creative_id and status, taken from each
   * item's key, weight and status; if anything throws, the items built so far are returned.
   */
  private JSONArray buildAdStatuses()
  {
    JSONArray results = new JSONArray();

    try
    {
      List<AdRepository.AdListItem> list = this.host.getAdsForUnit(this.config.providerId);
      for(AdRepository.AdListItem a : list)
      {
        JSONObject item = new JSONObject();
        item.put("ad_id", a.key);
        item.put("creative_id", a.weight);
        item.put("status", a.status);
        results.put(item);
      }
    }
    catch(Throwable ex)
    {
      reportError(this.host, ex);
    }

    return results;
  }

  /**
   * Not synchronized, and does nothing without an engine.
   */
  public void shutdownEngine()
  {
    if(this.engine != null)
      this.engine.shutdown();
  }

  /**
   * Called by the engine for every script function. It always returns an object, which is empty
   * when the name is unknown or a step throws; most cases put their answer under "value".
   */
  @Override
  public JSONObject invoke(String key, JSONObject params)
  {
    JSONObject result = new JSONObject();

    try
    {
      if(this.functionIds.containsKey(key))
      {
        switch(this.functionIds.get(key))
        {
          case 0:
          {
            boolean handled = true;
            String type = params.getString("type");
            // A READY from the script is forwarded only if none was sent yet, and it cancels the
            // timeout. A later duplicate is dropped, while every other event type is forwarded
            // together with the cache.
            if(type.equals("READY"))
            {
              if(!this.readySent)
              {
                this.readySent = true;
                this.host.cancelTask(readyRunnable);
              }
              else
              {
                handled = false;
              }
            }

            if(handled)
              this.host.onNetworkEvent(this.config.providerId, params, this.cache);
          }
          break;

          case 1:
          {
            String value = null;
            String k = params.optString("key");
            if(k != null)
            {
              // read data from array
              if(k.contains(":"))
              {
                // Keys of the form name:n read the n-th element, counting from 1, of the app array
                // name, so "list:2" gives index 1. An index past the end leaves value null and
                // yields an empty string, and a non-numeric n throws and is reported.
                String[] vs = k.split(":");
                int index = Integer.parseInt(vs[1]) - 1;

                JSONArray jsonArray = this.app.optJSONArray(vs[0]);
                if (jsonArray != null && jsonArray.length() > index)
                  value = jsonArray.optString(index, "");
              }
              else
              {
                // Plain keys read the app property as a string, which is empty when absent.
                value = this.app.optString(params.optString("key", ""), "");
              }
            }
            result.put("value", value == null ? "" : value);
          }
          break;

          case 2:
          {
            // Looks the key up as a macro in the host's settings, using an empty key when none is
            // given.
            result.put("value", this.host.getSettings().getMacro(params.optString("key", "")));
          }
          break;

          case 3:
          {
            result.put("value", this.config.props.optString(params.optString("key", ""), ""));
          }
          break;

          case 4:
          {
            result.put("value", this.getStoredValue(params.optString("key", ""), ""));
          }
          break;

          case 5:
          {
            // Both key and value are required; otherwise nothing is stored and the result stays
            // empty.
            if(params.has("key") && params.has("value"))
              this.putStoredValue(params.getString("key"), params.getString("value"));
          }
          break;

          case 6:
          {
            if(params.has("key"))
              result.put("value", StringUtils2.md5(params.getString("key")));
          }
          break;

          case 7:
          {
            result.put("value", this.buildAdStatuses());
          }
          break;

          case 8:
          {
            // A double from 0 inclusive to 1 exclusive.
            result.put("value", Math.random());
          }
          break;

          case 9:
          {
            result.put("value", this.host.getSdkSettings().toJson());
          }
          break;

          case 10:
          {
            // A missing key throws and is reported, leaving the result empty.
            result.put("value", this.host.isPlacementBlocked(params.getString("key")) ? "Y" : "N");
          }
          break;

          case 11:
          {
            // Logged only in develop builds; the result is always empty.
            if (SdkConfig.developBuild)
              Logger.warn("provider["+this.config.providerId+"]" + params.getString("key"));
          }
          break;
          case 12:
          {
            // A missing host or any failure inside runCommand gives an empty string.
            result.put("value", runCommand(params));
          }
          break;

          default:
            break;
        }
      }
      else
      {
        if (SdkConfig.developBuild)
          Logger.warn("Unknown function invokation [%s]", key);
      }
    }
    catch(Throwable ex)
    {
      reportError(this.host, ex);
    }

    return result;
  }

  /**
   * True once READY has reached the host, from either the script or the timeout, until the next
   * sendAdRequest resets it.
   */
  public boolean isReady()
  {
    return this.readySent;
  }

  private void createEngine()
  {
    try
    {
      // A missing or malformed stored map falls back to an empty object.
      this.scriptMap = new JSONObject(getStoredValue("script_map", "{}"));
    }
    catch(Throwable ex)
    {
      this.scriptMap = new JSONObject();
    }

    try
    {
      this.engine = new ScriptEngine(this.scriptPath, this.scriptMap);
      this.engine.setFunctionHandler(this);
    }
    catch(Throwable ex)
    {
      // On failure the engine stays as it was, normally unset, so later requests do nothing.
      reportError(this.host, ex);
    }
  }

  private String getStoredValue(String key, String defValue)
  {
    // Values are kept per provider id in the host's session database.
    return this.host != null ? this.host.sessionDb.getPreference(this.config.providerId, key, defValue) : defValue;
  }

  private Object runCommand(JSONObject params)
  {
    try
    {
      if(this.host != null)
      {
        String command = params.optString("command");
        JSONObject param = params.optJSONObject("param");
        // Hands the script's command and optional param object to the host and returns its answer
        // as the value.
        return this.host.queryValue(command, param);
      }

    }
    catch (Exception ignored)
    {
      Logger.logException(ignored);
    }

    return "";
  }

  private void putStoredValue(String key, String value)
  {
    if(this.host != null)
      this.host.sessionDb.putPreference(this.config.providerId, key, value);
  }

  private boolean isUpdateNeeded()
  {
    // A missing stamp reads as -1, and a non-numeric one leaves -1, so either forces a download
    // when the config stamp is above -1. For example, stored 100 against config 120 downloads,
    // while equal stamps load the stored file.
    long updatedTime = -1;
    try
    {
      updatedTime = Long.parseLong(getStoredValue("updated_time", "-1"));
    }
    catch (Throwable ignored)
    {
      Logger.logException(ignored);
    }
    return updatedTime < this.config.updatedTime;
  }

  /**
   * Shared by the 20-second timeout and the download give-up path; it builds a READY event and
   * sends it only when none was sent.
   */
  private Runnable readyRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      JSONObject readyEvent = new JSONObject();
      try
      {
        readyEvent.put("type", "READY");
      }
      catch(JSONException ex)
      {
        Logger.logException(ex);
      }

      if(!readySent)
      {
        readySent = true;
        host.onNetworkEvent(config.providerId, readyEvent, cache);
      }
    }
  };

  /**
   * Held in the cache for the script; release() is called when the entry leaves the cache through
   * its timeout or through stop().
   */
  public static interface CachedValue
  {
    public Object getValue();
    public void release();
  }
}
