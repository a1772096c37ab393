/*
 * Runs a waterfall of banner adapters for one slot. loadAd instantiates the adapter at
 * currentIndex and starts a 10-second timeout, and an error, a timeout or an instantiation failure
 * moves to the next entry through tryNext. The first success is forwarded to the NativeAdListener,
 * and when every entry has failed only the last error message is forwarded. currentIndex, adapter
 * and adName are shared state rewritten on each attempt.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.dorlelor.adsdk.track.ImpressionTracker;
import com.dorlelor.adsdk.exception.ErrorReporter;
import com.dorlelor.adsdk.listener.NativeAdListener;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.util.HandlerUtils;

import java.util.List;
import java.util.Map;

class BannerHandler implements BannerAdapter.BannerListener, HandlerUtils.MessageCallback {

    private static final String TAG = LogUtils.getTag(BannerHandler.class);
    private Context context;
    private NativeAdListener listener;
    private List<String> classNames;
    private List<Integer> adIndexes;
    private Map<String, Map<String, String>> adParams;
    private BannerAdapter adapter;
    private int currentIndex = 0;
    private String adName;

    private HandlerUtils.WeakHandler timeoutHandler = new HandlerUtils.WeakHandler(this);
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.log(TAG, "Load ad TimeOut");
            ImpressionTracker.reportAnalysis(context,adName,"ads_timeout",null);
            tryNext("Third-party network failed to respond in a timely manner.");
        }
    };

    BannerHandler(Context context, List<String> classNames, List<Integer> adIndexes,
                  Map<String, Map<String, String>> adParams, NativeAdListener listener) {
        this.context = context;
        this.classNames = classNames;
        this.adIndexes = adIndexes;
        this.adParams = adParams;
        this.listener = listener;
    }

    /**
     * The index advances first. With two entries, a failure at index 1 makes currentIndex 2, which
     * equals the size, so the error goes to the listener instead of another attempt. Otherwise the
     * old adapter is destroyed before the next one is created.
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
    public void onAdLoaded(View adView) {
        LogUtils.log(TAG, "Load Banner ads Successfully");
        ImpressionTracker.reportAnalysis(context,adName,"ads_ready",null);
        cancelTimeout();
        if (listener != null) {
            listener.onAdLoaded(adView);
        }
    }

    @Override
    public void onAdError(String error) {
        LogUtils.log(TAG,  " Load Banner ads error " + error);
        ImpressionTracker.reportAnalysis(context,adName,"ads_error",error);
        cancelTimeout();
        tryNext(error);
    }

    @Override
    public void onAdClicked() {
        LogUtils.log(TAG," Clicked Banner ads");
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
     * An exhausted index is reset to 0, so calling loadAd again after a full failure restarts from
     * the first entry.
     */
    void loadAd() {
        if (isExhausted()) {
            currentIndex = 0;
        }
        try {
            // Each entry has the form name#className, and an entry without '#' throws on
            // nameClass[1], which the catch treats as a failed entry. Parameters are keyed by the
            // adIndexes value joined to the class name, so 3 and com.x.Ad give 3com.x.Ad.
            String[] nameClass = classNames.get(currentIndex).split("#");
            String className = nameClass[1];
            adName = nameClass[0];
            int adIndex = adIndexes.get(currentIndex);
            LogUtils.log(TAG, " start loading " + className);
            adapter = AdapterFactory.createBannerAdapter(className);
            //timeout check
            timeoutHandler.postDelayed(timeoutTask,10000);
            // The timeout is posted before this call, so an adapter that reports back
            // synchronously from loadBanner still cancels it.
            adapter.loadBanner(context, adParams.get(adIndex + className), this);
        } catch (Exception e) {
            // This covers a throw from loadBanner after the timeout was posted, so the pending
            // task cannot advance the waterfall a second time.
            cancelTimeout();
            tryNext("can't find the classname you have added");
            ErrorReporter.getExceptionHandler().handleException(e);
        }
    }

    public void destroy() {
        if (adapter != null) {
            LogUtils.log(TAG," Banner ads have been destroyed ");
            cancelTimeout();
            adapter.destroy();
        }
    }
}
