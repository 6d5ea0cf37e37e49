/*
 * Turns an exception into a dispatched SDK_ERROR bundle that carries its class name, message and
 * stack as strings.
 */
package com.elderix.sdk.util;

import android.os.Bundle;

import com.elderix.sdk.playback.EventDispatcher;

import java.util.ArrayList;

/**
 * Logs an exception and hands it to the SDK's listeners as an SDK_ERROR event, which the API
 * samples and sends to the event tracker.
 */
public class ErrorReporter {

    public static void reportError(EventDispatcher dispatcher, Throwable error) {
        // Logged before the null checks, so the error is recorded even when it can't be
        // dispatched.
        Logger.logException(error);
        if (dispatcher == null || error == null) {
            return;
        }
        ArrayList<String> stack = new ArrayList<>();
        for (StackTraceElement element : error.getStackTrace()) {
            // Frames are added in the trace's order, innermost call first.
            stack.add(element.toString());
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", EventDispatcher.EventType.SDK_ERROR.ordinal());
        bundle.putString("error_reason", error.getClass().getName());
        // A throwable without a message gives the text "null".
        bundle.putString("error_message", String.valueOf(error.getMessage()));
        bundle.putStringArrayList("error_stack", stack);
        dispatcher.dispatch(bundle);
    }
}
