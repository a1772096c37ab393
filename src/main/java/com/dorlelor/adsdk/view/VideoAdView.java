/*
 * Full-screen video ad container on a black background. A player fills the view, with a
 * transparent overlay above it that catches taps, a close button at the top right that starts
 * invisible, a thin progress bar along the bottom and a small progress label. Clicks on the
 * overlay and on the close button both reach onClick and go to one ClickListener, which tells them
 * apart by the view passed. An end card (VideoEndView) can be added on top with showEndView and
 * removed with hideEndView.
 */
package com.dorlelor.adsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelor.adsdk.innermodel.VideoAd;
import com.dorlelor.adsdk.util.ScreenUtils;
import com.dorlelor.adsdk.widget.VideoProgressBar;

/**
 * video view
 */
public class VideoAdView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = VideoAdView.class.getSimpleName();
    public VideoProgressBar progressBar;
    public CloseButton closeView;
    public VideoPlayerView videoView;
    public VideoEndView endView;
    public TextView progressText;
    public View overlay;
    /**
     * Only the two-argument constructor sets this field, and it does so after the chained
     * constructors have finished; layoutChildren works from its parameter instead.
     */
    public Context context;
    public ClickListener clickListener;

    public VideoAdView(Context context, VideoAd videoAd) {
        this(context, videoAd, null);
        this.context = context;
    }

    public VideoAdView(Context context, VideoAd videoAd, AttributeSet attrs) {
        this(context, videoAd, attrs, -1);
    }

    /**
     * All children are created before layoutChildren places them. When the ad has cached assets an
     * end view is built here, but layoutChildren does not add it; showEndView builds and adds its
     * own.
     */
    public VideoAdView(Context context, VideoAd videoAd, AttributeSet attrs, int defeatStyle) {
        super(context, attrs, defeatStyle);
        setBackgroundColor(Color.BLACK);

        videoView = createVideoView(context);
        overlay = new View(context);
        closeView = createCloseView(context);
        progressBar = new VideoProgressBar(context);
        progressText = createProgressText(context);
        if (videoAd != null && videoAd.hasCachedAssets(context)) {
            endView = new VideoEndView(context, videoAd);
        }

        layoutChildren(context);
    }

    public void hideEndView() {
        if (endView != null) {
            removeView(endView);
        }
    }

    /**
     * Add order sets drawing order. The video is at the bottom, then the overlay, the close
     * button, the progress bar and the text, so the overlay takes taps over the whole video but
     * not on the controls drawn after it.
     */
    public void layoutChildren(Context context) {
        if (videoView != null) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(videoView, p);
        }
        if (overlay != null) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlay.setOnClickListener(this);
            addView(overlay, p);
        }

        if (closeView != null) {
            // The close button is a 42dp square, inset 6dp from the top and right edges.
            int dimen = ScreenUtils.dpToPx(context, 42f);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(dimen, dimen);
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            p.rightMargin = ScreenUtils.dpToPx(context, 6f);
            p.topMargin = ScreenUtils.dpToPx(context, 6f);
            // INVISIBLE rather than GONE keeps the button measured and placed, so it only needs to
            // be made visible to appear.
            closeView.setVisibility(View.INVISIBLE);
            addView(closeView, p);
        }

        if (progressBar != null) {
            // The bar spans the full width and is 3dp high along the bottom edge.
            int height = ScreenUtils.dpToPx(context, 3f);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            progressBar.setAnchorId(0);
            progressBar.updateProgress(100, 0);
            addView(progressBar, p);
        }

        if (progressText != null) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The label's 8dp bottom margin lifts it clear of the 3dp progress bar.
            p.bottomMargin = ScreenUtils.dpToPx(context, 8f);
            p.leftMargin = ScreenUtils.dpToPx(context, 6f);
            addView(progressText, p);
        }
    }

    /**
     * Delegates to the player; every constructor path creates videoView before this can be called.
     */
    public void playVideo(Context context, String videoUrl) {
        videoView.play(context, videoUrl);
    }

    public VideoPlayerView createVideoView(Context context) {
        return new VideoPlayerView(context);
    }

    public CloseButton createCloseView(Context context) {
        CloseButton closeView = new CloseButton(context);
        closeView.setOnClickListener(this);
        return closeView;
    }

    public TextView createProgressText(Context context) {
        TextView progressText = new TextView(context);
        progressText.setTextColor(Color.WHITE);
        progressText.setTextSize(12.0f);
        return progressText;
    }

    /**
     * Each call with cached assets builds a new end view, stores it in endView and adds it
     * full-size above every child, so hideEndView removes the one from the latest call.
     */
    public void showEndView(Context context, VideoAd ad) {
        if ((ad != null) && (ad.hasCachedAssets(context))) {
            endView = new VideoEndView(context, ad);
            if (endView != null) {
                LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(endView, p);
            }
        }
    }

    public CloseButton getClose() {
        return closeView;
    }

    public VideoPlayerView getVideoview() {
        return videoView;
    }

    public View getView() {
        return overlay;
    }

    public VideoEndView getmVideoEndView() {
        return endView;
    }

    public VideoProgressBar getmVideoProgressBar() {
        return progressBar;
    }

    public TextView getmVideoProgressText() {
        return progressText;
    }

    /**
     * Receives clicks from both the overlay and the close button; compare v with getView() or
     * getClose() to tell which one was tapped.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onViewClick(v);
        }
    }

    /**
     * Overloads View.setOnClickListener with this class's ClickListener; it sets no listener on
     * the layout itself.
     */
    public void setOnClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public interface ClickListener {
        void onViewClick(View v);
    }
}
