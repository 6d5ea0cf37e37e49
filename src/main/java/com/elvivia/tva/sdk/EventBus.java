/*
 * Lazily creates one shared Otto Bus, and destroyObjects drops it so that the next getBus call
 * makes a new one.
 */
package com.elvivia.tva.sdk;

import com.squareup.otto.Bus;

public class EventBus {

    private static Bus sBus;

    public static Bus getBus() {
        if (sBus == null) {
            sBus = new Bus();
        }
        return sBus;
    }

    public static void destroyObjects() {
        sBus = null;
    }// end Method
}// end Class
