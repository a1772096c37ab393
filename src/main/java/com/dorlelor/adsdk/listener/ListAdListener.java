package com.dorlelor.adsdk.listener;

import com.dorlelor.adsdk.model.BaseAd;

import java.util.List;

/**
 * callback interface for a list of ads
 */

public interface ListAdListener extends AdListener {
    /**
     * Invoked when a list of ads is loaded successful
     */
    void onAdLoaded(List<BaseAd> ads);
}
