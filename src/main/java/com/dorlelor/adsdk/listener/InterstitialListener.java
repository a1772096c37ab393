package com.dorlelor.adsdk.listener;

/**
 * callback interface for interstitial ads
 */

public interface InterstitialListener extends AdListener {
    /**
     * Invoked when an interstitial ad is closed
     */
    void onAdClosed();

    /**
     * Invoked when an interstitial ad is loaded successful
     */
    void onAdLoaded();
}
