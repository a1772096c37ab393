package com.dorlelor.adsdk.view;

import android.content.Context;
import android.widget.VideoView;

/**
 * The video surface of VideoAdView: a VideoView that plays a local file.
 */
public class VideoPlayerView extends VideoView {

    public VideoPlayerView(Context context) {
        super(context);
    }

    public void play(Context context, String path) {
        setVideoPath(path);
        start();
    }
}
