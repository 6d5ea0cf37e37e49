/*
 * Serves as a base for publishing tasks. It only stores, at construction, what a subclass needs:
 * the holder of the last state, the registry to look sessions up in, the target session ids, and
 * the state with its timestamp. As an AsyncTask it takes Object parameters, reports no progress
 * and yields a String.
 */
package com.aldevio.avid.library.torrobex.walking.async;

import android.os.AsyncTask;

import com.aldevio.avid.library.torrobex.registration.AvidAdSessionRegistry;

import org.json.JSONObject;

import java.util.HashSet;

/**
 * Builds a view-state command off the main thread and hands it to the listed sessions.
 */
public abstract class AbstractAvidPublishAsyncTask extends AsyncTask<Object, Void, String> {
    protected final StateProvider stateProvider;
    protected final AvidAdSessionRegistry adSessionRegistry;
    /**
     * Stored as passed, not copied, so later changes the caller makes to the set are seen here.
     */
    protected final HashSet<String> sessionIds;
    protected final JSONObject state;
    protected final double timestamp;

    public AbstractAvidPublishAsyncTask(StateProvider stateProvider, AvidAdSessionRegistry adSessionRegistry,
            HashSet<String> sessionIds, JSONObject state, double timestamp) {
        this.stateProvider = stateProvider;
        this.adSessionRegistry = adSessionRegistry;
        this.sessionIds = sessionIds;
        this.state = state;
        this.timestamp = timestamp;
    }
}
