/*
 * Public entry point for interstitial mediation. The constructor records the slot id and requests
 * the config, and the InterstitialHandler is created only when the config has arrived and load has
 * been called, in either order. show, isReady and destroy delegate to that handler and do nothing,
 * or return false, until it exists.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;

import com.dorlelor.adsdk.a.AdShowRecord;
import com.dorlelor.adsdk.track.ImpressionTracker;
import com.dorlelor.adsdk.exception.ErrorReporter;
import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.network.response.AdResponse;
import com.dorlelor.adsdk.util.AdConfigLoader;
import com.dorlelor.adsdk.util.LogUtils;

public class InterstitialLoader extends BaseAdLoader {
    private static final String TAG = LogUtils.getTag(InterstitialLoader.class);
    private Context context;
    private AdConfigLoader adManager;
    private InterstitialHandler handler;
    private InterstitialListener listener;

    public InterstitialLoader(Context context, String pubId, String slotId) {
        this.context = context;
        AdShowRecord.setSlotId(context,slotId);
        adManager = AdConfigLoader.getInstance();
        adManager.requestConfig(context, this, pubId, slotId,
                false);
    }

    public void load() {
        startLoad(true);
    }

    /**
     * The listener is passed to InterstitialHandler when it is created, so it must be set before
     * the first load reaches the handler. Later changes only affect config errors.
     */
    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(AdResponse adResponse) {
        super.onAdLoaded(adResponse);
    }

    @Override
    public void onAdFailed(String error) {
        // The listener callback and the analysis report both require a listener.
        if (listener != null) {
            listener.onAdError(error);
            ImpressionTracker.reportAnalysis(context,"Mediation Config","ads_error",error);
        }
    }

    @Override
    void startLoad(boolean loadRequested) {
        try {
            this.loadRequested = loadRequested;
            if (configured && this.loadRequested) {
                LogUtils.log(TAG,TAG+" loadAd");
                if (handler == null) {
                    handler = new InterstitialHandler(context, classNames, adIndexes, adParams, listener);
                }
                handler.loadAd();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onAdError("can't find the adapter you have added");
            }
            ErrorReporter.getExceptionHandler().handleException(e);
        }
    }

    public void show() {
        if (handler != null) {
            handler.show();
        }
    }

    /**
     * This returns false while the config is pending or load has not yet been called, because no
     * handler exists then.
     */
    public boolean isReady() {
        return handler != null && handler.isReady();
    }

    /**
     * The handler is destroyed but kept, and only the config loader reference is dropped.
     */
    public void destroy() {
        if (handler != null) {
            LogUtils.log(TAG,TAG+"  destroy ");
            handler.destroy();
        }

        if (adManager != null) {
            adManager = null;
        }
    }
}
