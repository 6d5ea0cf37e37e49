package com.elderix.script.engine;

public interface ScriptFunctionHandler {
}
