/*
 * Called by ScriptEngine.callFunction once per listed call, with placeholders already filled.
 */
package com.elderix.script.engine;

import org.json.JSONObject;

/** The host of a script: answers the functions a script calls by name. */
public interface ScriptFunctionHandler {
    JSONObject invoke(String key, JSONObject params);
}
