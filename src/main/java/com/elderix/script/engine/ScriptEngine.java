package com.elderix.script.engine;

import org.json.JSONObject;

/**
 * Plain stand-in for the mediation script engine (no script interpreter is part of the app): it
 * keeps the script it was given and hands each function call to its host, which answers it.
 * Without a host a call has no answer.
 */
public class ScriptEngine {
    private static String script;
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

    public JSONObject callFunction(String name, JSONObject params) {
        return functionHandler != null ? functionHandler.invoke(name, params) : null;
    }

    public void shutdown() {
        functionHandler = null;
    }
}
