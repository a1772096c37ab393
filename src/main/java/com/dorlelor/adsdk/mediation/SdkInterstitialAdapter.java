package com.dorlelor.adsdk.mediation;

import android.content.Context;

import com.dorlelor.adsdk.fullscreen.InterstitialAd;

import java.util.Map;

/**
 * The SDK's own network: shows the ads that the config entry carries in "data".
 */
public class SdkInterstitialAdapter extends InterstitialAdapter {
    private InterstitialAd interstitialAd;

    @Override
    public void loadInterstitial(Context context, Map<String, String> extraKeys, final InterstitialListener listener) {
        interstitialAd = new InterstitialAd(context, extraKeys.get("slot_id"), extraKeys.get("app_id"), extraKeys.get("data"));
        interstitialAd.setAdListener(new com.dorlelor.adsdk.listener.InterstitialListener() {
            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdError(String error) {
                listener.onAdError(error);
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void showInterstitial() {
        interstitialAd.showAd();
    }

    @Override
    public boolean isAdReady() {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
