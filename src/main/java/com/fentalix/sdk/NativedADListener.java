/*
 * Receives a native load's ads or error, and then each ad's clicks and showings.
 */
package com.fentalix.sdk;

import java.util.List;

/** Results of one ADNatived load; the string is the placement id. */
public interface NativedADListener {
    void onLoaded(List<AD> ads, String placementId);

    void onError(ADError error, String placementId);

    void onClick(AD ad, String placementId);

    void onShowed(AD ad, String placementId);
}
