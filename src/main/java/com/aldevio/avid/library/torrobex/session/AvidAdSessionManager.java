/*
 * Is the single public entry point for sessions. Each call builds a new video session, which puts
 * itself in the registry immediately.
 */
package com.aldevio.avid.library.torrobex.session;

import android.content.Context;

/**
 * Opens measurement sessions.
 */
public class AvidAdSessionManager {

    public static AvidManagedVideoAdSession startAvidManagedVideoAdSession(Context context,
            ExternalAvidAdSessionContext sessionContext) {
        return new AvidManagedVideoAdSession(context, sessionContext);
    }
}
