/*
 * Abstract base for a configured response to an event. load copies the common settings out of a
 * JSON object, and subclasses supply execute. Parcel support carries only the raw JSON, so the
 * settings are rebuilt by load on the receiving side. openUrl is a shared static helper that
 * expands macros in a link and opens it either in WebViewActivity or through a system ACTION_VIEW
 * intent.
 */
package com.elderix.sdk.model.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.provider.MacroValues;
import com.elderix.sdk.triggerresponse.JsonParams;
import com.elderix.sdk.triggerresponse.TrackingUtils;
import com.elderix.sdk.triggerresponse.TriggerContext;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils2;
import com.torrobex.sdk.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TriggerResponse implements Parcelable {
    protected String action = null;
    protected String label = null;
    protected String[] args = null;
    /**
     * These defaults stay in force when the JSON lacks the key, because load only assigns keys
     * that are present.
     */
    protected boolean inApp = false;
    protected boolean repeatable = true;
    protected JSONArray values = null;
    protected TriggerContext handler = null;
    protected JSONObject json = null;
    protected JSONObject option = null;
    protected JSONArray items = null;

    /**
     * Returns false and changes nothing when json is null. A present but non-object "option" makes
     * getJSONObject throw JSONException to the caller; otherwise option is never null after a true
     * return.
     */
    public boolean load(JSONObject json) throws JSONException {
        boolean result = false;

        if (json != null) {
            this.json = json;

            if (this.json.has("action")) {
                this.action = this.json.optString("action");
            }

            if (this.json.has("inapp")) {
                this.inApp = this.json.optBoolean("inapp", false);
            }

            if (this.json.has("repeatable")) {
                this.repeatable = this.json.optBoolean("repeatable", true);
            }

            if (this.json.has("option")) {
                this.option = this.json.getJSONObject("option");
            } else {
                this.option = new JSONObject();
            }

            result = true;
        }

        return result;
    }


    public String getLabel() {
        // load never sets label, so callers get "" instead of null unless a subclass sets it.
        return this.label != null ? this.label.toString() : "";
    }

    public JSONArray getItems() {
        return this.items;
    }

    /**
     * Does nothing for a null context or an empty url. FLAG_ACTIVITY_NEW_TASK is added to each
     * intent because the context need not be an Activity, and Android rejects startActivity from a
     * non-Activity context without it.
     */
    public static void openUrl(boolean force, Context context, MacroValues macroVals, String url, JsonParams tuple) {
        try {
            if (context != null && !StringUtils2.isEmpty(url)) {
                String targetUrl = TrackingUtils.replaceMacros(url, macroVals, tuple);
                boolean isHttp = targetUrl.toLowerCase().startsWith("http://") || targetUrl.toLowerCase().startsWith("https://");
                // Only http and https links go to WebViewActivity, and only when force is set.
                // Other schemes, or force false, go to whichever app handles ACTION_VIEW.
                if (force && isHttp) {
                    Intent i = new Intent();
                    i.setClass(context, WebViewActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    // WebViewActivity receives the expanded URL under the "mUrlPath" extra key.
                    bundle.putString("mUrlPath", targetUrl);
                    i.putExtras(bundle);

                    context.startActivity(i);
                } else {
                    Uri destLink = Uri.parse(targetUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, destLink);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException e) {
            // Macros are expanded again because targetUrl is out of scope in this handler.
            url = TrackingUtils.replaceMacros(url, macroVals, tuple);
            boolean isFb = url.toLowerCase().startsWith("fb://");
            String[] tokens = url.split("/");
            // no app handles the fb:// link, open the web page instead
            if (isFb && tokens.length >= 4) {
                url = String.format("https://www.facebook.com/%s", tokens[3]);
                try {
                    Uri destLink = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, destLink);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                } catch (Exception e1) {}
            }
        } catch (Exception e) {}
    }

    abstract public void execute(TriggerContext context);

    public boolean isInApp() {
        return this.inApp;
    }

    public boolean isRepeatable() {
        return this.repeatable;
    }

    protected void writeJson(Parcel dest) {
        // A null json is written as "{}", so readJson always has an object to parse.
        dest.writeString(this.json != null ? this.json.toString() : "{}");
    }

    /**
     * Parses the string and reruns load, so only the settings that load reads come back. A
     * JSONException is logged and leaves the fields as they were.
     */
    protected void readJson(Parcel in) {
        String jsonString = in.readString();
        try {
            if (jsonString != null) {
                this.json = new JSONObject(jsonString);
                this.load(this.json);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }
}
