/*
 * Plain serializable holder of a channel id and its open flag, with a fixed-locale toString for
 * logs.
 */
package com.cydelor.ad.server;

import java.io.Serializable;
import java.util.Locale;

/**
 * One channel's switch from the server's listSlotChannel answer; SwitchManager reads isOpen == 1
 * as closed.
 */
public class ADSwitchModel implements Serializable {
    public static final long serialVersionUID = 1L;

    public int channelId;
    public int isOpen;

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII on any device locale.
        return String.format(Locale.US, "{channelId : %d , isOpen : %d}", channelId, isOpen);
    }
}
