package com.dorlelor.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.dorlelor.adsdk.a.AdShowRecord;
import com.dorlelor.adsdk.innermodel.VideoAd;
import com.dorlelor.adsdk.innermodel.VideoConfig;
import com.dorlelor.adsdk.util.DurationFormatter;
import com.dorlelor.adsdk.util.HandlerUtils;
import com.dorlelor.adsdk.view.VideoAdView;
import com.dorlelor.adsdk.view.VideoEndView;
import com.dorlelor.adsdk.view.VideoPlayerView;

/**
 * Plays a video ad (extra "video_obj") full screen, then shows its end card, and tells
 * VideoAdManager what happens through the com.dorlelor.video.* broadcasts. The close button
 * shows from the start when the slot's config allows dismissing, else at the end.
 */
public class VideoAdActivity extends Activity implements VideoAdView.ClickListener,
        VideoEndView.EndClickListener, MediaPlayer.OnCompletionListener, HandlerUtils.MessageCallback {
    private static final int MSG_PROGRESS = 1;
    private VideoAd videoAd;
    private VideoAdView videoAdView;
    private HandlerUtils.WeakHandler handler;
    private boolean ended;
    private boolean clicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        videoAd = getIntent().getParcelableExtra("video_obj");
        VideoConfig config = AdShowRecord.parseVideoConfig(this, getIntent().getStringExtra("slot"));
        videoAdView = new VideoAdView(this, videoAd);
        videoAdView.setOnClickListener(this);
        setContentView(videoAdView);
        if (config != null && config.canDismiss()) {
            videoAdView.getClose().setVisibility(View.VISIBLE);
        }
        videoAdView.getVideoview().setOnCompletionListener(this);
        handler = new HandlerUtils.WeakHandler(this);
        videoAdView.playVideo(this, videoAd.findVideoPath(this));
        handler.sendEmptyMessage(MSG_PROGRESS);
        sendBroadcast(new Intent("com.dorlelor.video.started"));
    }

    /**
     * Moves the progress bar and the time left along with playback, every half second.
     */
    @Override
    public void handleMessage(Message msg) {
        VideoPlayerView player = videoAdView.getVideoview();
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        if (duration > 0) {
            videoAdView.getmVideoProgressBar().updateProgress(duration, position);
            videoAdView.getmVideoProgressText().setText(DurationFormatter.formatDuration(duration - position));
        }
        if (!ended) {
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, 500);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ended = true;
        handler.removeMessages(MSG_PROGRESS);
        int duration = videoAdView.getVideoview().getDuration();
        recordTimes(duration, duration);
        videoAdView.getmVideoProgressBar().updateProgress(100, 100);
        videoAdView.getmVideoProgressText().setText(DurationFormatter.formatDuration(0));
        videoAdView.getClose().setVisibility(View.VISIBLE);
        sendBroadcast(new Intent("com.dorlelor.video.complete"));
        completeVisit();
        videoAdView.showEndView(this, videoAd);
        if (videoAdView.getmVideoEndView() != null) {
            videoAdView.getmVideoEndView().setOnEndClickListener(this);
        }
    }

    /**
     * A tap on the video counts as a click; the visit opens when playback ends.
     */
    @Override
    public void onViewClick(View v) {
        if (v == videoAdView.getClose()) {
            close();
        } else {
            clicked = true;
            videoAd.handleClick(this);
            sendBroadcast(new Intent("com.dorlelor.video.clicked"));
        }
    }

    /**
     * The end card's close, or its action button once the end card has handled the click.
     */
    @Override
    public void onEndViewClick(View v) {
        if (v == videoAdView.getmVideoEndView().getCloseView()) {
            close();
        } else {
            clicked = true;
            completeVisit();
        }
    }

    @Override
    public void onBackPressed() {
        if (videoAdView.getClose().getVisibility() == View.VISIBLE) {
            close();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        videoAdView.getVideoview().stopPlayback();
        super.onDestroy();
    }

    /**
     * Play time is how much of the video was shown, end time the video's length, both in ms.
     */
    private void recordTimes(int played, int duration) {
        videoAd.setPlayTime(played);
        videoAd.setEndTime(duration);
    }

    private void completeVisit() {
        if (clicked) {
            clicked = false;
            videoAd.completePlayback(this);
        }
    }

    private void close() {
        if (!ended) {
            VideoPlayerView player = videoAdView.getVideoview();
            recordTimes(player.getCurrentPosition(), player.getDuration());
        }
        completeVisit();
        sendBroadcast(new Intent("com.dorlelor.video.closed"));
        finish();
    }
}
