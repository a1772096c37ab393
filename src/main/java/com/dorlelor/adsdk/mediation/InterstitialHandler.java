/*
 * Runs a waterfall of interstitial adapters for one slot and keeps the winning adapter for
 * showing. loadAd instantiates the adapter at currentIndex and starts a 10-second timeout, and an
 * error, a timeout or an instantiation failure moves on through tryNext. The first success is
 * forwarded to the listener, and after every entry fails only the last error is forwarded. show
 * and isReady act on whichever adapter was created last.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.os.Message;

import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.track.ImpressionTracker;
import com.dorlelor.adsdk.exception.ErrorReporter;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.util.HandlerUtils;

import java.util.List;
import java.util.Map;

class InterstitialHandler implements InterstitialAdapter.InterstitialListener, HandlerUtils.MessageCallback {

    private static final String TAG = LogUtils.getTag(InterstitialHandler.class);
    private Context context;
    private InterstitialListener listener;
    private List<String> classNames;
    private List<Integer> adIndexes;
    private Map<String, Map<String, String>> adParams;
    private InterstitialAdapter adapter;
    private int currentIndex = 0;
    private String adName;

    private HandlerUtils.WeakHandler timeoutHandler = new HandlerUtils.WeakHandler(this);
    /**
     * Fires if the current adapter has reported neither success nor error within the delay, and
     * treats it as a failure.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.log(TAG, "Load ads TimeOut");
            ImpressionTracker.reportAnalysis(context,adName,"ads_timeout",null);
            tryNext("Third-party network failed to respond in a timely manner.");
        }
    };

    InterstitialHandler(Context context, List<String> classNames, List<Integer> adIndexes,
                        Map<String, Map<String, String>> adParams, InterstitialListener listener) {
        this.context = context;
        this.classNames = classNames;
        this.adIndexes = adIndexes;
        this.adParams = adParams;
        this.listener = listener;
    }

    /**
     * The index advances first, so with three entries a failure at index 2 makes currentIndex 3
     * and reports the error instead of retrying. Otherwise the old adapter is destroyed before the
     * next one is created.
     */
    private void tryNext(String message) {
        currentIndex++;
        if (isExhausted()) {
            if (listener != null) {
                listener.onAdError(message);
            }
        } else {
            destroy();
            loadAd();
        }
    }

    private boolean isExhausted() {
        return currentIndex >= classNames.size();
    }

    private void cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutTask);
    }

    @Override
    public void onAdLoaded() {
        LogUtils.log(TAG, " Load Interstitial ad successfully");
        ImpressionTracker.reportAnalysis(context,adName,"ads_ready",null);
        cancelTimeout();
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onAdError(String error) {
        LogUtils.log(TAG, "Load Interstitial ad failed : " + error);
        ImpressionTracker.reportAnalysis(context,adName,"ads_error",error);
        cancelTimeout();
        tryNext(error);
    }

    @Override
    public void onAdClosed() {
        LogUtils.log(TAG, "Interstitial ad Closed");
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onAdClicked() {
        LogUtils.log(TAG, "Interstitial ad Clicked");
        if (listener != null) {
            listener.onAdClicked();
        }
    }
    /**
     * Only the posted timeoutTask runs on timeoutHandler, so there are no messages to handle.
     */
    @Override
    public void handleMessage(Message msg) {

    }


    /**
     * An exhausted index is reset to 0, so loading again after a full failure starts over from the
     * first entry.
     */
    void loadAd() {
        if (isExhausted()) {
            currentIndex = 0;
        }
        try {
            // Entries have the form name#className, and a missing '#' throws on nameClass[1] and
            // counts as a failed entry. Parameters are keyed by the adIndexes value joined to the
            // class name, so 0 and com.x.Ad give 0com.x.Ad.
            String[] nameClass = classNames.get(currentIndex).split("#");
            String className = nameClass[1];
            adName = nameClass[0];
            int adIndex = adIndexes.get(currentIndex);
            LogUtils.log(TAG, "start loading " + className);
            adapter = AdapterFactory.createInterstitialAdapter(className);
            //timeout check
            timeoutHandler.postDelayed(timeoutTask,10000);
            // The timeout is already posted, so a synchronous callback from loadInterstitial still
            // cancels it.
            adapter.loadInterstitial(context, adParams.get(adIndex + className), this);
        } catch (Exception e) {
            // This cancels a timeout posted before loadInterstitial threw, so it cannot advance
            // the waterfall again.
            cancelTimeout();
            tryNext("can't find the classname you have added");
            ErrorReporter.getExceptionHandler().handleException(e);
        }
    }

    /**
     * The display event is reported only if showInterstitial returns without throwing. Exceptions
     * go to the error reporter and are not passed to the listener.
     */
    public void show () {
        if (adapter != null) {
            try {
                LogUtils.log(TAG, " show Interstitial ");
                adapter.showInterstitial();
                ImpressionTracker.reportAnalysis(context,adName,"ads_display",null);
            } catch (Exception e) {
                ErrorReporter.getExceptionHandler().handleException(e);
            }
        }
    }

    /**
     * This is false before any adapter is created, and otherwise defers to the adapter's own
     * readiness.
     */
    public boolean isReady() {
        return adapter != null && adapter.isAdReady();
    }

    /**
     * The adapter reference is kept after destroy, so isReady and show still reach the destroyed
     * adapter.
     */
    public void destroy() {
        if (adapter != null) {
            LogUtils.log(TAG, TAG + " destroy ");
            cancelTimeout();
            adapter.destroy();
        }
    }

}
