/*
 * Public entry point for banner mediation. The constructor records the slot id and requests the
 * mediation config, and loading starts only once the config has arrived through
 * BaseAdLoader.onAdLoaded and load has been called, in either order. The BannerHandler is created
 * on the first load that gets this far and is reused afterwards.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;

import com.dorlelor.adsdk.a.AdShowRecord;
import com.dorlelor.adsdk.track.ImpressionTracker;
import com.dorlelor.adsdk.exception.ErrorReporter;
import com.dorlelor.adsdk.listener.NativeAdListener;
import com.dorlelor.adsdk.network.response.AdResponse;
import com.dorlelor.adsdk.util.AdConfigLoader;
import com.dorlelor.adsdk.util.LogUtils;

public class BannerLoader extends BaseAdLoader {

    private static final String TAG = LogUtils.getTag(BannerLoader.class);
    private NativeAdListener listener;
    private Context context;
    private BannerHandler handler;
    private AdConfigLoader adManager;

    public BannerLoader(Context context, String pubId, String slotId) {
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
     * The listener is handed to BannerHandler when it is created, so it must be set before the
     * first load reaches the handler. Later changes only affect config errors.
     */
    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(AdResponse adResponse) {
        super.onAdLoaded(adResponse);
    }

    @Override
    public void onAdFailed(String error) {
        // Both the listener callback and the analysis report happen only when a listener is set.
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
                LogUtils.log(TAG,"Start Load Banner");
                if (handler == null) {
                    handler = new BannerHandler(context, classNames, adIndexes, adParams, listener);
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
}
