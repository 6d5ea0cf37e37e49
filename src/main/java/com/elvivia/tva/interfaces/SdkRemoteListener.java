package com.elvivia.tva.interfaces;

import com.elvivia.tva.entities.Response;
import com.elvivia.tva.vast.VAST;

/**
 *
 * Callback listener interface that predefines the methods that implements by user
 * of this listener
 */

public interface SdkRemoteListener {
    /**
     * Parent calls carry a Response, child calls carry a raw string or a VAST object.
     */
    void onParentPreloadResponse(Response response);
    void onParentPlacementResponse(Response response);
    void onChildPreloadResponse(String responseString);
    void onChildPlacementResponse(VAST vast);
    /**
     * Receives only a message string for any failed request.
     */
    void onFailure(String s);
}
