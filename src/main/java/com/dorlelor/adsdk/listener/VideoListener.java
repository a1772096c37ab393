package com.dorlelor.adsdk.listener;

import com.dorlelor.adsdk.model.VideoReward;

/**
 * callback interface for video ads
 */

public interface VideoListener extends AdListener {
    /**
     * Invoked when a video ad will be closed
     */
    void onAdClosed();

    /**
     * Invoked when a video ad is loaded successful
     */
    void onVideoLoaded();

    /**
     * Invoked when a video ad is rewarded
     */
    void onVideoRewarded(VideoReward reward);

    /**
     * Invoked when a video ad is started to play
     */
    void onVideoStarted();
}
