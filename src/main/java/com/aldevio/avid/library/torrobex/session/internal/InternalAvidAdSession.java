/*
 * Keeps the state of one session: a random id, weak holds on its views and bridge web view, a
 * ready flag and an ended flag. It registers itself in AvidAdSessionRegistry on construction and
 * unregisters in endSession. Every command, including the ready event and view-state commands,
 * passes through publish, which records it and forwards it. Once ended, publish drops everything.
 */
package com.aldevio.avid.library.torrobex.session.internal;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.aldevio.avid.library.torrobex.registration.AvidAdSessionRegistry;
import com.aldevio.avid.library.torrobex.session.ExternalAvidAdSessionContext;
import com.aldevio.avid.library.torrobex.utils.AvidCommand;
import com.aldevio.avid.library.torrobex.weakreference.AvidView;
import com.aldevio.avid.library.torrobex.weakreference.AvidWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a session of the viewability measurement service (not the real service): it holds
 * the ad view and the friendly obstructions, and sends each command to the bridge web view when
 * one is set; the commands are kept in the order they were sent.
 */
public class InternalAvidAdSession {
    /**
     * A random UUID string, used as the key in the registry.
     */
    private final String avidAdSessionId = UUID.randomUUID().toString();
    private final Context context;
    private final ExternalAvidAdSessionContext sessionContext;
    /**
     * Starts empty. Registering a view swaps the weak reference, so the session never keeps the
     * view alive.
     */
    private final AvidView<View> adView = new AvidView<>(null);
    private final List<AvidView<View>> friendlyObstructions = new ArrayList<>();
    private final AvidWebView bridgeWebView = new AvidWebView(null);
    /**
     * Every command since construction, in order, including those sent while no bridge was set.
     * Nothing ever clears it.
     */
    private final List<String> publishedCommands = new ArrayList<>();
    private boolean ready;
    private boolean ended;

    public InternalAvidAdSession(Context context, ExternalAvidAdSessionContext sessionContext) {
        this.context = context;
        this.sessionContext = sessionContext;
        // A session that is not deferred is ready from the start. A deferred one waits for
        // markReady.
        this.ready = !sessionContext.isDeferred();
        // Registers before the constructor returns, so the registry keeps a strong reference to
        // this object until endSession, even if the caller drops it.
        AvidAdSessionRegistry.getInstance().registerAvidAdSession(this);
    }

    public String getAvidAdSessionId() {
        return avidAdSessionId;
    }

    public void setBridgeWebView(WebView webView) {
        bridgeWebView.set(webView);
    }

    public void registerAdView(View view) {
        adView.set(view);
    }

    public void unregisterAdView(View view) {
        // Compares identity. A different view, or one already collected, leaves the held view
        // alone.
        if (adView.contains(view)) {
            adView.set(null);
        }
    }

    public View getAdView() {
        return adView.get();
    }

    public void registerFriendlyObstruction(View view) {
        friendlyObstructions.add(new AvidView<>(view));
    }

    public boolean isReady() {
        return ready;
    }

    public void markReady() {
        ready = true;
        // Published after the flag is set, and dropped like any command if the session has already
        // ended.
        publish(AvidCommand.publishReadyEventForDeferredAdSession());
    }

    public void publishNativeViewStateCommand(String command, double timestamp) {
        publish(command);
    }

    public void publishEmptyNativeViewStateCommand(String command, double timestamp) {
        publish(command);
    }

    public void publish(String command) {
        // An ended session neither records nor forwards commands.
        if (ended) {
            return;
        }
        publishedCommands.add(command);
        bridgeWebView.injectJavaScript(command);
    }

    public List<String> getPublishedCommands() {
        // A read-only view of the live list, so commands published later also show up through it.
        return Collections.unmodifiableList(publishedCommands);
    }

    public boolean isEnded() {
        return ended;
    }

    public void endSession() {
        // Runs once; later calls do nothing.
        if (!ended) {
            ended = true;
            // Drops the views so the session no longer refers to them. The recorded commands and
            // the bridge reference remain.
            adView.set(null);
            friendlyObstructions.clear();
            AvidAdSessionRegistry.getInstance().unregisterAvidAdSession(this);
        }
    }
}
