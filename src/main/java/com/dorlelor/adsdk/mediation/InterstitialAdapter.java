package com.dorlelor.adsdk.mediation;

import android.content.Context;

import java.util.Map;

public abstract class InterstitialAdapter {
    /**
     * Load the third party interstitial ads
     * @param context the context
     * @param extraKeys the necessary keys (for example, adUnitId, placementId)
     * @param listener it's callback when the interstitial has loaded
     */
    public abstract void loadInterstitial(Context context,
                                          Map<String, String> extraKeys,
                                          InterstitialListener listener);

    /**
     * Show interstitial ad
     */
    public abstract void showInterstitial();

    /**
     * If the ad is ready, this method will be returned true
     * @return the result(true or false)
     */
    public abstract boolean isAdReady();

    /**
     * Destroy the ad
     */
    public abstract void destroy();

    /**
     * Define a listener about interstitial ad callback
     */
    public interface InterstitialListener {
        /**
         * Callback when the interstitial ad loaded completely
         */
        void onAdLoaded();

        /**
         * When loading ad error, it will be callback
         * @param error the error message
         */
        void onAdError(String error);

        /**
         * Callback when the interstitial ad be closed
         */
        void onAdClosed();

        /**
         * Callback when the interstitial ad be clicked
         */
        void onAdClicked();
    }
}
