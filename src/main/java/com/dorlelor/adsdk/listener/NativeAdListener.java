package com.dorlelor.adsdk.listener;

import android.view.View;

/**
 * a callback interface for native ads
 */
public interface NativeAdListener extends AdListener {
    /**
     * Invoked when a native ad is loaded
     */
    void onAdLoaded(View view);
}
