package com.dorlelor.adsdk.listener;

/**
 * a basic callback interface
 */

public interface AdListener {
    /**
     * Invoked when an ad is clicked.
     */
    void onAdClicked();

    /**
     * Invoked when an ad is failed to load
     */
    void onAdError(String error);
}
