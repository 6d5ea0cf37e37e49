/*
 * Is an immutable value passed into every new session. InternalAvidAdSession reads isDeferred
 * once, at construction, to set its initial ready flag, so a deferred session starts out not
 * ready.
 */
package com.aldevio.avid.library.torrobex.session;

/**
 * What the caller tells a session about itself: its version, and whether the session waits for
 * a ready event before it counts.
 */
public class ExternalAvidAdSessionContext {
    private final String partnerVersion;
    private final boolean deferred;

    public ExternalAvidAdSessionContext(String partnerVersion, boolean deferred) {
        this.partnerVersion = partnerVersion;
        this.deferred = deferred;
    }

    public String getPartnerVersion() {
        return partnerVersion;
    }

    public boolean isDeferred() {
        return deferred;
    }
}
