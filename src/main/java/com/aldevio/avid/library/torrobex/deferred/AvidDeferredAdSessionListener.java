/*
 * Has a single callback. AvidManagedVideoAdSession implements it by marking its internal session
 * ready and publishing that.
 */
package com.aldevio.avid.library.torrobex.deferred;

/**
 * Tells a deferred session that its ad is ready.
 */
public interface AvidDeferredAdSessionListener {
    void recordReadyEvent();
}
