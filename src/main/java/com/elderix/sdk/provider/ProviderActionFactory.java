/*
 * Turns one script result into a runnable action. The constructor reads the "retValue" object and
 * picks an action class from its "action" field; for HTTP it also uses "type" and "method". It
 * then fills an ActionParams with the pieces that action needs. Unknown values, a null input or
 * any exception thrown while reading the JSON leave a NopAction in place, and an exception is also
 * reported for the session. The chosen action's results are passed to the ActionCallback, and
 * nothing runs until execute() is called.
 */
package com.elderix.sdk.provider;

import android.content.Context;

import com.elderix.sdk.action.ActionParams;
import com.elderix.sdk.action.AdRequestAction;
import com.elderix.sdk.action.BaseAction;
import com.elderix.sdk.action.HttpGetAction;
import com.elderix.sdk.action.HttpPostAction;
import com.elderix.sdk.action.NopAction;
import com.elderix.sdk.action.VastGetAction;
import com.elderix.sdk.action.VastPostAction;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.http.HttpClient;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

public class ProviderActionFactory
{
  /**
   * Set once by the constructor and run by execute().
   */
  private BaseAction action = null;

  ProviderActionFactory(Context context, HttpClient client, final int providerId, JSONObject init, final ActionCallback callback, EventDispatcher session)
  {
    ActionParams params = new ActionParams();
    params.setProviderId(providerId);
    params.setSession(session);

    try
    {
      if (init != null)
      {
        // getJSONObject and getString throw when a key is missing or has the wrong type; the outer
        // catch then turns that into a NopAction.
        JSONObject jsonRoot = init.getJSONObject("retValue");

        String actionType = jsonRoot.getString("action");
        // The whole retValue object goes to the action as its request, so the action reads its own
        // fields from it.
        params.setRequest(jsonRoot);

        if (actionType.equals("NOP"))
          action = new NopAction(params);
        else if (actionType.equals("HTTP"))
        {
          params.setClient(client);

          String httpMethod = jsonRoot.getString("method");
          // For HTTP actions "type" selects the response format, JSON or VAST, while for
          // CUSTOM_EVENT the same key is copied into the action type.
          String httpType = jsonRoot.getString("type");
          if (httpType.equals("JSON"))
          {
            if (httpMethod.equals("GET"))
              action = new HttpGetAction(params);
            else if (httpMethod.equals("POST"))
              action = new HttpPostAction(params);
            else
            {
              if (SdkConfig.developBuild)
                Logger.warn("Provider [%d] failed to handle callback: Unknown http method %s", providerId, httpMethod);
            }
          }
          else if(httpType.equals("VAST"))
          {
            if (httpMethod.equals("GET"))
              action = new VastGetAction(params);
            else if (httpMethod.equals("POST"))
              action = new VastPostAction(params);
            else
            {
              if (SdkConfig.developBuild)
                Logger.warn("Provider [%d] failed to handle vast callback: Unknown http method %s", providerId, httpMethod);
            }
          }
          else
          {
            if (SdkConfig.developBuild)
              Logger.warn("Provider [%d] failed to handle type: %s", providerId, httpType);
          }
        }
        else if (actionType.equals("CUSTOM_EVENT"))
        {
          // Only custom events get the Context; HTTP actions get the HttpClient instead, and NOP
          // actions get neither.
          params.setContext(context);

          params.setActionType(jsonRoot.getString("type"));
          // Missing or non-object extras become empty objects, so the action never receives null
          // here.
          params.setOptions(getJsonOrEmpty(jsonRoot, "local_extra"));
          params.setExtra(getJsonOrEmpty(jsonRoot, "server_extra"));
          // An absent "timeout" defaults to 60000, and an absent "is_video_ad" defaults to false
          // on the next lines.
          params.setTimeout(jsonRoot.optLong("timeout", 60000));
          params.setPlacement(jsonRoot.getString("class_name"));
          params.setInit(jsonRoot.optBoolean("is_video_ad", false));
          action = new AdRequestAction(params);
        }
        else
        {
          if (SdkConfig.developBuild)
            Logger.warn("Provider [%d] failed to handle action: %s", providerId, actionType);
        }
      }
      else
      {
        if (SdkConfig.developBuild)
          Logger.warn("Init failed json data is null");
      }

      // Covers every unmatched action, type or method and the null-input case, which only log in
      // develop builds.
      if (action == null)
        action = new NopAction(params);
    }
    catch (Throwable throwable)
    {
      // An exception still replaces any action that was already chosen with a NopAction.
      action = new NopAction(params);

      ErrorReporter.reportError(session, throwable);
    }

    if (action != null)
    {
      // The listener drops results when no callback was given.
      action.setListener(new BaseAction.ResultListener()
      {
        @Override
        public void deliver(String called, JSONObject result, ScriptProvider.CachedValue cached)
        {
          if (callback != null)
            callback.onResult(called, result, cached);
        }
      });
    }
  }

  public void execute()
  {
    if (action != null)
      action.execute();
    else
    {
      if (SdkConfig.developBuild)
        Logger.warn("[Error] No action processor be created");
    }
  }

  /**
   * optJSONObject yields null for a missing key or a non-object value; both become a new empty
   * object.
   */
  private JSONObject getJsonOrEmpty(JSONObject jsonRoot, String key)
  {
    JSONObject result = jsonRoot.optJSONObject(key);
    return result == null ? new JSONObject() : result;
  }

  /**
   * called names the script function to run next and may be null; cache carries a value to hold
   * for the script, or null.
   */
  public static interface ActionCallback
  {
    public void onResult(String called, JSONObject data, ScriptProvider.CachedValue cache);
  }
}
