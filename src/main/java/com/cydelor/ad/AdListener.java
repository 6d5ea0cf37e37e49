/*
 * Callbacks for an ad being loaded, shown, clicked or failing.
 */
package com.cydelor.ad;

public interface AdListener {

    void onLoaded(Ad ad);

    void onShow(Ad ad);

    void onError(AdError error);

    void onClicked(Ad ad);

}
