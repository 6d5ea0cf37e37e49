/*
 * Contract every ad object keeps: start loading, and destroy when done.
 */
package com.cydelor.ad;

public interface Ad {

    void loadAd();

    void destroy();

}
