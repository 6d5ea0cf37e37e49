/*
 * Holds static builders of JavaScript text. Each command wraps one bridge call in a guard, and
 * formatJavaScript adds the javascript: prefix used for URL loading. Names and URLs are
 * JSON-quoted, while state and data objects go in as their own text.
 */
package com.aldevio.avid.library.torrobex.utils;

import org.json.JSONObject;

/**
 * Builds the JavaScript calls that a session sends to the measurement bridge in its web view.
 */
public class AvidCommand {

    public static String formatJavaScript(String javaScript) {
        return "javascript: " + javaScript;
    }

    public static String setNativeViewState(String state) {
        return callAvidbridge("setNativeViewState(" + state + ")");
    }

    public static String publishVideoEvent(String event, JSONObject data) {
        return callAvidbridge("publishVideoEvent(" + JSONObject.quote(event)
                + (data != null ? "," + data : "") + ")");
    }

    public static String publishReadyEventForDeferredAdSession() {
        return callAvidbridge("publishReadyEventForDeferredAdSession()");
    }

    public static String injectJavaScriptResource(String url) {
        return callAvidbridge("injectJavaScriptResource(" + JSONObject.quote(url) + ")");
    }

    private static String callAvidbridge(String call) {
        // The guard turns the call into a no-op on a page that has no bridge object on window,
        // instead of raising a script error.
        return "if(window.avidbridge!==undefined){avidbridge." + call + "}";
    }
}
