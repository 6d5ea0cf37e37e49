/*
 * Returns the supplier's tracker when tracking is on and the supplier yields a present value. An
 * absent value, an exception (which is reported), or tracking being off all give the fallback
 * instead.
 */
package com.ixdenor.analytics.mobile.iwow;

/**
 * Picks the tracker to hand out: the one that the supplier builds while tracking is switched on,
 * else the inert fallback.
 */
class TrackerSelector {

    interface Supplier<T> {
        com.ixdenor.analytics.mobile.iwow.a.b.Optional<T> get();
    }

    /**
     * The supplier is not called at all while tracking is off.
     */
    static <T> T select(Supplier<T> supplier, T fallback) {
        if (TrackingState.getInstance().isTrackingEnabled()) {
            try {
                com.ixdenor.analytics.mobile.iwow.a.b.Optional<T> built = supplier.get();
                if (built.isPresent()) {
                    return built.get();
                }
            } catch (Exception e) {
                MoatErrorReporter.report(e);
            }
        }
        return fallback;
    }
}
