package com.elderix.script.engine;

public class ScriptEngine {
}
