package com.dorlelor.adsdk.listener;

import com.dorlelor.adsdk.model.BaseAd;

public interface AdLoadedListener extends AdListener {

    /**
     * Invoked when an ad is loaded successful
     */
    void onAdLoaded(BaseAd ad);
}
