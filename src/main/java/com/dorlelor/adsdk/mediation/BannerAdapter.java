package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class BannerAdapter {
    protected abstract void destroy();

    /**
     * Load the third party banner ads
     */
    public abstract void loadBanner(Context context,
                                    Map<String, String> extraKeys,
                                    BannerListener listener);

    /**
     * Define a listener about Banner ads callback
     */
    public interface BannerListener {
        /**
         * Callback the loaded Banner ads view to our sdk
         * @param adView the loaded Banner ads (The view can be rendered directly)
         */
        void onAdLoaded(View adView);

        /**
         * Loading Banner ads error
         * @param error the error message
         */
        void onAdError(String error);

        /**
         * User clicks the Banner ads content
         */
        void onAdClicked();
    }
}
