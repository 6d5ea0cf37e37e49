/*
 * Holds one map for the whole process, from session id to internal session, reached through a
 * single static instance. Sessions add themselves when constructed and remove themselves when
 * ended. Every method locks on the instance, so calls from different threads never interleave.
 */
package com.aldevio.avid.library.torrobex.registration;

import com.aldevio.avid.library.torrobex.session.internal.InternalAvidAdSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sessions that are open, by id.
 */
public class AvidAdSessionRegistry {
    private static final AvidAdSessionRegistry INSTANCE = new AvidAdSessionRegistry();

    /**
     * Keeps insertion order, so snapshots list sessions oldest first. Re-adding an existing id
     * replaces the entry in place.
     */
    private final Map<String, InternalAvidAdSession> sessions = new LinkedHashMap<>();

    public static AvidAdSessionRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void registerAvidAdSession(InternalAvidAdSession session) {
        sessions.put(session.getAvidAdSessionId(), session);
    }

    public synchronized void unregisterAvidAdSession(InternalAvidAdSession session) {
        sessions.remove(session.getAvidAdSessionId());
    }

    public synchronized Collection<InternalAvidAdSession> getInternalAvidAdSessions() {
        // Copies under the lock, so callers can iterate while sessions are added or removed
        // without a ConcurrentModificationException.
        return Collections.unmodifiableList(new ArrayList<>(sessions.values()));
    }
}
