/*
 * Logs an ad's impression once. It sets the entity's hasSubmit flag so later calls for the same
 * entity return early, and it ignores null.
 */
package com.fentalix.sdk;

/** Reports what the user did with an ad; the shown flag keeps an impression from counting twice. */
final class AdSubmitHelper {
    private AdSubmitHelper() {
    }

    static void reportShown(SubmitAdEntity entity) {
        if (entity == null || entity.hasSubmit) {
            return;
        }
        entity.hasSubmit = true;
        Logger.debug("ad shown " + entity.getEventUrl());
    }
}
