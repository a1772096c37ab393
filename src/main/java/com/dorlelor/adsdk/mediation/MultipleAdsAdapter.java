package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.model.BaseAd;

import java.util.List;
import java.util.Map;

public abstract class MultipleAdsAdapter {
    /**
     * Load multiple third party ads(like native ads)
     * @param context the context
     * @param extraKeys the necessary keys(like adunitId or placementId)
     * @param adsCount the ads count give you
     * @param listener callback in here
     */
    public abstract void loadMultipleAds(Context context,
                                         Map<String, String> extraKeys,
                                         int adsCount,
                                         MultipleAdsListener listener);

    /**
     * Register a view clicking area(like image, title, button)
     * @param baseAd the base ad
     * @param view the root view
     */
    public abstract void registerAdView(BaseAd baseAd, View view);

    /**
     * Reload ads
     */
    public abstract void reLoad();

    /**
     * Destroy the loaded ad
     */
    public abstract void destroy();

    /**
     * UnRegister a view clicking area(like image, title, button)
     * @param baseAd the base ad
     * @param view the root view
     */
    public abstract void unregisterAdView(BaseAd baseAd, View view);

    /**
     * Define a listener to callback when loading ads events
     */
    public interface MultipleAdsListener {
        /**
         * Callback when ad has loaded
         */
        void onAdLoaded();

        /**
         * Callback when get the ads from third party
         * @param adList the return ads list
         */
        void onAdsLoaded(List<BaseAd> adList);

        /**
         * Callback when there is something wrong
         * @param error the error message
         */
        void onAdError(String error);
    }
}
