package com.dorlelor.adsdk.mediation;

import android.content.Context;

import com.dorlelor.adsdk.model.VideoReward;

import java.util.Map;

public abstract class VideoAdapter {
    /**
     * Load third party video(or rewarded video) ad
     * @param context the context
     * @param extraKeys some necessary keys such as adUnitid, placementId
     * @param listener {@link VideoListener}
     */
    public abstract void loadVideo(Context context,
                                   Map<String, String> extraKeys,
                                   VideoListener listener);

    /**
     * Show the loaded video ad
     */
    public abstract void show();

    /**
     * Destroy the loaded ad
     */
    public abstract void destroy();

    /**
     * Return the ad state
     * @return if the ad can be shown, it's return true
     */
    public abstract boolean isVideoAvailable();

    /**
     * Define a listener to {@link VideoAdapter} callback
     */
    public interface VideoListener {
        /**
         * Callback when the third party video ad loaded successfully
         */
        void onAdLoaded();

        /**
         * Callback when the error occurrence in loading
         * @param error the error message
         */
        void onAdError(String error);

        /**
         * Callback when the ad has played complete
         * @param reward this will return the reward info if it's rewarded video
         */
        void onAdRewarded(VideoReward reward);

        /**
         * Callback when the ad has closed
         */
        void onAdClosed();

        /**
         * Callback when the ad has be clicked
         */
        void onAdClicked();

        /**
         * Callback when the ad start to play
         */
        void onAdStarted();
    }
}
