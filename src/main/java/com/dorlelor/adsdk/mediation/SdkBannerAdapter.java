package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.fullscreen.InterstitialAd;
import com.dorlelor.adsdk.listener.NativeAdListener;

import java.util.Map;

/**
 * The SDK's own network: the NativeAdView that InterstitialAd builds from the config entry's
 * "data" is the banner.
 */
public class SdkBannerAdapter extends BannerAdapter {
    private InterstitialAd bannerAd;

    @Override
    protected void destroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    @Override
    public void loadBanner(Context context, Map<String, String> extraKeys, final BannerListener listener) {
        bannerAd = new InterstitialAd(context, extraKeys.get("slot_id"), extraKeys.get("app_id"), extraKeys.get("data"));
        bannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(View view) {
                listener.onAdLoaded(view);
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
        bannerAd.loadAd();
    }
}
