package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.model.BaseAd;

import java.util.Map;

public abstract class NativeAdapter {
    /**
     * Load Native ads from the third party SDK
     * @param context the context
     * @param extraKeys the necessary keys
     * @param listener the callback method when the ads load successfully or error
     */
    public abstract void loadNative(Context context,
                                    Map<String, String> extraKeys,
                                    NativeListener listener);

    /**
     * register a view clicking area(like image, title, button)
     * @param view make sure the root view can be input
     */
    public abstract void registerNativeView(View view);

    /**
     * destroy the loaded ad
     */
    public abstract void destroy();

    /**
     * reLoad the ad
     */
    public abstract void reLoad();

    /**
     * unregister a view
     */
    public abstract void unregisterNativeView();

    /**
     * Define a  listener to {@link NativeAdapter} callback
     */
    public interface NativeListener {
        /**
         * Callback when the third party Native ads loads successful
         * @param baseAd {@link BaseAd}
         */
        void onAdLoaded(BaseAd baseAd);

        /**
         * Callback when the ads appear to screen
         */
        void onAdImpression();

        /**
         * Callback when the ads load error
         * @param errorMessage the error message
         */
        void onAdError(String errorMessage);
    }
}
