/*
 * Stores the last published state; publishing tasks read it and replace it.
 */
package com.aldevio.avid.library.torrobex.walking.async;

import org.json.JSONObject;

/**
 * Keeps the state that was published last.
 */
public interface StateProvider {
    JSONObject getPreviousState();

    void setPreviousState(JSONObject state);
}
