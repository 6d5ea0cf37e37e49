/*
 * Runs named functions of a JSON script file. callFunction reads and parses the file at scriptPath
 * on every call and sends each listed host call to the ScriptFunctionHandler, with "$key"
 * placeholders filled from the caller's parameters. It returns the function's resolved return
 * value under "retValue", and a missing function or an unset handler yields {"action":"NOP"}. The
 * static load and reset methods keep one state object shared by every instance.
 */
package com.elderix.script.engine;

import com.elderix.sdk.util.FileUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Plain stand-in for the mediation script engine (not the real engine; no script interpreter is
 * part of the app). The script the provider downloaded is a JSON file whose "functions" name, for
 * each function the SDK calls, the host functions it calls in turn ("calls": [{"fn", "args"}]) and
 * the value it returns ("return"). A string "$key" in args or return stands for the value under
 * that key in the call's parameters.
 */
public class ScriptEngine {
    private static String script;
    /**
     * One object shared by all instances; getState returns it directly, so holders see the changes
     * made by later load calls.
     */
    private static final JSONObject state = new JSONObject();

    private ScriptFunctionHandler functionHandler;
    private final String scriptPath;
    private final org.json.JSONObject scriptMap;

    public ScriptEngine(String scriptPath, org.json.JSONObject scriptMap) {
        this.scriptPath = scriptPath;
        this.scriptMap = scriptMap;
    }

    public static synchronized void load(String source) {
        script = source;
        try {
            // Records only whether a source is set and its length; any exception from put is
            // ignored.
            state.put("loaded", source != null);
            state.put("length", source != null ? source.length() : 0);
        } catch (Exception ignored) {
        }
    }

    public static synchronized void reset() {
        script = null;
        load(null);
    }

    public static synchronized JSONObject getState() {
        return state;
    }

    public void setFunctionHandler(ScriptFunctionHandler handler) {
        this.functionHandler = handler;
    }

    /** Runs the named function of the script: its host calls, then its return value as "retValue". */
    public JSONObject callFunction(String name, JSONObject params) throws Exception {
        // The file is read again on each call, so changes to it take effect at once; a file
        // without a "functions" object makes getJSONObject throw.
        JSONObject function = new JSONObject(FileUtils2.readFile(scriptPath)).getJSONObject("functions").optJSONObject(name);
        JSONObject result = new JSONObject();
        if (function == null || functionHandler == null) {
            return result.put("retValue", new JSONObject().put("action", "NOP"));
        }
        JSONArray calls = function.optJSONArray("calls");
        for (int i = 0; calls != null && i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            // The handler's return value is ignored. A call without "args" hands the handler null,
            // and one without "fn" makes getString throw.
            functionHandler.invoke(call.getString("fn"), (JSONObject) resolve(call.optJSONObject("args"), params));
        }
        Object value = resolve(function.opt("return"), params);
        // A missing "return" also falls back to the NOP action.
        return result.put("retValue", value != null ? value : new JSONObject().put("action", "NOP"));
    }

    private static Object resolve(Object value, JSONObject params) throws Exception {
        // Example: args {"id":"$unit","n":3} with params {"unit":"a7"} become {"id":"a7","n":3}. A
        // key missing from params resolves to null, and putting null removes that key from the
        // copy.
        if (value instanceof String && ((String) value).startsWith("$")) {
            return params != null ? params.opt(((String) value).substring(1)) : null;
        }
        if (value instanceof JSONObject) {
            JSONObject copy = new JSONObject();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                copy.put(key, resolve(((JSONObject) value).get(key), params));
            }
            return copy;
        }
        // Anything else, including arrays, is returned as it is, so placeholders inside arrays
        // stay literal.
        return value;
    }

    public void shutdown() {
        // After this, callFunction answers every name with the NOP action until a new handler is
        // set.
        functionHandler = null;
    }
}
